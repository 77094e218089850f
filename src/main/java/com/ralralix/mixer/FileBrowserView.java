package com.ralralix.mixer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velveria.crashreport.ReportThreadFactory;
import com.velveria.crashreport.ResultCallback;
import com.velveria.crashreport.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileBrowserView extends LinearLayout {

	private static final FileFilter fileFilter = new AudioFileFilter();
	private static final Comparator fileComparator = new FileComparator();

	Map scrollPositions;

	ListView fileList;
	ProgressBar progressBar;

	FileListAdapter adapter;

	boolean loading;
	File currentDirectory;
	ResultCallback fileSelectedListener;

	Handler handler;

	public FileBrowserView(Context context) {
		super(context);
		scrollPositions = new HashMap<String, Integer>();
	}

	public FileBrowserView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		scrollPositions = new HashMap<String, Integer>();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// loadDirectory posts to this handler, so it must not be called before inflation finishes.
		handler = new Handler();
		progressBar = (ProgressBar)findViewById(R.id.file_spinner);
		progressBar.setVisibility(View.GONE);
		fileList = (ListView)findViewById(R.id.file_list);
		fileList.setOnItemClickListener(new FileItemClickListener(this));
		findViewById(R.id.dir_up_button).setOnClickListener(new ParentDirClickListener(this));
	}

	public void loadDirectory(File dir, final ResultCallback loadedListener) {
		loading = true;
		// Threads from this factory send uncaught exceptions through CrashHandler.
		ReportThreadFactory threadFactory = new ReportThreadFactory();
		threadFactory.setThreadName("Set dir thread");
		Thread thrd = threadFactory.newThread(new LoadDirRunnable(this, dir, loadedListener));
		thrd.start();
		handler.postDelayed(new ShowProgressRunnable(this), 150);	// only show progress bar if it takes longer to load than 150 ms
	}

	public void setOnFileSelectedListener(ResultCallback listener) {
		this.fileSelectedListener = listener;
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * @param pos item ID as provided by GUI callbacks, like {@link OnItemClickListener}
	 * @return the {@link File} at the specified list position
	 */
	public File getFileAt(int pos) {
		return (File)adapter.getItem(pos);
	}

	/**
	 * Recursively collects an {@link ArrayList} of {@link File}s contained in a directory
	 * at the specified list position. If the file at this position is not a directory,
	 * an empty list is returned.
	 * @param pos item ID as provided by GUI callbacks, like {@link OnItemClickListener}
	 */
	public List getFilesAt(int pos) {
		// A plain file at pos gives an empty list, not a list holding that file.
		List result = new ArrayList();
		collectFiles(getFileAt(pos), result);
		return result;
	}

	/**
	 * Depth-first, in listFiles order, unsorted. Subdirectories are entered only if fileFilter
	 * accepts them; unreadable or non-directory inputs add nothing.
	 */
	private void collectFiles(File in, Collection out) {
		File[] files = null;
		try {
			files = in.listFiles(fileFilter);
			if(files == null) {
				return;
			}
		} catch(Exception e) {
			Logger.logError("Failed to get directory listing for " + in.getAbsolutePath() + ": " + e);
			return;
		}
		for(File f: files) {
			if(f.isDirectory()) {
				collectFiles(f, out);
			} else {
				out.add(f);
			}
		}
	}

	final void updateTitle() {
		TextView tv = (TextView)findViewById(R.id.title);
		// currentDirectory must be set before this is called.
		tv.setText(currentDirectory.getAbsolutePath());
	}

	/**
	 * Null when dir is not a listable directory; otherwise filtered and sorted by fileComparator,
	 * as an array that may be empty.
	 */
	File[] listSorted(File dir) {
		File[] files = null;
		try {
			files = dir.listFiles(fileFilter);
			if(files == null) {
				return null;
			}
		} catch(Exception e) {
			return null;
		}
		Arrays.sort(files, fileComparator);
		return files;
	}
}
