/*
 * Helpers for a message dialog, file-name checks and extensions, plus byte-array concatenation and
 * three in-place routines that rearrange bytes while XORing each one with the key byte at its
 * source index.
 */
package com.ralralix.mixer.util;

import android.app.AlertDialog;
import android.content.Context;

import com.ralralix.mixer.R;

public class MiscUtils {

    /**
     * The five characters whose presence makes isSafeFileName return false.
     */
    private static final char[] unsafeChars = new char[] {'\\', '/', '<', '>', '*'};

    public static void showMessage(Context c, int msgResource) {
        new AlertDialog.Builder(c).setMessage(msgResource).setPositiveButton(R.string.ok, null).show();
    }

    public static boolean isSafeFileName(String name) {
        // Null and empty names are rejected before the character scan.
        if (isEmpty(name))
            return false;
        for (char c : unsafeChars) {
            if (name.contains("" + c))
                return false;
        }
        return true;
    }

    public static String getExtension(String s) {
        if (s == null)
            return null;
        // With no dot, lastIndexOf gives -1, so the whole string is returned lowercased:
        // "Track.OGG" gives "ogg" and "README" gives "readme".
        return s.substring(s.lastIndexOf('.') + 1, s.length()).toLowerCase();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static byte[] concat(byte[]... arr) {
        // The first pass sizes the result and the second copies each array in order: arrays of 2
        // and 3 bytes give 5.
        int totalLength = 0;
        for (byte[] a : arr) {
            totalLength += a.length;
        }
        byte[] result = new byte[totalLength];
        int pos = 0;
        for (byte[] a : arr) {
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    /**
     * Mirrors positions i and length-1-i. Each byte moves after being XORed with the key byte at
     * its old index, and for odd lengths the middle byte stays put. key must be at least as long
     * as bytes.
     */
    public static void xorSwapFirstHalf(byte[] bytes, byte[] key) {
        for (int i = 0; i < bytes.length / 2; i++) {
            int negIndex = bytes.length - 1 - i;
            byte tmp = (byte) (bytes[i] ^ key[i]);
            bytes[i] = (byte) (bytes[negIndex] ^ key[negIndex]);
            bytes[negIndex] = tmp;
        }
    }

    /**
     * Swaps position i with length/2+i. With length 5 the pairs are (0,2) and (1,3), and index 4
     * is untouched. The XOR uses the key byte at each source index.
     */
    public static void xorSwapSecondHalf(byte[] bytes, byte[] key) {
        for (int i = 0; i < bytes.length / 2; i++) {
            byte tmp = (byte) (bytes[i] ^ key[i]);
            bytes[i] = (byte) (bytes[bytes.length / 2 + i] ^ key[bytes.length / 2 + i]);
            bytes[bytes.length / 2 + i] = tmp;
        }
    }

    /**
     * Rotates left by numPositions, which must not exceed the length. With length 5 and n=2, new
     * byte 0 is old byte 2 XOR key 2, and new byte 3 is old byte 0 XOR key 0.
     */
    public static void rotateXor(byte[] bytes, byte[] key, int numPositions) {
        byte[] tmp = new byte[numPositions];
        System.arraycopy(bytes, 0, tmp, 0, numPositions);
        for (int i = 0; i < bytes.length - numPositions; i++) {
            bytes[i] = (byte) (bytes[i + numPositions] ^ key[i + numPositions]);
        }
        for (int i = 0; i < numPositions; i++) {
            bytes[bytes.length - numPositions + i] = (byte) (tmp[i] ^ key[i]);
        }
    }
}
