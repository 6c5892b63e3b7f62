/*
 * List adapter that shows one square image switcher per name in the given array and asks the
 * shared ImageCache to load that name into it. Recycled views keep the animations they already
 * have and are simply retargeted through loadInto.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class WallpaperAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	private String[] names;
	public ImageCache loader;

	public WallpaperAdapter(Activity activity, String[] imageNames, ImageCache loader) {
		names = imageNames;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loader = loader;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position; the name is looked up in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareImageSwitcher v = (SquareImageSwitcher) convertView;

		// Animations are set up only on freshly inflated views; a recycled convertView already has
		// them.
		if (convertView == null) {
			v = (SquareImageSwitcher) inflater
					.inflate(R.layout.item, null);
			v.setupAnimations();
		}
		// Runs for reused views too, which retargets them to this position's name.
		loader.loadInto(names[position], v);
		return v;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
