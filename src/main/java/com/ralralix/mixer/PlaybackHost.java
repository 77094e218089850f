/*
 * Declares no members; PlayerController receives an instance and stores it.
 */
package com.ralralix.mixer;

public class PlaybackHost {
}
