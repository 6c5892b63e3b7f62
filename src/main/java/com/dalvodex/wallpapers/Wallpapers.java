/*
 * Main screen of a wallpaper browser. At creation it picks storage folders, a resolution folder
 * and thumbnail folders from the screen size, then probes the servers in baseUrls. Category and
 * image lists come from server XML through openCachedStream, and bitmaps through fetchBitmap into
 * a file cache named by cacheKeyFor. Screens live in a ViewFlipper: child 0 is the category list
 * or grid, child 2 the thumbnail grid and child 3 the single image. Several fields are static and
 * shared with helper tasks and listeners. onCreate must set appName, storage and gridMode before
 * the views are built.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalvodex.analytics.AnalyticsCounter;
import com.dalvodex.wallpapers.crop.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Wallpapers extends Activity {
	
	/**
	 * Static and shared across instances; loadAnimations assigns it, and toggleTopBar,
	 * showThumbnails and the back key use it.
	 */
	static Animation fadeInAnimation;
    Animation fadeOutAnimation;
	
    static File cacheDir;
    public static String baseFolder;
    static File myWallpapersDir;
    static File favoritesDir;
    
    
	/**
	 * Handed as a whole to ServerProbeTask, both in onCreate and from the retry menu item.
	 */
	final static String[] baseUrls = {"http://images-primary.example/android/",
										"http://images-backup.example/android/"};
	final static String[] mirrorUrls = {"http://images-backup.example/android/",
											"http://images-primary.example/android/"};
	static String appName;
    static final int[] widths =  {240, 240, 240, 320, 800, 480, 480, 1200, 600};
    /**
     * maxWidths, heights and resolutionNames are parallel arrays that detectScreenSize reads by
     * the same index; the chosen resolutionNames entry becomes resolutionFolder.
     */
    static final int[] maxWidths =  {480, 480, 480, 640, 800, 960, 960, 1200, 1200};
    static final int[] heights = {320, 400, 432, 480, 600, 800, 854, 800, 1024};
    static final String[] resolutionNames =  {"240x320", "240x400", "240x432", "320x480", "800x600", "480x800", "480x854", "1200x800", "600x1024"};

    /**
     * Path segment with a trailing slash, such as "480x800/". loadImageUrls puts it between
     * baseUrl and each image name, and startCrop removes it again to name the full-size original.
     */
    static String resolutionFolder;
    /**
     * Read in onCreate from the "oldURL" preference; onPause writes the current baseUrl under that
     * same key.
     */
    String oldUrl;
    
	/**
	 * Server root ending in a slash, which category, image and thumbnail URLs are appended to. The
	 * value "none" and null are not persisted in onPause.
	 */
	static String baseUrl;
	
	/**
	 * thumbnailFolder and imageFolder are set by updateGridColumns from the shorter screen side.
	 * Thumbnail URLs and category image URLs use them.
	 */
	static String thumbnailFolder;
	static String imageFolder;
    
    
    /**
     * Full-resolution URLs of the current category, rebuilt by loadImageUrls; imageIndex points
     * into this array for display, saving, sharing and cropping.
     */
    String[] imageUrls;
    String[] thumbUrls;
    
    boolean favoritesMode;
    /**
     * Raw list filled from NameDatabase in onCreate; it stays an empty list if the database throws
     * SQLiteException.
     */
    static ArrayList favorites;
    NameDatabase favoritesStore;
    

    /**
     * Compared against the special values "5.Favorites" and "1.Today's%20wallpapers", which change
     * how a category is loaded.
     */
    String currentCategory = "Love";
    String[] categoryIds;

    String[] categoryNames;
    WallpaperCategory[] categories;
    int categoryIndex;
    
    
    int imageIndex;
    
    RecyclableImageView bigImage;
    /**
     * Static, so it survives recreation of the activity. detectScreenSize clears it for resolution
     * indexes below 7, and setGridMode flips it. It decides whether the category views are
     * GridViews or ListViews.
     */
    static boolean gridMode = true;

    GridView imageGrid;
    GridView layoutCategoryGrid;
    GridView flipperCategoryGrid;
    
    ListView layoutCategoryList;
    ListView flipperCategoryList;
    
    
    ProgressDialog loadingDialog;
    ProgressDialog downloadDialog;
    Button retryButton;
    
    Bitmap placeholderBitmap;
    
    EditText searchBox;
    
    ImagePreloadTask fetchTask;

    ViewFlipper flipper;
    boolean loading;
    
    /**
     * Set by onPause and consumed by onResume, which reloads only the screen currently shown.
     */
    static boolean paused = false;
    
    /**
     * Once set after a decode failure, every later loadBitmap call doubles its sample size, so
     * bitmaps come out at half resolution again.
     */
    static boolean lowMemory = false;
    /**
     * Set when a download throws FileNotFoundException; onPause clears it.
     */
    static boolean networkError = false;
    
    
    Bitmap currentBitmap;
    ImageCache imageCache;
    
    
	Animation slideInAnimation;
    Animation slideOutAnimation;
    Animation noAnimation;
    /**
     * toggleTopBar sets topBarOffset to minus the bar height when showing and to 0 when hiding,
     * then posts topBarRunnable to animate from that value.
     */
    int topBarHeight;
    int topBarOffset;
    Handler handler = new Handler();
    Runnable topBarRunnable = new ScrollAnimator(this);
    int topBarTimer = 0;
    long lastClickTime = 0;
    public static int pageSize = 15;
    MediaScannerConnection mediaScanner;
    public static ExceptionReporter logger;
    boolean navigating = false;

    int launchCount;
    int updateState;// 0-> good, 1-> server error, 2-> internet error
    
    /**
     * Returns null only when the file is absent, which fetchBitmap reads as a cache miss. A first
     * pass reads only the bounds. The sample size then doubles while both sides are still at least
     * the screen size. Example: a 1200x1000 file on a 480x800 screen halves once to 600x500 and
     * stops, because 500 < 800, so it is decoded with ratio 2.
     */
    private Bitmap loadBitmap(File imgFile)
	{
    	Bitmap imageBitmap = null;
    	if(imgFile.exists()) {
	    	try {
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.getPath(), opts);
				
				int dest_width = this.getWindowManager().getDefaultDisplay().getWidth();
				int dest_height = this.getWindowManager().getDefaultDisplay().getHeight();
				int current_width = opts.outWidth;
				int current_height = opts.outHeight;
				int ratio = 1;
				
				while(current_width>=dest_width && current_height>=dest_height)
				{
					current_width /=2;
					current_height /= 2;
					ratio *= 2;
				}
				
				if(lowMemory)
					ratio *=2;
				
				BitmapFactory.Options opts2 = new BitmapFactory.Options();
				opts2.inSampleSize = ratio;
				imageBitmap = BitmapFactory.decodeFile(imgFile.getPath(), opts2);
			} catch(Exception ex) {
				// Any decode failure, including OutOfMemoryError, returns the shared
				// placeholderBitmap and switches on lowMemory for later decodes.
				logger.logException(ex);
				lowMemory = true;
				imageBitmap = placeholderBitmap;
			} catch (OutOfMemoryError ool) {
				lowMemory = true;
				imageBitmap = placeholderBitmap;
			}
    	}
    	
    	return imageBitmap;
	}
    
    /**
     * Runs after appName is set, because the folder name is built from it. The chosen base folder
     * is stored in preferences, so later launches reuse the same location. If external storage is
     * not mounted, baseFolder stays null and the init*Dir methods fall back to app-internal
     * directories.
     */
    static void initStorage(Context context)
    {
    	SharedPreferences prefs = context.getSharedPreferences("Love%20heart Wallpapers", MODE_PRIVATE);
    	baseFolder = prefs.getString("baseFolder", null);
    	if(baseFolder==null)
    	{
    		String state = Environment.getExternalStorageState();
    		if(state.equals(Environment.MEDIA_MOUNTED))
    		{
    			baseFolder = Environment.getExternalStorageDirectory().getPath()+"/"+appName+"/";
    		}
    		SharedPreferences.Editor editor = null;
    		if(prefs!=null)
    			editor = prefs.edit();
    		if(editor!=null)
    		{
    			editor.putString("baseFolder", baseFolder);
    			editor.commit();
    		}
    	}
    }
    
    static void saveWallpaper(Wallpapers wallpapers, File dir, String url)
	{
    	wallpapers.downloadToFile(dir, url);
	}
    
    private void downloadToFile(File imgFile, String urlName)
	{
    	SaveImageTask task = new SaveImageTask(this, imgFile);
    	task.execute(urlName);
	}
    
    /**
     * Needs initStorage to have run first. Under a base folder, an existing "Wallpapers/cache"
     * folder is renamed into the "<appName>/cache" location; otherwise the app's internal cache
     * directory is used. mkdirs makes sure the directory exists either way.
     */
    static void initCacheDir(Context context)
	{
		if(baseFolder!=null){
			//verify old folder existence
			File oldDir = new File(baseFolder+"/Wallpapers/cache/");
			cacheDir = new File(baseFolder+"/"+appName+"/cache/");
			if(oldDir.exists())
			{
				oldDir.renameTo(cacheDir);
			}
			
		}
		else
			cacheDir = context.getCacheDir();
	
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}
    
    /**
     * Same pattern as initCacheDir: an old "Wallpapers/My Wallpapers" folder is moved to "My
     * <appName>" under the base folder, or internal files storage is used when baseFolder is null.
     */
    static void initMyWallpapersDir(Context context)
	{
		if(baseFolder!=null){
			File oldDir = new File(baseFolder+"/Wallpapers/My Wallpapers/");
			myWallpapersDir = new File(baseFolder+"/"+appName+"/My "+appName+"/");
			if(oldDir.exists())
				oldDir.renameTo(myWallpapersDir);
		}
		else
			myWallpapersDir = context.getFilesDir();
	
		if(!myWallpapersDir.exists())
			myWallpapersDir.mkdirs();
	}
    
    static void initFavoritesDir(Context context)
	{
		if(baseFolder!=null)
			favoritesDir = new File(baseFolder+"/"+appName+"/Favorite "+appName+"/");
		else
			favoritesDir = context.getFilesDir();
	
		if(!favoritesDir.exists())
			favoritesDir.mkdirs();
	}
    
    
    
    public static String cacheKeyFor(String rawUrl)
	{
		String key = "0";
		if(rawUrl!=null && rawUrl.indexOf('/')!=-1)
			key = String.valueOf( rawUrl.substring(rawUrl.indexOf('/')).hashCode());
		return key;
	}
	
	
	/**
	 * Returns null unless parseCategories yields at least 10 entries, counting the Favorites entry
	 * it always appends. Each distinct tag becomes one sorted category. Its count adds up every
	 * entry whose tags exactly contain it. Example: A(tags love,red; count 5) and B(love; count 3)
	 * give "love (8)" and "red (5)".
	 */
	final CategoryAdapter loadCategories(final String serverUrl)
	{
		categories = parseCategories(serverUrl+"index.php");
		if(categories!= null && categories.length>=10){
			
			//here we obtain the number of images for each dinamic category
			ArrayList ids = new ArrayList();
			for(int i=0; i < categories.length; i++)
			{
				for(String cat : categories[i].entries)
					if(!ids.contains(cat))
						ids.add(cat);
			}
			categoryNames = new String[ids.size()];
			
			Collections.sort(ids);
			ids.toArray(categoryNames);
			int[] imageCount = new int[categoryNames.length];
			//now we count the number of image for each category
			for(int i=0; i < categoryNames.length; i++)
			{
				imageCount[i] = 0;
				//pentru fiecare supercategorie
				for(WallpaperCategory cat : categories)
				{
					//daca contine acest tag
					if(cat.containsExact(categoryNames[i]))
					{
						imageCount[i] += cat.count; 
					}
				}
			}
			
			String[] thumbUrls = new String[categoryNames.length];
			String[] displayNames = new String[categoryNames.length];
			StringBuilder thumbUrl = new StringBuilder(1000);
			for(int i=0; i < categoryNames.length; i++)
			{
				thumbUrl.setLength(0);
				displayNames[i] = URLDecoder.decode(categoryNames[i])+" ("+imageCount[i]+")";
				// Category image URL: server root, then imageFolder, then "supercategorii/", then
				// the raw tag and ".jpg". The display name uses the URL-decoded tag instead.
				thumbUrls[i] = thumbUrl.append(serverUrl).append(imageFolder).append("supercategorii/").append(categoryNames[i]).append(".jpg").toString();
			}
				return new CategoryAdapter(this, thumbUrls, displayNames, imageCache);
		}
		return null;
	}
	
	/**
	 * Looks in the cache first and downloads only on a miss, the opposite order to
	 * openCachedStream. Any failure, including a file that downloads but will not decode, falls
	 * back to placeholderBitmap. loading is set to true on entry but reset only on that fallback
	 * path.
	 */
	final Bitmap fetchBitmap(final String url) {
		Bitmap bitmap = null;
        String key = cacheKeyFor(url);
        File imgFile = new File(cacheDir, key);
        loading = true;
        
        bitmap = loadBitmap(imgFile);
        if(bitmap == null) {
        	try {
				InputStream stream = new URL(url).openStream();
				if(stream!=null)
				{
					WallpaperUtils.copyToFile(stream, imgFile);
					bitmap = loadBitmap(imgFile);
				}
			} catch (FileNotFoundException e) {// network error
				networkError = true;
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				logger.addLogEntry("Pentru url:"+url);
				logger.logException(e);
			}
			if(bitmap == null) {
	  			bitmap = placeholderBitmap;
	    			loading = false;
			}
	  		
        }
		return bitmap;
	}
	
	/**
	 * Tries the network first and overwrites the cached copy on success. When the download fails,
	 * an older cached copy is returned instead, and null only when neither exists. The caller must
	 * close the stream it gets back.
	 */
	private InputStream openCachedStream(final String url) {
        String key = String.valueOf(cacheKeyFor(url));
        File file = new File(cacheDir, key);
        try {
			InputStream stream = new URL(url).openStream();
			if(stream!=null)
			{
				WallpaperUtils.copyToFile(stream, file);
			}
		} catch (FileNotFoundException e) {
			networkError = true;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			logger.logException(e);
		}
		// fall back to whatever copy is cached
        if (file.exists()) {
        	try{
        		return new FileInputStream(file);
        	}catch(Exception ex){logger.logException(ex);}
        }
        return null;
	}
	/**
	 * Deletes at most 10 files per call and stops early at a null entry; clearCacheInBatches calls
	 * it repeatedly to empty the folder.
	 */
	static void clearCache()
	{
		if(cacheDir!=null)
		{
			try
			{
				File[] files = cacheDir.listFiles();
				if(files!=null)
				{
					int i=0;
					for(File f : files)
					{
						if(f==null)
							break;
						f.delete();
						i++;
						if(i>=10)
							break;
					}
				}
			}
			catch(Exception ex)
			{
				logger.logException(ex);
			}
		}
	}
	
	/**
	 * Works from the shorter display side. Example: 480x800 gives 480, the second branch, so
	 * thumbnails come from "small2/", the image grid columns are 140, and in grid mode the
	 * category columns are 190 with images from "small3/". The category grids are touched only in
	 * grid mode, because in list mode setupCategoryViews leaves them null.
	 */
	private void updateGridColumns()
	{

		Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
        final int height = display.getHeight();

        final int size = width > height ? height : width;
        
        
        final String folders[] = { "small/", "small2/", "small3/", "small4/"};
        
        if (size < 300) {
        	thumbnailFolder = folders[0];
        	imageFolder = folders[0]; 
			if(gridMode){
				imageFolder = folders[1];
				layoutCategoryGrid.setColumnWidth(100);
				flipperCategoryGrid.setColumnWidth(100);
			}
			imageGrid.setColumnWidth(size /3 -10);
        }
        else if (size < 550) {
           	thumbnailFolder = folders[1];
           	imageFolder = folders[0]; 
			if(gridMode){
				imageFolder = folders[2];
				layoutCategoryGrid.setColumnWidth(190);
				flipperCategoryGrid.setColumnWidth(190);
	        }
			imageGrid.setColumnWidth(140);
        }
        else if (size < 750) {
        	thumbnailFolder = folders[2];
        	imageFolder = folders[0]; 
			if(gridMode){
				imageFolder = folders[3];
				layoutCategoryGrid.setColumnWidth(240);
				flipperCategoryGrid.setColumnWidth(240);
	        }
			imageGrid.setColumnWidth(190);
        }else{// generic case
        	// Both widths are a quarter of the short side with a lower bound. For example, a short
        	// side of 800 gives 200, which is raised to 240 for categories and 250 for thumbnails;
        	// a short side of 1200 gives 300 for both.
        	int categorySize = Math.round(size/4.0f);
        	if(categorySize<240)
        		categorySize = 240;
        	int thumbSize = Math.round(size/4.0f);		
        	if(thumbSize<250)
        		thumbSize = 250;
        	
			thumbnailFolder = folders[3];
        	imageFolder = folders[0]; 
			if(gridMode){
				imageFolder = folders[3];
				layoutCategoryGrid.setColumnWidth(categorySize);
				flipperCategoryGrid.setColumnWidth(categorySize);
			}
			imageGrid.setColumnWidth(thumbSize);
	    }
	}
    
    final boolean isReady()
    {
    	return true;
    }

    
    /**
     * More than 3 flipper children means an earlier call already added category views, so the old
     * flipper child 0 and layout child 1 are removed before new ones go in at the same positions.
     * Only the views for the current gridMode are inflated and the others are set to null.
     * updateGridColumns runs after inflation because it sizes the new grids.
     */
    void setupCategoryViews()
    {
    	LinearLayout layout = (LinearLayout) findViewById(R.id.category_container);
    	
    	if(this.flipper.getChildCount()>3)
    	{
    		flipper.removeViewAt(0);
    		layout.removeViewAt(1);
    	}
    	
    	if(gridMode){
    		flipperCategoryGrid = (GridView)getLayoutInflater().inflate(R.layout.grid_category, null);
    		layoutCategoryGrid = (GridView)getLayoutInflater().inflate(R.layout.grid_category, null);
    		flipperCategoryList = null;
    		layoutCategoryList = null;
    	}
    	else{
    		flipperCategoryList = (ListView)getLayoutInflater().inflate(R.layout.list_category, null);
    		layoutCategoryList = (ListView)getLayoutInflater().inflate(R.layout.list_category, null);
    		flipperCategoryGrid = null;
    		layoutCategoryGrid = null;
    	}
    	
    	updateGridColumns();
    	
    	layout.addView(gridMode ? layoutCategoryGrid : layoutCategoryList, 1);
		flipper.addView(gridMode ? flipperCategoryGrid : flipperCategoryList, 0);
		flipper.setDisplayedChild(0);
    }

    
	/**
	 * Moves by nr and wraps around at both ends. Example: with 5 URLs, index 4 plus 1 becomes 0
	 * and index 0 minus 1 becomes 4. Nothing happens while navigating is set, and an empty list
	 * only shows a toast.
	 */
	void changeImage(final int nr)
	{
		if(imageUrls.length == 0)
			Toast.makeText(this, "No more images. Go to categories!", Toast.LENGTH_LONG).show();
		else if(this.navigating)
		{
			//navigation in progress, don't refresh until it's finished
			return;
		}else{
			imageIndex+=nr;
			if(imageIndex>imageUrls.length-1)
				imageIndex = 0;
			if(imageIndex<0)
				imageIndex = imageUrls.length-1;
			ImageLoadTask task = new ImageLoadTask(this);
			task.execute(imageUrls[imageIndex]);
		}
	}

	void setGridAdapter(final AbsListView view, CategoryAdapter adapter)
	{
		
		if(gridMode)
			((GridView)view).setAdapter(adapter);
		else
			((ListView)view).setAdapter(adapter);
	}
	/**
	 * Bar height is 47 dp in pixels, rounded: density 1.5 gives (int)(70.5 + 0.5) = 71. Showing
	 * acts only when the bar is not already visible, and hiding only when the search box is not
	 * GONE. Both branches hide the keyboard and restart topBarRunnable after 10 ms from the new
	 * offset.
	 */
	void toggleTopBar(final boolean doShow)
	{
		LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
		final float scale = getResources().getDisplayMetrics().density;
		topBarHeight = (int) (47 * scale + 0.5f);
		
		if(doShow && topBar.getVisibility()!=View.VISIBLE)
		{
			topBar.setVisibility(View.VISIBLE);
			
			topBar.startAnimation(fadeInAnimation);
			topBarOffset = -topBarHeight;
			handler.removeCallbacks(topBarRunnable);
			handler.postDelayed(topBarRunnable, 10);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		}
		else if((!doShow) && searchBox.getVisibility()!=View.GONE)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			
			topBar.setVisibility(View.GONE);
			topBarOffset = 0;
			handler.removeCallbacks(topBarRunnable);
			handler.postDelayed(topBarRunnable, 10);
		}
	}
    
	/**
	 * Counts one category view for analytics. The thumbnail screen slides in when it is entered
	 * from a category screen (child below 2) and fades in when returning from the image screen.
	 */
	void showThumbnails(String[] thumbUrls)
	{
		AnalyticsCounter.addCategories(1);
		WallpaperAdapter adapter = new WallpaperAdapter(this, thumbUrls, imageCache);
    	imageGrid.setAdapter(adapter);
    	if(flipper.getDisplayedChild()<2)
    	{
    		flipper.setInAnimation(this.slideInAnimation);
    		flipper.setOutAnimation(fadeOutAnimation);
    	}
    	else
    	{
    		flipper.setInAnimation(fadeInAnimation);
    		flipper.setOutAnimation(slideOutAnimation);
    	}
		
		if(flipper.getDisplayedChild()!=2)
			flipper.setDisplayedChild(2);
	}
	
	/**
	 * The crop screen gets the cached file of the current image as its data, the URL without
	 * resolutionFolder as "original", and a fixed 480x800 target size and aspect.
	 */
	boolean startCrop(Bitmap bitmap) {
		Intent cropIntent = new Intent(getApplicationContext(), CropImage.class);
		
		Bundle bdl = new Bundle();
		String imageName = imageUrls[imageIndex].replace("android/"+resolutionFolder, "android/");
		bdl.putString("original", imageName);
		bdl.putString("cacheDir", cacheDir.getAbsolutePath());
		bdl.putInt("aspectX", 480); 
		bdl.putInt("aspectY", 800);
		bdl.putInt("outputX", 480);
		bdl.putInt("outputY", 800);
		bdl.putBoolean("scale", true);
		bdl.putBoolean("scaleUpIfNeeded", true);
		cropIntent.putExtras(bdl);
        final String cacheKey = cacheKeyFor(imageUrls[imageIndex]);
        File imgFile = new File(cacheDir, cacheKey);
        cropIntent.setData(Uri.fromFile(imgFile));
     
        startActivity(cropIntent);
		return true;
	}
	
    void loadAnimations(){
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.from_right_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.to_right_out);
        noAnimation = AnimationUtils.loadAnimation(this, R.anim.none);
    }
	
	
	/**
	 * Work happens in CategoryLoadTask; show is passed through to it unchanged.
	 */
	void loadCategoriesAsync(final boolean show)
	{
		CategoryLoadTask task = new CategoryLoadTask(this);
		task.execute(show);
	}
	
	/**
	 * Makes up to 5 attempts while nothing has been parsed. Each attempt reads the stream from
	 * openCachedStream and keeps only "url" elements that carry src, tags and count. A count that
	 * is not a number ends that attempt through the generic catch, and entries already added then
	 * stop the retry loop.
	 */
	WallpaperCategory[] parseCategories(final String xmlFile)
	{
		ArrayList super_list = new ArrayList();
		
		int trials = 0;
		while(super_list.isEmpty() && trials!=5)
		{
			trials++;
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				
				InputStream stream;
				stream = openCachedStream(xmlFile);
				if(stream!=null)
				{
					parser.setInput(new InputStreamReader(stream));
					
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						//process category
						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("url")) {
								String url = parser.getAttributeValue(null, "src");
								String tags = parser.getAttributeValue(null, "tags");
								String count = parser.getAttributeValue(null, "count");
								
								if(!(url==null || tags==null || count==null))
									super_list.add(new WallpaperCategory(this, url, tags.split(","), Integer.parseInt(count)));
							}
						}
						eventType = parser.next();
					} 
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch(Exception ex)
			{
				logger.logException(ex);
			}
		}
		
		//add generic categories
		String[] favoritesCategory = {"5.Favorites"};
        // Appended on every call, so the result is never empty and always ends with a
        // "5.Favorites" tag that selectCategory handles specially.
        WallpaperCategory result = new WallpaperCategory(this, "Loading...", favoritesCategory, 0);
		super_list.add(result);

		WallpaperCategory categories[] = new WallpaperCategory[super_list.size()];
		super_list.toArray(categories);
		return categories;
	}
	
	
	
	/**
	 * screen is twice the shorter side and screen2 is the longer side. The loop takes the first
	 * index whose maxWidths and heights both reach them. Example: 480x800 gives 960 and 800, which
	 * stops at index 5, "480x800", and turns gridMode off because 5 < 7.
	 */
	void detectScreenSize()
	{
		try
		{
			Display display = getWindowManager().getDefaultDisplay();
	        final int width = display.getWidth();
	        final int height = display.getHeight();
	        
			
	        final int size = width <= height ? width : height; //smallest dimension
			
	        int screen = size*2;
			int screen2 = width > height ? width : height;
	        //detect match
			
			int i=0;
			while((maxWidths[i]<screen || heights[i]<screen2) && i<maxWidths.length-1)
				i++;

			// Reached only when even the last index is too small, so i is 8 and i-1 is valid. The
			// aspect ratio then decides between the two last entries. Example: 1280x800 gives
			// 1600/1280 = 1.25, against 1200/1024 ≈ 1.17 and 1200/800 = 1.5, so index 8
			// ("600x1024") is kept.
			if((maxWidths[i]<screen || heights[i]<screen2))
			{//pick the best match - width/height ratio
				double ratio1 = maxWidths[i]*1.0/heights[i];
				double ratio2 = screen*1.0/screen2;
				double ratio1Diff = Math.abs(ratio1-ratio2);
				ratio1 = maxWidths[i-1]*1.0/heights[i-1];
				double ratio1Diff2 = Math.abs(ratio1-ratio2);
				if(ratio1Diff>ratio1Diff2)
					i--;
			}
			
			resolutionFolder = resolutionNames[i] + "/";
			if(i<7){
				gridMode = false;
			}
		}
		catch(Exception ex){
			logger.logException(ex);
			// When detection throws, the last and largest resolution folder is used.
			resolutionFolder = resolutionNames[resolutionNames.length-1] + "/";
		}
	}
	
	
	
	
	/**
	 * Connects a new scanner connection; the MediaScanClient built with the file path handles what
	 * happens once it is connected.
	 */
	public void scanMediaFile(String mediaFilePath) {
	        MediaScannerConnection.MediaScannerConnectionClient client = new MediaScanClient(this, mediaFilePath);
	        mediaScanner = new MediaScannerConnection(this, client);
	        mediaScanner.connect();
	}	
	
	
	/**
	 * Does nothing when the categories are already shown. Otherwise it releases the thumbnail
	 * adapter's loader and frees the large bitmap. The image view is switched to the stub before
	 * recycle so it never draws a recycled bitmap.
	 */
	void showCategories()
	{
		if(flipper!=null)
		if(flipper.getDisplayedChild()!=0)
		{
			flipper.setInAnimation(fadeInAnimation);
			flipper.setOutAnimation(slideOutAnimation);
			flipper.setDisplayedChild(0);
			
			if(imageGrid.getAdapter()!=null)
				((WallpaperAdapter)imageGrid.getAdapter()).loader.release();
			
			if(currentBitmap!=null)
			{
				bigImage.setImageResource(R.drawable.stub);
				currentBitmap.recycle();
				currentBitmap = null;
			}
		}
	}
	
	/**
	 * Uses the same animation choice as showThumbnails and lands on the thumbnail screen; an empty
	 * or missing favorites list only adds a toast.
	 */
	void showFavorites()
	{
		if(currentBitmap!=null)
		{
			bigImage.setImageResource(R.drawable.stub);
			currentBitmap.recycle();
			currentBitmap = null;
		}
		
		if(flipper.getDisplayedChild()<2)
    	{
    		flipper.setInAnimation(this.slideInAnimation);
    		flipper.setOutAnimation(fadeOutAnimation);
    	}
    	else
    	{
    		flipper.setInAnimation(fadeInAnimation);
    		flipper.setOutAnimation(slideOutAnimation);
    	}
		
		if(flipper.getDisplayedChild()!=2)
			flipper.setDisplayedChild(2);
		
		if(favorites==null || favorites.size()==0)
		{
			Toast.makeText(this, "No favorites", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Attaches the cached file of the current image, so what is shared is the device-resolution
	 * copy that was downloaded.
	 */
	void shareImage()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		
		String cacheKey = cacheKeyFor(imageUrls[imageIndex]);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(cacheDir, cacheKey)));
		intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n--------------\nI got this cool wallpaper using "+getString(R.string.app_name)+". You can get it from Android Market at https://market.android.com/details?id="+getPackageName()+" \n\n*the attached image size is for the sender's device resolution. If you will give our app a try on your Android phone, you will see that we support most screen sizes.");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Picture from "+getString(R.string.app_name));
		startActivity(Intent.createChooser(intent, "Send this picture using:"));
	}

	void confirmClearCache()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure that you want to use this feature? This will clear the cache, clear local variables and then CLOSE the application so you can start fresh.")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new ClearCacheConfirmListener(this))
		       .setNegativeButton("No", new ClearCacheCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The file count is taken once, and clearCache removes up to 10 files per call. Example: 25
	 * files give calls at i = 0, 10 and 20, three calls in all.
	 */
	void clearCacheInBatches()
	{
		int totalFiles = cacheDir.list().length;
		for(int i = 0; i < totalFiles; i+=10)// each call deletes up to 10 files
		{
			clearCache();
		}
	}
	
	/**
	 * launchCount/20 % 3 cycles every 60 counts: 0–19 asks for a review, 20–39 offers more apps,
	 * and 40–59 shows nothing. This method only reads launchCount.
	 */
	void showRatingPrompt()
	{
		if(this.launchCount/20%3 == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Would you like to give this app a positive review? Thank you!")
			       .setCancelable(false)
			       .setPositiveButton("Review", new ReviewClickListener(this))
			       .setNegativeButton("Not now", new ReviewCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(this.launchCount/20%3 == 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("We also make free games and other cool apps. Give them a try, it means a lot to us!")
			       .setCancelable(false)
			       .setNegativeButton("Not now", new MoreAppsCancelListener(this))
			       .setPositiveButton("Free games", new AdsDialogListener(this));
			
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Uses the market: scheme with this package name.
	 */
	void openMarket()
	{
		final String appPackageName = getPackageName();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	}
	
	void showOutOfSpaceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Out of disk space. Please use (preferences)->(clear cache) or make room where the app folder is located (information available in the preference screen).")
		       .setCancelable(false)
		       .setPositiveButton("Preferences", new OpenAboutListener(this))
		       .setNegativeButton("Close", new OutOfSpaceCloseListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Empty hook that setUpdateState calls whenever the state is not 2; subclasses can override
	 * it.
	 */
	void onSetupComplete()
	{//pentru override
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appName must be set before initStorage and the init*Dir methods build folder names from
		// it. logger is created next, because the following steps log through it.
		appName = getResources().getString(R.string.app_name);
		logger = new ExceptionReporter(this);
		setContentView(R.layout.main);
		
		initStorage(this);
		initCacheDir(this);
		initMyWallpapersDir(this);
		initFavoritesDir(this);
		
		imageCache = new ImageCache(this);
		
		
		// Must run before setupCategoryViews and bindButtons, because the gridMode it sets decides
		// between grid and list views and picks the toggle icon.
		detectScreenSize();
		
        
        imageGrid = (GridView) findViewById(R.id.lista);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        

        bigImage = (RecyclableImageView) findViewById(R.id.big_image);
        
        searchBox = (EditText) findViewById(R.id.searchBox);
        
        
        setupCategoryViews();
         
        
        // toggleTopBar runs here, before loadAnimations has run in this instance, so it uses
        // whatever the static fadeInAnimation holds at that moment.
        flipper.setDisplayedChild(0);
        toggleTopBar(true);
        
        loadAnimations();
        
        bindButtons();
        bindListeners();
        
        // The dialog is created and hidden at once, so later code holds a ready instance.
        loadingDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        loadingDialog.hide();
        downloadDialog = new ProgressDialog(Wallpapers.this);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.onListsReady();
        SharedPreferences prefs = this.getSharedPreferences("Love%20heart Wallpapers", MODE_PRIVATE);
        launchCount = prefs.getInt("contorImagini", 0);
        oldUrl = prefs.getString("oldURL", null);
        
        //load favorites
        favorites = new ArrayList();
        try{
        	favoritesStore = new NameDatabase(this);
        	// On SQLiteException the empty list made just above stays in place.
        	favorites = (ArrayList)favoritesStore.getNames();
        }catch(SQLiteException e){
        	Toast.makeText(this, "Unable to load favorites. Sorry!", Toast.LENGTH_SHORT).show();
        }
        
        
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
    	WallpaperUtils.scheduleWallpaperChange(this);
    	
    	favoritesMode = false;
    	
        ServerProbeTask task = new ServerProbeTask(this);
        // Checks the servers in the background and reports back through setUpdateState, which
        // drives the menu and the retry button.
        task.execute(baseUrls);
		placeholderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.stubz);
    }

    /**
     * The body is empty and super is not called, so saved view state is not restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
    }
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try{
			MenuInflater inflater = getMenuInflater();
	    	
	    	inflater.inflate(R.menu.big_menu, menu);
		} catch(Exception ex){
			logger.logException(ex);
		}
		return true;
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		if(loadingDialog!=null)
			loadingDialog.dismiss();
		if(this.downloadDialog!=null)
			this.downloadDialog.dismiss();
    }

    /**
     * Back is always consumed. On the image screen the bitmap is freed first, and on the category
     * screen an exit dialog appears. Favorites mode jumps from the thumbnail grid straight to
     * child 0, and every other case steps back one child.
     */
    @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			try{
				if(flipper!=null)
				{
					if(flipper.getDisplayedChild()==3 && currentBitmap!=null)
					{
						bigImage.setImageResource(R.drawable.stub);
						currentBitmap.recycle();
						currentBitmap = null;
					}
					if(flipper.getDisplayedChild()==0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						// The cast gives 0 to 8, so the rating message shows when the value is 1,
						// about one time in nine.
						final int msgId = (int)(Math.random()*9);
						String message = "Are you sure you want to exit?\nDon't forget to come back and check tomorrow's daily wallpapers!";
						if(msgId==1)
							message = "Are you sure you want to exit?\nRemember to rate us (5 stars) to keep this app free!";
						builder.setMessage(message)
						       .setCancelable(false)
						       .setPositiveButton("Yes", new DialogExitListener(this))
						       .setNegativeButton("No", new ExitCancelListener(this));
						AlertDialog alert = builder.create();
						alert.show();
					}
					else if(favoritesMode && this.flipper.getDisplayedChild()==2)
					{
						flipper.setInAnimation(fadeInAnimation);
						flipper.setOutAnimation(slideOutAnimation);
						flipper.setDisplayedChild(0);
					}
					else
					{
						flipper.setInAnimation(fadeInAnimation);
						flipper.setOutAnimation(slideOutAnimation);
						flipper.showPrevious();
					}
				}
			} catch(Exception ex){
				logger.logException(ex);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_categories:
				showCategories();
				return true;
			case R.id.menu_favorites:
				if(currentBitmap!=null)
				{
					bigImage.setImageResource(R.drawable.stub);
					currentBitmap.recycle();
					currentBitmap = null;
				}
				favoritesMode = true;
				loadFavorites(true);
				toggleTopBar(false);
				return true;
			case R.id.menu_save:
				// Saves the full-resolution URL of the current image into the My Wallpapers folder
				// through SaveImageTask.
				downloadToFile(myWallpapersDir, imageUrls[imageIndex]);
				return true;
			case R.id.menu_internet_retry:
				ServerProbeTask task = new ServerProbeTask(this);
				task.execute(baseUrls);
				return true;
			case R.id.menu_rate_app:
				openMarket();
				return true;
			case R.id.menu_report:
				 
				// Each field falls back to a placeholder text when its source is missing, so the
				// feedback dialog can open from any screen.
				FeedbackDialog dialog = new FeedbackDialog(this);
				try
				{
					if(imageUrls!=null && imageIndex<imageUrls.length)
					dialog.imageName = imageUrls[imageIndex];
					else
						dialog.imageName = "Image url non-existent";	
					
					if(flipper!=null){
						dialog.screenName = String.valueOf(flipper.getDisplayedChild());
					}
					else
						dialog.screenName = "Screen non-existent";
					
					
					if(currentCategory==null || this.categoryIds==null || categoryIndex>=this.categoryIds.length)
						dialog.categoryName = "category id non-existent";
					else
						dialog.categoryName = this.currentCategory+" -> "+this.categoryIds[categoryIndex];
				}
				catch(Exception ex)
				{
					logger.logException(ex);
				}
				
				dialog.show();
				return true;
			case R.id.menu_prefs:
				Intent aboutScreen = new Intent( getBaseContext(), AboutTimePreference.class);
				startActivity(aboutScreen);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * updateState 0, 1 or 2 sets the base visibility of the menu items. The current screen then
	 * overrides it: save is shown only on the image screen, and categories is hidden on children 0
	 * and 1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		try{
			if(this.updateState == 0)
			{
				menu.findItem(R.id.menu_categories).setVisible(true);
				menu.findItem(R.id.menu_internet_retry).setVisible(false);
				menu.findItem(R.id.menu_rate_app).setVisible(true);
				menu.findItem(R.id.menu_report).setVisible(true);
				
			}
			else if(this.updateState==1)
			{
				menu.findItem(R.id.menu_categories).setVisible(true);
				menu.findItem(R.id.menu_internet_retry).setVisible(true);
				menu.findItem(R.id.menu_rate_app).setVisible(false);
				menu.findItem(R.id.menu_report).setVisible(false);
			}
			else if(this.updateState==2)
			{
				menu.findItem(R.id.menu_categories).setVisible(false);
				menu.findItem(R.id.menu_internet_retry).setVisible(true);
				menu.findItem(R.id.menu_rate_app).setVisible(false);
				menu.findItem(R.id.menu_report).setVisible(false);
			}
			
			if(flipper!=null)
			{
				if(flipper.getDisplayedChild()==3)
					menu.findItem(R.id.menu_save).setVisible(true);
				else if(flipper.getDisplayedChild()==2)
					menu.findItem(R.id.menu_save).setVisible(false);
				else if(flipper.getDisplayedChild()<=1)
				{
					menu.findItem(R.id.menu_categories).setVisible(false);
					menu.findItem(R.id.menu_save).setVisible(false);
				}
			}
			menu.findItem(R.id.menu_prefs).setVisible(true);
		} catch(Exception ex) {
			logger.logException(ex);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The image view gets the stub before the bitmap is recycled. Adapters are notified and the
	 * image cache released so memory is freed while the activity is in the background. launchCount
	 * and a usable baseUrl are persisted, the log is sent, and networkError is cleared.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		paused = true;

		if(this.bigImage!=null){
			bigImage.setImageResource(R.drawable.stub);
		}
		if(currentBitmap!=null && !currentBitmap.equals(placeholderBitmap)){// the shared placeholder is never recycled
			currentBitmap.recycle();
		}
		if(imageGrid!=null){
			BaseAdapter adapter = (BaseAdapter)imageGrid.getAdapter();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(this.layoutCategoryGrid!=null){
			BaseAdapter adapter = (BaseAdapter)layoutCategoryGrid.getAdapter();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(this.layoutCategoryList!=null){
			BaseAdapter adapter = (BaseAdapter)layoutCategoryList.getAdapter();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(flipperCategoryGrid!=null){
			BaseAdapter adapter = (BaseAdapter)flipperCategoryGrid.getAdapter();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(flipperCategoryList!=null){
			BaseAdapter adapter = (BaseAdapter)flipperCategoryList.getAdapter();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		if(imageCache!=null)
			imageCache.release();
		System.gc();
		

    	try{
    		SharedPreferences settings = this.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = null;
    		if(settings!=null)
    			editor = settings.edit();
    		if(editor!=null)
    		{
    			editor.putInt("contorImagini", launchCount);
    			if(baseUrl!=null && !baseUrl.equals("none"))
    				editor.putString("oldURL", baseUrl);
    			editor.commit();
    		}
    		logger.sendLog();
    	} catch(Exception ex){
    		logger.logException(ex);
    	}
    	networkError = false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(paused)// refresh only the visible screen after a pause
		{
			paused = false;
			if(flipper.getDisplayedChild() == 3)
			{
				if(this.imageUrls!=null)
				{
					ImageLoadTask task = new ImageLoadTask(this);
					task.execute(imageUrls[imageIndex]);
				}
			}
			else if(flipper.getDisplayedChild()==2)
			{
				BaseAdapter adapter = ((BaseAdapter)imageGrid.getAdapter());
				if(adapter!=null)
					adapter.notifyDataSetInvalidated();
			}
			else if(flipper.getDisplayedChild()==1)
			{
				// setupCategoryViews leaves exactly one of the list and grid references non-null,
				// so the null check picks the view matching gridMode.
				BaseAdapter adapter;
				if(this.layoutCategoryList!=null)
					adapter = ((BaseAdapter)layoutCategoryList.getAdapter());
				else
					adapter = ((BaseAdapter)layoutCategoryGrid.getAdapter());
				if(adapter!=null)
					adapter.notifyDataSetInvalidated();
				
				
			}
			else if(flipper.getDisplayedChild()==0)
			{
				BaseAdapter adapter;
				if(this.flipperCategoryList!=null)
					adapter = ((BaseAdapter)flipperCategoryList.getAdapter());
				else
					adapter = ((BaseAdapter)flipperCategoryGrid.getAdapter());
				if(adapter!=null)
					adapter.notifyDataSetInvalidated();
			}
		}
	}
	@Override
	  protected void onSaveInstanceState(Bundle cur_state) {
		super.onSaveInstanceState(cur_state);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsCounter.loadAndReport(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsCounter.saveToPreferences(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

    /**
     * Favorites mode loads them in FavoritesLoadTask, passing display on; otherwise the screen is
     * only shown when display is true.
     */
    void loadFavorites(boolean display)
    {	
		if(favoritesMode){
			FavoritesLoadTask task = new FavoritesLoadTask(this);
			task.execute(display);
		}
		else if(display)
			showFavorites();
    }
	
	/**
	 * Uses the same up-to-5-attempts loop as parseCategories and collects the src attribute of
	 * every "url" element, even when that attribute is absent. It returns an empty array when
	 * every attempt fails.
	 */
	String[] parseImageUrls(final String xmlFile)
	{
		ArrayList<String> imageList = new ArrayList<String>();
		InputStream stream;
		
		int trials = 0;
		while(imageList.isEmpty() && trials!=5)
		{
			trials++;
			try 
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				
				stream = openCachedStream(xmlFile);
				if(stream!=null)
				{
					parser.setInput(new InputStreamReader(stream));
					
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							if (parser.getName().equals("url"))
								imageList.add(parser.getAttributeValue(null, "src"));
						}
						eventType = parser.next();
					} 
					stream.close();
				}
			} catch (FileNotFoundException e) {// network error
				e.printStackTrace();
				networkError = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch(Exception e)
			{
				logger.logException(e);
			}
		}
		
		String[] imageUrls = new String[imageList.size()];
		imageList.toArray(imageUrls);
		return imageUrls;
	}

	void bindButtons()
	{
	   Button button = (Button)this.findViewById(R.id.set_button);
	   button.setOnClickListener(new SetWallpaperClickListener(this));
	   
	   button = (Button)this.findViewById(R.id.next_image);
	   button.setOnClickListener(new NextImageClickListener(this));
	   button = (Button)this.findViewById(R.id.prev_image);
	   button.setOnClickListener(new PreviousImageClickListener(this));
	   
	   button = (Button)this.findViewById(R.id.main_to_category_button);
	   button.setOnClickListener(new CategoriesClickListener(this));
	   button = (Button)this.findViewById(R.id.internet_retry_btn);
	   button.setOnClickListener(new RetryClickListener(this));
	   
	   button = (Button)this.findViewById(R.id.save_button);
	   button.setOnClickListener(new SaveOriginalClickListener(this));
	   
	   RecyclableImageView imgButton = (RecyclableImageView)this.findViewById(R.id.share_this_image);
	   imgButton.setOnClickListener(new ShareClickListener(this));

	   CheckBox check = (CheckBox)this.findViewById(R.id.image_is_favorite);
	   check.setOnClickListener(new FavoriteCheckListener(this));
	   this.retryButton = (Button)this.findViewById(R.id.big_image_retry);
	   
	   this.retryButton.setOnClickListener(new LoadWallpaperClickListener(this));
	   ImageButton imageButton = (ImageButton)this.findViewById(R.id.more);
	   imageButton.setOnClickListener(new OptionsMenuClickListener(this));
	   
	   imageButton = (ImageButton)this.findViewById(R.id.grid_list_switch);
	   // The icon shows the mode a tap would switch to, so it depends on gridMode having been set
	   // by detectScreenSize.
	   imageButton.setImageResource(gridMode ? R.drawable.ic_menu_database : R.drawable.ic_menu_largetiles);
	   imageButton.setOnClickListener(new ToggleGridClickListener(this));
	   
	   imageButton = (ImageButton)this.findViewById(R.id.more_apps);
	   
	   imageButton.setOnClickListener(new AdsClickListener(this));
	}
	
	/**
	 * State 2 shows the retry button and hides the top bar. Any other state hides the button and
	 * calls onSetupComplete.
	 */
	void setUpdateState(final int state)
	{
		this.updateState = state;
		
		
		Button button = (Button)this.findViewById(R.id.internet_retry_btn);
		if(updateState == 2)
		{
			button.setVisibility(View.VISIBLE);
			this.toggleTopBar(false);
		}
		else{
			this.onSetupComplete();
			button.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The title shows the URL-decoded option. "5.Favorites" stays local and switches to favorites
	 * mode, and every other option is loaded by CategorySelectTask.
	 */
	void selectCategory(String option)
	{
		TextView tvCategoryTitle = (TextView) findViewById(R.id.main_category_title);
		tvCategoryTitle.setText(URLDecoder.decode(option));
		
		if(option.equals("5.Favorites"))
		{
			this.currentCategory = "5.Favorites";
			favoritesMode = true;
			this.loadFavorites(true);
			this.toggleTopBar(false);
		}
		else
			new CategorySelectTask(this).execute(option);
	}
	
	/**
	 * Only switches while child 0 is shown. The new views come without listeners, so bindListeners
	 * runs again and categories reload without being shown. The displayed child is then restored.
	 * The keyboard is hidden whenever the requested mode differs, even when no switch happens.
	 */
	void setGridMode(boolean grid)
	{
		if(Wallpapers.gridMode!=grid)
		{
			if(flipper.getDisplayedChild()==0)
			{
				Wallpapers.gridMode = grid;
				
				flipper.setInAnimation(fadeInAnimation);
				flipper.setOutAnimation(this.fadeOutAnimation);
				int child = flipper.getDisplayedChild();
				
				setupCategoryViews();
				bindListeners();
				loadCategoriesAsync(false);
				
									
				flipper.setInAnimation(fadeInAnimation);
				flipper.setOutAnimation(this.fadeOutAnimation);
				flipper.setDisplayedChild(child);
				
				ImageButton imageButton = (ImageButton)this.findViewById(R.id.grid_list_switch);
				imageButton.setImageResource(gridMode ? R.drawable.ic_menu_database : R.drawable.ic_menu_largetiles);
			}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);  
		}
	}

	/**
	 * The flipper's category view gets the top-bar scroll listener and CategoryClickListener; the
	 * layout's category view gets a touch listener and SubcategoryClickListener. Only non-null
	 * views are wired, because one of each pair is null for the current gridMode.
	 */
	void bindListeners()
	{
		//listeners
		TopBarScrollListener scrollListener = new TopBarScrollListener(this);
		if(this.flipperCategoryGrid!=null)
			this.flipperCategoryGrid.setOnScrollListener(scrollListener);
		
		if(this.flipperCategoryList!=null)
			this.flipperCategoryList.setOnScrollListener(scrollListener);
		if(this.layoutCategoryGrid!=null)
			this.layoutCategoryGrid.setOnTouchListener(new GridTouchHideListener(this));
		if(this.layoutCategoryList!=null)
			this.layoutCategoryList.setOnTouchListener(new ListTouchHideListener(this));
		
		this.searchBox.setOnEditorActionListener(new SearchActionListener(this));
		searchBox.setOnFocusChangeListener(new SearchFocusListener(this));
		searchBox.addTextChangedListener(new SearchTextWatcher(this));

		CategoryClickListener openListener = new CategoryClickListener(this);
		if(flipperCategoryGrid!=null)
			this.flipperCategoryGrid.setOnItemClickListener(openListener);
		if(flipperCategoryList!=null)
			this.flipperCategoryList.setOnItemClickListener(openListener);
		
		SubcategoryClickListener selectListener = new SubcategoryClickListener(this);
		if(this.layoutCategoryGrid!=null)
			this.layoutCategoryGrid.setOnItemClickListener(selectListener);
		if(this.layoutCategoryList!=null)
			this.layoutCategoryList.setOnItemClickListener(selectListener);
		
	  	this.imageGrid.setOnItemClickListener(new ImageClickListener(this));
	  	this.imageGrid.setOnScrollListener(new PageScrollListener(this));
	}


	/**
	 * For today's wallpapers the id counts down from the list length. Example: with 7 ids, index 0
	 * gives "today-7" and index 6 gives "today-1". Each parsed name then becomes a thumbnail URL
	 * (baseUrl + thumbnailFolder + name) and a full URL (baseUrl + resolutionFolder + name),
	 * replacing imageUrls.
	 */
	String[] loadImageUrls(String category)
	{
		String catId = category;
		if(currentCategory.equals("1.Today's%20wallpapers"))
    	{
    		catId = "today-"+(categoryIds.length - categoryIndex);
    	}
		
		imageUrls = parseImageUrls(new StringBuilder(baseUrl).append("index.php?cat=").append(catId).toString());
		
		this.thumbUrls = new String[imageUrls.length];
		int i = 0, length = imageUrls.length;
		StringBuilder build = new StringBuilder(1000);
		while(i<length)
		{
			build.setLength(0);
			thumbUrls[i] = build.append(baseUrl).append(thumbnailFolder).append(imageUrls[i]).toString();
			build.setLength(0);
			imageUrls[i] = build.append(baseUrl).append(resolutionFolder).append(imageUrls[i]).toString();
			i++;
		}
		return thumbUrls;
	}

	@Override
	public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
	    // On screens larger than the large size class, the size is briefly reported as large while
	    // super opens the menu, then the original value is put back.
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else {
            super.openOptionsMenu();
	    }
	}	

    /**
     * Empty hook that onCreate calls after the dialogs are set up; subclasses fill in their lists
     * here.
     */
    void onListsReady()
    {//overriden for filling up lists
    }

}
