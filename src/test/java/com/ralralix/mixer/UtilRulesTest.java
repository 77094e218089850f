/*
 * Checks the plain helper rules one test at a time: deriving track names, formatting durations,
 * accepting playlist file names, taking extensions, filtering and ordering a folder listing, and
 * falling back to defaults when stored crossfade settings can't be read.
 */
package com.ralralix.mixer;

import android.preference.PreferenceManager;

import com.ralralix.mixer.util.MediaText;
import com.ralralix.mixer.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Names, durations, file picking and settings fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	@Test
	public void trackNamesDropFolderAndSupportedExtensionOnly() {
		// The folder is removed, the underscore becomes a space, and the extension is dropped even
		// in upper case.
		assertEquals("My Song", MediaText.stripExtension("music/My_Song.MP3"));
		// A name that is only an extension keeps it.
		assertEquals(".mp3", MediaText.stripExtension("/x/.mp3"));
		// An extension that isn't an audio type stays on the name.
		assertEquals("notes.txt", MediaText.stripExtension("notes.txt"));
		// Only the last extension is removed.
		assertEquals("a.b", MediaText.stripExtension("a.b.flac"));
	}

	@Test
	public void durationsShowMinutesAndPaddedSeconds() {
		// 125000 ms is 2 minutes and 5 seconds, and the seconds are padded to two digits.
		assertEquals("2:05", MediaText.formatDuration(125000));
		// Part seconds are cut off, so 999 ms shows as 0:00.
		assertEquals("0:00", MediaText.formatDuration(999));
		// 3660000 ms is 61 minutes, and minutes are never carried over into hours.
		assertEquals("61:00", MediaText.formatDuration(3660000));
	}

	@Test
	public void playlistNamesMustBeSafeFileNames() {
		// Null, empty, path separators of either kind and the characters <, > and * are all
		// rejected; the value is passed as the assertion message so a failure names it.
		for (String bad : new String[] { null, "", "a/b", "a\\b", "<x>", "x*" }) {
			assertFalse(bad, MiscUtils.isSafeFileName(bad));
		}
		assertTrue(MiscUtils.isSafeFileName("Party mix 2"));
		// The text after the last dot comes back in lower case; with no dot the whole name is
		// returned, lower-cased.
		assertEquals("mp3", MiscUtils.getExtension("a.B.Mp3"));
		assertEquals("readme", MiscUtils.getExtension("README"));
		assertNull(MiscUtils.getExtension(null));
	}

	@Test
	public void browserShowsFoldersThenAudioByName() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		File sub = new File(dir, "zeta");
		sub.mkdirs();
		// The hidden file, the non-audio file and the hidden .git folder are all expected to be
		// filtered out; the visible folder is kept.
		for (String name : new String[] { "b.MP3", "A.ogg", ".hidden.mp3", "cover.jpg" }) {
			new File(dir, name).createNewFile();
		}
		new File(dir, ".git").mkdir();
		File[] files = dir.listFiles(new AudioFileFilter());
		Arrays.sort(files, new FileComparator());
		// The folder comes first, then audio files by name ignoring case, so A.ogg sorts before
		// b.MP3.
		assertEquals("[zeta, A.ogg, b.MP3]", Arrays.toString(Arrays.stream(files).map(File::getName).toArray()));
	}

	@Test
	public void unreadableCrossfadeSettingsFallBackToDefaults() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("crossfade_duration", "soon").putInt("start_crossfade_before_end", 5).commit();
		assertEquals(10000, AppSettings.getInstance().getCrossfadeDurationMs());
		assertEquals(20000, AppSettings.getInstance().getStartCrossfadeBeforeEndMs());
		assertTrue(AppSettings.getInstance().isPauseOnPhoneCall());
		// Booleans that were never set default to pausing on calls and not keeping the screen on.
		assertFalse(AppSettings.getInstance().isKeepScreenOn());
	}
}
