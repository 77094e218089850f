/*
 * Turns file paths and durations into display text.
 */
package com.ralralix.mixer.util;

import com.ralralix.mixer.AppSettings;

public class MediaText {

    public static String stripExtension(String filename) {
        // Example: "music/My_Song.MP3" becomes "My_Song.MP3", then "My_Song" if mp3 is supported,
        // and finally "My Song".
        String strippedName = filename.substring(filename.lastIndexOf('/') + 1);
        int dotIndex = strippedName.lastIndexOf('.');
        // Requiring dotIndex above 0 keeps names that start with a dot, such as ".mp3", whole.
        if (dotIndex > 0) {
            String extension = strippedName.substring(dotIndex + 1, strippedName.length()).toLowerCase();
            if (AppSettings.supportedExtensions.contains(extension)) {
                strippedName = strippedName.substring(0, strippedName.length() - extension.length() - 1);
            }
        }
        strippedName = strippedName.replace('_', ' ');
        return strippedName;
    }

    public static String formatDuration(int durationMs) {
        int durationS = durationMs / 1000 % 60;
        // Example: 125000 ms gives 2 minutes and 5 seconds, shown as "2:05".
        return (durationMs / 60000) + ":" + (durationS < 10 ? "0" + durationS : durationS);
    }
}
