/*
 * Tests PlaylistManager against two FakePlayer decks and a VolumeController that are rebuilt
 * before each test, so every test starts with a new manager over the same Robolectric application
 * context. Saved playlists live in a playlists folder under the app's files directory, and they
 * are read back either by name or by a second manager. The next-item and side checks load items
 * into the fake decks and move the fader between assertions. Most assertions compare the current
 * order, rendered by titles, as space-separated display names.
 */
package com.ralralix.mixer.service;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Saving, reading and ordering the playlist, and which item comes next for a deck. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FakePlayer left;
	private FakePlayer right;
	private VolumeController volume;
	private PlaylistManager playlist;

	@Before
	public void setUp() {
		left = new FakePlayer(0, 1000);
		right = new FakePlayer(1, 1000);
		volume = new VolumeController(left, right);
		// The manager and the volume controller share these two decks, so setVolume in a test
		// changes what getSideOf reports for items loaded on them.
		playlist = new PlaylistManager(app, volume, left, right);
	}

	/**
	 * Returns the very instance that was appended, so tests can use assertSame against what the
	 * manager hands back.
	 */
	private PlaylistItem add(String path) {
		PlaylistItem item = new PlaylistItem(new File(path), false);
		playlist.addLast(item);
		return item;
	}

	private String titles() {
		StringBuilder sb = new StringBuilder();
		// The separator is added only once the builder holds text, so "one" and "two" render as
		// "one two" with no leading space.
		for (PlaylistItem item : playlist.getItems()) sb.append(sb.length() == 0 ? "" : " ").append(item.displayName);
		return sb.toString();
	}

	@Test
	public void savedPlaylistsAreListedSortedLoadedAndDeleted() throws Exception {
		add("/m/one.mp3");
		add("/m/two.mp3");
		playlist.savePlaylist("abc");
		playlist.clear();
		add("/m/three.mp3");
		playlist.savePlaylist("Zed");
		// Neither stray entry is saved by the manager: the .txt file is not listed, while the
		// directory ending in .m3u is listed as "Dir".
		new File(app.getFilesDir(), "playlists/notes.txt").createNewFile();
		new File(app.getFilesDir(), "playlists/Dir.m3u").mkdir();
		// Names come back without the extension and in case-sensitive order, because capitals sort
		// before lower case ('D' < 'Z' < 'a').
		assertArrayEquals(new String[] { "Dir", "Zed", "abc" }, playlist.getPlaylistNames());

		// Loading replaces the current list ("three") rather than appending to it, and the loaded
		// items are not marked played.
		playlist.loadPlaylist("abc");
		assertEquals("one two", titles());
		assertTrue(!playlist.getItem(0).played);
		playlist.deletePlaylist("abc");
		// The test expects a name that is backed by a directory to stay listed after
		// deletePlaylist.
		playlist.deletePlaylist("Dir");
		assertArrayEquals(new String[] { "Dir", "Zed" }, playlist.getPlaylistNames());
	}

	@Test
	public void defaultPlaylistIsReadBackByTheNextManager() throws Exception {
		add("/m/a_b.mp3");
		add("/m/c.wav");
		// A new manager reads the default playlist in its constructor. "a_b.mp3" comes back as "a
		// b": the underscore becomes a space and the extension is dropped, while the file path is
		// kept exactly.
		playlist.saveDefaultPlaylist();
		PlaylistManager next = new PlaylistManager(app, volume, left, right);
		assertEquals(2, next.size());
		assertEquals("a b", next.getItem(0).displayName);
		assertEquals("/m/c.wav", next.getItem(1).file.getPath());
	}

	@Test
	public void nextItemFollowsTheDecksTrack() throws Exception {
		// When the list is empty, null is returned; when a deck holds nothing, its next item is
		// the first item.
		assertNull(playlist.getNextItem(Side.LEFT));
		PlaylistItem a = add("/m/a.mp3");
		PlaylistItem b = add("/m/b.mp3");
		assertSame(a, playlist.getNextItem(Side.LEFT));
		left.load(a);
		assertSame(b, playlist.getNextItem(Side.LEFT));
		assertSame(a, playlist.getNextItem(Side.RIGHT));
		left.load(b);
		// There is no wrap-around, so a deck that holds the last item gets null.
		assertNull(playlist.getNextItem(Side.LEFT));
		// The deck's item is matched by identity, not by an equal file, so a new item for b.mp3
		// counts as nothing loaded and a comes next again.
		left.load(new PlaylistItem(new File("/m/b.mp3"), false));
		assertSame("an equal item from elsewhere is not the deck's", a, playlist.getNextItem(Side.LEFT));
	}

	@Test
	public void sideOfAnItemIsKnownOnlyForTheFadersSide() throws Exception {
		PlaylistItem a = add("/m/a.mp3");
		PlaylistItem b = add("/m/b.mp3");
		left.load(a);
		right.load(b);
		// At 0.2 only the left deck's item has a side; b, loaded on the right, gets null until the
		// fader reaches 0.5.
		volume.setVolume(0.2f, false);
		assertEquals(Side.LEFT, playlist.getSideOf(a));
		assertNull(playlist.getSideOf(b));
		volume.setVolume(0.5f, false);
		assertEquals(Side.RIGHT, playlist.getSideOf(b));
	}

	@Test
	public void sortIsCaseInsensitiveAndInsertNotifiesEveryListener() {
		add("/m/b.mp3");
		add("/m/C.mp3");
		add("/m/a.mp3");
		// The sort ignores case, so "C" lands after "b" rather than first.
		playlist.sortByTitle();
		assertEquals("a b C", titles());

		List<String> heard = new ArrayList<String>();
		// The first listener throws, yet the second still hears both changes, and neither
		// insertItem nor addFirst passes the exception on.
		playlist.addListener(() -> { throw new IllegalStateException("broken listener"); });
		playlist.addListener(() -> heard.add(titles()));
		playlist.insertItem(1, new PlaylistItem(new File("/m/x.mp3"), false));
		playlist.addFirst(new PlaylistItem(new File("/m/first.mp3"), false));
		// Each listener call sees the list already changed.
		assertEquals("[a x b C, first a x b C]", heard.toString());
		// After addFirst the order is first, a, x, so x sits at index 2.
		assertEquals("x", playlist.removeItem(2).displayName);
	}

	@Test
	public void shuffleKeepsEveryItem() {
		for (int i = 0; i < 20; i++) add("/m/" + i + ".mp3");
		List<PlaylistItem> before = new ArrayList<PlaylistItem>(playlist.getItems());
		playlist.shuffle();
		assertEquals(20, playlist.size());
		// Twenty distinct items, a size of 20 and containsAll together show that nothing was lost
		// or duplicated; the order itself is not checked.
		assertTrue(playlist.getItems().containsAll(before));
	}
}
