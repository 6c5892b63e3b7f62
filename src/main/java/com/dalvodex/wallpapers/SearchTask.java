/*
 * Filters the loaded categories by a search query in the background and shows the matches in the
 * category grid or list, with the query as the title. A category matches when each
 * whitespace-separated word of the lower-cased query is found by containsIgnoreCase or in its
 * lower-cased name. Matches are written to wallpapers.categoryIds and turned into titles and icon
 * URLs. Cancellation between items returns null, which leaves the display unchanged.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.ArrayList;

class SearchTask extends AsyncTask<String, Void, CategoryAdapter>
{
	final Wallpapers wallpapers;
	SearchTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	boolean active = true;

	protected CategoryAdapter search(String... params)
	{
	
		
		String query = null;

		// A null params array or a null first element is treated as an empty query.
		if (params != null && params[0] != null) {
			query = params[0].toLowerCase();
		}

		if (query == null) {
			query = "";
		}
		
		wallpapers.currentCategory = "Search: " + query;
		ArrayList<String> matches = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		ArrayList<Boolean> flags = new ArrayList<Boolean>();
		// Splitting an empty query gives one empty word, and every name contains the empty string,
		// so an empty query lists all categories.
		String[] words = query.split("[\\s]+");
		for (WallpaperCategory category : wallpapers.categories)
		{
			boolean ok = true;
			for (String word : words) {
				if (category != null && !(category.containsIgnoreCase(word) || category.name.toLowerCase().contains(word))) {
					ok = false;
					break;
				}
			}
			
			if (ok)
			{
				matches.add(category.name);
				counts.add(category.count);
				flags.add(category.containsExact("New"));
				
				if (isCancelled()) {
					return null;
				}
			}
		}
		
		if (matches.size() == 0) {
			// With no matches, the title shows the query after "Nothing found for:".
			wallpapers.currentCategory = "Nothing found for: " + query;
		}
		
		// synchronized needs a non-null object, so an empty array is put in place first.
		if (wallpapers.categoryIds == null) {
			wallpapers.categoryIds = new String[0];
		}
		
		synchronized (wallpapers.categoryIds) {
			wallpapers.categoryIds = new String[matches.size()];
			matches.toArray(wallpapers.categoryIds);
			String[] icons = new String[wallpapers.categoryIds.length];
			String[] titles = new String[wallpapers.categoryIds.length];
			final int length = wallpapers.categoryIds.length;

			StringBuilder sb = new StringBuilder(1000);

					for (int i = 0; i < length; i++)
					{
						sb.setLength(0);
						
						// For example, id "Cute%20cats" with count 12 and the new flag set gives
						// "Cute cats (12) new!".
						titles[i] = URLDecoder.decode(wallpapers.categoryIds[i])
								+ " (" + counts.get(i) + ")"
								+ (flags.get(i) ? " new!" : "");
				
						// Icon URLs use the still-encoded id, while the title uses the decoded
						// one.
						icons[i] = sb
							.append (Wallpapers.baseUrl)
							.append (Wallpapers.imageFolder)
							.append (wallpapers.categoryIds[i])
							.append ("/icon.jpg")
							.toString();
							
						if (isCancelled()) {
							return null;
						}
					}
				
				return new CategoryAdapter(wallpapers, icons, titles, wallpapers.imageCache);
			}
	}

	@Override protected void onPostExecute(CategoryAdapter result)
	{
		super.onPostExecute(result);
		if (result != null) {
			wallpapers.setGridAdapter(
					Wallpapers.gridMode?wallpapers.layoutCategoryGrid:wallpapers.layoutCategoryList,
					result);

			TextView titleText = (TextView) wallpapers.findViewById(R.id.main_category_title);
			if (titleText != null) {
				titleText.setText(wallpapers.currentCategory);
			}
		}
	}

	@Override
	protected CategoryAdapter doInBackground(String... params)
	{
		return search(params);
	}
}
