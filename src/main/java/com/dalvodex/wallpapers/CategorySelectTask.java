/*
 * Builds the adapter for one selected category in the background, then shows it as child 1 of the
 * flipper with the top bar hidden and slide-in and fade-out animations. The selected title becomes
 * the current category. Every category whose containsExact matches it adds an id, a count and a
 * new flag to three parallel lists. The today category is instead expanded into one dated entry
 * per day. The ids are stored in wallpapers.categoryIds, and an icon URL and a display title are
 * built for each index.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

class CategorySelectTask extends AsyncTask<String, Void, CategoryAdapter>
{
	final Wallpapers wallpapers;
	CategorySelectTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		wallpapers.loadingDialog.setMessage("Loading selected category...");
		wallpapers.loadingDialog.show();
	}
	
	
	protected CategoryAdapter loadCategory(String... category)
	{
		SimpleDateFormat df;
		String categoryTitle = category[0];
		// currentCategory is set here, on the background thread, and is checked again below to
		// choose how icon URLs are built.
		wallpapers.currentCategory = categoryTitle;
		// The three lists are parallel: index i of each describes the same entry, and the title
		// loop relies on that.
		ArrayList<String> categoryIdsList = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		ArrayList<Boolean> flags = new ArrayList<Boolean>();

		
		// For the today category, the matching category's count is the number of days to list. Its
		// date is the text inside the parentheses in its name, in dd-MM-yyyy form.
		if (wallpapers.currentCategory.equals("1.Today's%20wallpapers")) {
			int entries = 0;
			String dateString = "";
			
			for (WallpaperCategory wallpaperCategory : wallpapers.categories) {
				
				if (wallpaperCategory.containsExact(categoryTitle))
				{
					entries = wallpaperCategory.count;
					// Splitting on either parenthesis turns a name of the form A(B)C into A, B and
					// C, so index 1 is the text inside the parentheses.
					String [] temp =  wallpaperCategory.name.split("[)(]");
					if (temp != null && temp.length > 1) {
						dateString = temp[1];
					}
					break;
				}
			}
			// Calendar used to step back one day per entry, starting at the category's date
			GregorianCalendar calendar = new GregorianCalendar(); 
			DateFormat dateFormat = DateFormat.getDateInstance();
			df = new SimpleDateFormat("dd-MM-yyyy");
			Date date;
			// If the text is missing or not in dd-MM-yyyy form, parsing fails and the current date
			// is used instead.
			try {
				date = df.parse(dateString);
			} catch (ParseException e) {
				date= new Date();
				e.printStackTrace();
			}


			calendar.setTime(date);
			
			// Newest first: entry 0 is the category date and is flagged new, and each next entry
			// is a day earlier. Every count is 100 and is not shown for this category.
			for (int i =0; i < entries; i++) {
				// Ids for the today category are dates in the device's default date style, not in
				// the dd-MM-yyyy form that was parsed above.
				categoryIdsList.add(dateFormat.format(calendar.getTime()));

				calendar.add(GregorianCalendar.DAY_OF_YEAR, -1);
				counts.add(100);
				flags.add(i == 0);
				
			}
		} else {

			for (WallpaperCategory wallpaperCategory : wallpapers.categories) {
				if (wallpaperCategory.containsExact(categoryTitle))
				{
					categoryIdsList.add(wallpaperCategory.name);
					counts.add(wallpaperCategory.count);
					flags.add(wallpaperCategory.containsExact("New"));
				}
			}
		}
		
		wallpapers.categoryIds = new String[categoryIdsList.size()];
		categoryIdsList.toArray(wallpapers.categoryIds);
		String[] icons = new String[wallpapers.categoryIds.length];
		String[] titles = new String[wallpapers.categoryIds.length];
		final int length = wallpapers.categoryIds.length;
		
		StringBuilder builder = new StringBuilder(500);
		StringBuilder sb = new StringBuilder(500);
		for (int i = 0; i < length; i++)
		{
			builder.setLength(0);
			// URLDecoder turns escapes such as %20 in the id into readable characters for the
			// title.
			builder.append(URLDecoder.decode(wallpapers.categoryIds[i]));
			
			sb.setLength(0);

			if (wallpapers.currentCategory.equals("1.Today's%20wallpapers")) {
				// Today icons are numbered from length down to 1. With 3 entries, the newest (i =
				// 0) uses today/3/icon.jpg and the oldest (i = 2) uses today/1/icon.jpg.
				icons[i] = sb
						.append (Wallpapers.baseUrl)
						.append (Wallpapers.imageFolder)
						.append ("today/")
						.append(length - i)
						.append ("/icon.jpg")
						.toString();
				
			} else {
				icons[i] = sb
						.append (Wallpapers.baseUrl)
						.append (Wallpapers.imageFolder)
						.append (wallpapers.categoryIds[i])
						.append ("/icon.jpg")
						.toString();
				// Only ordinary categories show their count in parentheses, for example "Cats
				// (12)".
				builder.append(" (").append(counts.get(i)).append(")");
			}
			builder.append((flags.get(i )?" new!" : "")).toString();
			titles[i] = builder.toString();
		}	
		return new CategoryAdapter(wallpapers, icons, titles, wallpapers.imageCache);
	}

	@Override protected void onPostExecute(CategoryAdapter result)
	{
		super.onPostExecute(result);
			
		wallpapers.loadingDialog.hide();
		
		// gridMode picks whether the grid layout or the list layout gets the adapter.
		wallpapers.setGridAdapter(
				Wallpapers.gridMode?wallpapers.layoutCategoryGrid:wallpapers.layoutCategoryList,
				result);
		
		wallpapers.toggleTopBar(false);
		wallpapers.flipper.setInAnimation(wallpapers.slideInAnimation);
		wallpapers.flipper.setOutAnimation(wallpapers.fadeOutAnimation);
		wallpapers.flipper.setDisplayedChild(1);
	}

	@Override
	protected CategoryAdapter doInBackground(String... params)
	{
		return loadCategory(params);
	}

}
