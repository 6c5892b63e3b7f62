/*
 * The state is currentDir plus the entries list. The adapter shows entries and onListItemClick
 * indexes them by position, so showDir rebuilds both together. onCreate builds the layout in code
 * and climbs from the start path to an existing folder. It then records a cancelled result and
 * shows that folder. Each tap on a folder or on the parent entry calls showDir again.
 */
package com.dalvodex.wallpapers.folderchoose;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder picker: lists the folders of the current path (and the files whose endings FORMAT_FILTER
 * names), goes into a folder or up, and with CAN_SELECT_DIR returns the folder shown as RESULT_PATH,
 * the start folder in START_PATH's spelling.
 */
public class FileDialog extends ListActivity {
	public static final String START_PATH = "START_PATH";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String RESULT_PATH = "RESULT_PATH";
	private static final String PARENT = "../";

	File currentDir;
	String startPath;
	TextView pathView;
	ArrayList<String> entries = new ArrayList<String>();
	String[] formatFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		layout.addView(pathView);
		Button select = new Button(this);
		select.setText("Select this folder");
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start folder goes back spelled as it came, so the caller knows it for its own.
				boolean atStart = startPath != null && currentDir.equals(new File(startPath));
				// File equality ignores a trailing slash. A START_PATH of "/sdcard/Pictures/"
				// therefore goes back exactly as given, not as "/sdcard/Pictures".
				String path = atStart ? startPath : currentDir.getPath();
				setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
				finish();
			}
		});
		// Without CAN_SELECT_DIR there is no way to pick, and the result stays cancelled.
		select.setVisibility(getIntent().getBooleanExtra(CAN_SELECT_DIR, false) ? View.VISIBLE : View.GONE);
		layout.addView(select);
		ListView list = new ListView(this);
		// ListActivity finds its list by this id, so the id cannot change.
		list.setId(android.R.id.list);
		layout.addView(list);
		setContentView(layout);
		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		startPath = getIntent().getStringExtra(START_PATH);
		File dir = new File(startPath == null ? "/" : startPath);
		// A file or missing path climbs to the nearest existing folder; for example,
		// "/sdcard/pics/a.jpg" becomes "/sdcard/pics". The loop stops at the root, whose parent is
		// null.
		while (!dir.isDirectory() && dir.getParentFile() != null) {
			dir = dir.getParentFile();
		}
		// Set before showing anything, so leaving with back reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		showDir(dir);
	}

	void showDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getPath());
		entries.clear();
		// The root has no parent, so it gets no "../" entry.
		if (dir.getParentFile() != null) {
			entries.add(PARENT);
		}
		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		File[] children = dir.listFiles();
		// listFiles gives null for an unreadable folder, which then shows only the parent entry.
		if (children != null) {
			for (File f : children) {
				if (f.isDirectory()) {
					// The trailing slash marks folders, and onListItemClick relies on it to tell
					// them from files.
					folders.add(f.getName() + "/");
				} else if (accepts(f.getName())) {
					files.add(f.getName());
				}
			}
		}
		String[] sortedFolders = folders.toArray(new String[0]);
		String[] sortedFiles = files.toArray(new String[0]);
		// Natural String order is case-sensitive, so "Zoo/" sorts before "apps/".
		Arrays.sort(sortedFolders);
		Arrays.sort(sortedFiles);
		entries.addAll(Arrays.asList(sortedFolders));
		entries.addAll(Arrays.asList(sortedFiles));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
	}

	boolean accepts(String name) {
		if (formatFilter != null) {
			for (String ending : formatFilter) {
				// The match ignores case, so "PHOTO.JPG" matches the ending "jpg". A null filter
				// lists no files.
				if (name.toLowerCase().endsWith("." + ending.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String entry = entries.get(position);
		if (entry.equals(PARENT)) {
			showDir(currentDir.getParentFile());
		} else if (entry.endsWith("/")) {
			showDir(new File(currentDir, entry.substring(0, entry.length() - 1)));
		}
	}
}
