/*
 * Adapter that fills a list or grid with one cell per category, pairing imageNames and titles by
 * index and loading each cell's picture through the given ImageCache. getView inflates the grid or
 * list layout according to Wallpapers.gridMode, keeps the child views in a CategoryViewHolder tag
 * and reuses recycled views.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CategoryAdapter extends BaseAdapter {

	/**
	 * Static, so creating a new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private String[] imageNames;
	private String[] titles;
	public ImageCache imageLoader;
	

    public CategoryAdapter(Activity activity, String[] imageNames, String[] titles, ImageCache imageCache) {
        this.imageNames = imageNames;
        this.titles = titles;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = imageCache;
    }

	@Override
	public int getCount() {
		// The count comes from imageNames only, so titles must be at least as long or getView
		// indexes past its end.
		return imageNames.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		CategoryViewHolder holder = null;
		if(convertView==null) {
			// The layout is chosen only when a view is first inflated; recycled views keep the
			// layout they were made with.
			vi = inflater.inflate(Wallpapers.gridMode ? R.layout.grid_item_category : R.layout.list_item_category, null);
			holder = new CategoryViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.text_category);
	        holder.image = (SquareImageSwitcher) vi.findViewById(R.id.image_category);
	        holder.image.setupAnimations();
	        holder.background = (RelativeLayout) vi.findViewById(R.id.background_category);
			vi.setTag(holder);
		} else {
			holder = (CategoryViewHolder) vi.getTag();
		}
		
        String text = titles[position];
        // Reset to black on every bind because a recycled view may still carry the highlight
        // colour.
        holder.background.setBackgroundColor(0xFF000000);
        // Leading titles of the form "N.Name(...)" are shown as "Name" on a highlighted background
        if(position < 8) {
            if(titles[position].length() > 1 && titles[position].charAt(1) == '.') {
                int ix = titles[position].indexOf('(');
                if(ix > 2) {
                    // Example: "3.Nature(12)" has '.' at index 1 and '(' at index 8, so the shown
                    // text becomes "Nature".
                    text = titles[position].substring(2, ix);
                    holder.background.setBackgroundColor(0xFF444444);
                }
            }
        }
		holder.title.setText(text);
        imageLoader.loadInto(imageNames[position], holder.image);
        return vi;
	}
}
