/*
 * Keeps the shared, ordered track list that both players draw from, and saves it as one absolute
 * path per line in .m3u files under the app's files directory. Changes are broadcast to registered
 * Runnable listeners. The constructor creates the playlists folder, loads the default playlist,
 * and then hooks into the volume controller and both players. As a result, a volume value crossing
 * 0.5 or a track load on either side also fires the listeners. Which track is on which side is not
 * stored here; it is read live from each player's current item.
 */
package com.ralralix.mixer.service;

import android.content.Context;

import com.google.analytics.tracking.android.MapBuilder;
import com.velveria.crashreport.Logger;
import com.ralralix.mixer.MixerApplication;
import com.ralralix.mixer.R;
import com.ralralix.mixer.service.player.Player;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class PlaylistManager {
	/**
	 * The side the volume currently favours, written by SidePanListener. It is null until the
	 * first volume change, and until then getSideOf returns null for every item.
	 */
	Side currentSide;

	// ***** PLAYLIST ACCESS *****
	private final LinkedList<PlaylistItem> items = new LinkedList<PlaylistItem>();
	/**
	 * Listeners must not register or unregister while notifyListeners is running, because the
	 * for-each iteration would then throw ConcurrentModificationException.
	 */
	private List<Runnable> listeners = new ArrayList<Runnable>();
	private final String playlistsDirectory;
	/**
	 * Kept outside the playlists folder, so the working playlist never appears in
	 * getPlaylistNames.
	 */
	private final String defaultPlaylistPath;
	/**
	 * Only ever returned by getTitle; loading a named playlist does not change it.
	 */
	private String defaultPlaylistTitle;

	private Player leftPlayer;
	private Player rightPlayer;

	public PlaylistManager(Context context, VolumeController volumeController, Player leftPlayer, Player rightPlayer) {
		this.leftPlayer = leftPlayer;
		this.rightPlayer = rightPlayer;

		// Create playlists directory if necessary
		playlistsDirectory = context.getFilesDir() + "/playlists";
		File playlistsDirFile = new File(playlistsDirectory);
		try {
			if (!playlistsDirFile.exists()) {
				playlistsDirFile.mkdir();
			}
		} catch (Exception e) {
			Logger.logError("Cannot create playlists directory: " + e);
		}

		defaultPlaylistPath = context.getFilesDir() + "/playlist.m3u";
		// Runs before any listener can be added, so this first load notifies an empty listener
		// list.
		readPlaylistFile(defaultPlaylistPath);
		defaultPlaylistTitle = context.getString(R.string.default_playlist_title);

		// Registration comes last, after the items are loaded. Passing this lets each bridge call
		// the package-private notifyListeners and write currentSide.
		volumeController.addVolumeListener(new SidePanListener(this));
		leftPlayer.addListener(new LeftPlayerListener(this));
		rightPlayer.addListener(new RightPlayerListener(this));
	}

	public void saveDefaultPlaylist() {
		try {
			// Unlike savePlaylist, an I/O failure here is logged rather than thrown to the caller.
			writePlaylistFile(defaultPlaylistPath);
		} catch (IOException e) {
			Logger.logException("Failed to save playlist", e);
		}
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	final void notifyListeners() {
		// Listeners run on the calling thread in registration order. A listener's exception is
		// logged and swallowed so the rest still run.
		for (Runnable listener : listeners) {
			try {
				listener.run();
			} catch (Exception e) {
				Logger.logException("Exception while running listener", e);
			}
		}
	}

	/** Returns the underlying list of items in this playlist (not a copy). */
	public List<PlaylistItem> getItems() {
		// Callers who change this list directly skip the listener notification.
		return items;
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** Return the PlaylistItem at the given index */
	public PlaylistItem getItem(int i) {
		return items.get(i);
	}

	/**
	 * Return the next item after side's currently-loaded one
	 */
	public PlaylistItem getNextItem(Side side) {
		// Finds the first item loaded on the given side and returns the one after it. Example with
		// [A, B, C]: B on LEFT gives C, C on LEFT gives null, and nothing on LEFT gives A.
		ListIterator<PlaylistItem> iter = items.listIterator();
		while (iter.hasNext()) {
			PlaylistItem item = iter.next();
			if (isOnSide(item, side)) {
				// Returns null when the match is last, rather than wrapping to the start.
				return iter.hasNext() ? iter.next() : null;
			}
		}
		Logger.logDebug("Playlist.getNext: there's no current item, so returning first");
		return items.size() > 0 ? items.getFirst() : null;
	}

	/** Returns -1 if the item isn't in this list */
	public int indexOf(PlaylistItem item) {
		// PlaylistItem does not override equals, so this finds the same object, not another item
		// for the same file.
		return items.indexOf(item);
	}

	public void insertItem(int position, PlaylistItem playlistItem) {
		// LinkedList.add throws IndexOutOfBoundsException for a position outside 0..size, and in
		// that case listeners are not notified.
		items.add(position, playlistItem);
		notifyListeners();
	}

	public void addFirst(PlaylistItem item) {
		insertItem(0, item);
	}

	public void addLast(PlaylistItem item) {
		insertItem(items.size(), item);
	}

	public void clear() {
		items.clear();
		notifyListeners();
	}

	/**
	 * Returns the removed item
	 */
	public PlaylistItem removeItem(int i) {
		// Removing an item does not unload it from a player, so isOnSide can still match the
		// removed object.
		PlaylistItem item = items.remove(i);
		notifyListeners();
		return item;
	}

	/** Returns true if the given item is currently loaded on the given side */
	public boolean isOnSide(PlaylistItem item, Side side) {
		// Compares by reference with each player's current item, so only the exact object passed
		// to load matches. A null side always gives false.
		return ((side == Side.LEFT) && (leftPlayer.getCurrentItem() == item))
				|| ((side == Side.RIGHT) && (rightPlayer.getCurrentItem() == item));
	}

	public Side getSideOf(PlaylistItem item) {
		// Only the favoured side is checked. An item loaded on the other player yields null.
		if (isOnSide(item, currentSide)) {
			return currentSide;
		} else {
			return null;
		}
	}

	public void loadPlaylist(String title) {
		// A title with no file creates an empty one, so loading it clears the list.
		String filePath = playlistsDirectory + "/" + title + ".m3u";
		readPlaylistFile(filePath);
	}

	private void readPlaylistFile(String filePath) {
		File file = new File(filePath);
		// A missing file is created empty first. If creation fails, the list is left unchanged.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.logException("Failed to create playist with path " + filePath, e);
				return;
			}
		}
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			Logger.logException("Failed to open buffered reader for file " + file, e);
			return;
		}
		// The list is cleared only once the reader is open, so a file that can't be opened leaves
		// the current items in place. A read error partway keeps the lines read so far and skips
		// the notification.
		items.clear();
		try {
			String line = reader.readLine();
			while (line != null) {
				// Each line becomes an item, blank or #-prefixed ones included, with played reset
				// to false.
				file = new File(line);
				items.addLast(new PlaylistItem(file, false));
				line = reader.readLine();
			}
		} catch (IOException e) {
			Logger.logException("Failed to read line from playlist", e);
			return;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		notifyListeners();
	}

	public void savePlaylist(String title) throws IOException {
		// The I/O error reaches the caller, and an existing playlist with the same title is
		// overwritten.
		String filePath = playlistsDirectory + "/" + title + ".m3u";
		writePlaylistFile(filePath);
	}

	private void writePlaylistFile(String filePath) throws IOException  {
		// Writes the format readPlaylistFile expects, so saving then loading reproduces the order,
		// though every played flag comes back false.
		Logger.logDebug("Saving playlist to file: " + filePath);
		File file = new File(filePath);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			for (PlaylistItem item : items) {
				writer.append(item.file.getAbsolutePath());
				writer.newLine();
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// A close failure is only logged; an exception thrown while writing still
					// reaches the caller after this block.
					Logger.logError("Failed to close file writer: " + e);
				}
			}
		}
	}

	/** Returns an array of the names of the playlists, without extensions */
	public String[] getPlaylistNames() {
		// Add them alphabetically
		File playlistsFolder = new File(playlistsDirectory);
		// The filter ignores case, so Party.M3U is listed as well.
		String[] playlistFileNames = playlistsFolder.list(new PlaylistFileFilter(this));
		String[] playlistNames = new String[playlistFileNames.length];
		for (int i = 0; i < playlistFileNames.length; i++) {
			// Drops the last four characters; for example, Party.m3u becomes Party.
			playlistNames[i] = playlistFileNames[i].substring(0, playlistFileNames[i].length()
					- ".m3u".length());
		}
		// String sort is case-sensitive, so Zed comes before apple.
		Arrays.sort(playlistNames);
		return playlistNames;
	}

	public void deletePlaylist(String title) {
		// The event is sent before the file check, so it is counted even when no file exists. The
		// in-memory items are not touched.
		MixerApplication.tracker.send(MapBuilder.createEvent("action", "button_click", "playlist_delete", null).build());
		String filePath = playlistsDirectory + "/" + title + ".m3u";
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	public void shuffle() {
		MixerApplication.tracker.send(MapBuilder.createEvent("action", "button_click", "playlist_randomize", null).build());
		// Refills the same LinkedList afterwards, so anyone holding getItems sees the new order.
		PlaylistItem[] removees = items.toArray(new PlaylistItem[0]);
		// Shuffle them up
		Random rand = new Random(System.currentTimeMillis());
		// Each position i swaps with a random index anywhere in the array, seeded from the current
		// time.
		for (int i = 0; i < removees.length; i++) {
			int swap = rand.nextInt(removees.length);
			PlaylistItem item = removees[i];
			removees[i] = removees[swap];
			removees[swap] = item;
		}
		// And then re-add them to the list
		items.clear();
		for (PlaylistItem item : removees) {
			items.addLast(item);
		}
		notifyListeners();
	}

	public void sortByTitle() {
		MixerApplication.tracker.send(MapBuilder.createEvent("action", "button_click", "playlist_sort", null).build());
		// Collections.sort is stable, so items whose names are equal ignoring case keep their
		// relative order.
		Collections.sort(items, new TitleComparator(this));
		notifyListeners();
	}

	public String getTitle() {
		// Always the resource title, even after loadPlaylist.
		return defaultPlaylistTitle;
	}
}
