/*
 * Keeps seven usage counters in static fields shared across the process; the add methods raise
 * them and two flush methods move them out in batches. saveToPreferences writes the current counts
 * to the private AnalyticsCache preferences file and zeroes them. loadAndReport adds the stored
 * values back in, sets the totals as custom dimensions 1 to 7 on the EasyTracker and zeroes the
 * fields again. Only the flush methods need a Context.
 */
package com.dalvodex.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;

public class AnalyticsCounter {
    /**
     * Each count is held only in memory until one of the two flush methods resets all seven to 0.
     */
    private static int categoriesCount = 0;
    private static int viewedCount = 0;
    private static int set1Count = 0;
    private static int set2Count = 0;
    private static int savedCount = 0;
    private static int favoriteCount = 0;
    private static int sharedCount = 0;

    
    public static void addCategories(int count) {
        categoriesCount += count;
    }

    public static void loadAndReport(Context context) {
        // load cached analytics from preferences
        SharedPreferences preferences = context.getSharedPreferences(
                "AnalyticsCache", Context.MODE_PRIVATE);
        categoriesCount += preferences.getInt("categories", 0);
        viewedCount += preferences.getInt("pViewed", 0);
        set1Count += preferences.getInt("pSet1", 0);
        set2Count += preferences.getInt("pSet2", 0);
        savedCount += preferences.getInt("pSaved", 0);
        favoriteCount += preferences.getInt("pFav", 0);
        sharedCount += preferences.getInt("pShared", 0);
        
        // Dimension indexes follow field order: 1 categories, 2 viewed, 3 set1, 4 set2, 5 saved, 6
        // favorite, 7 shared. Example: 3 stored categories plus 2 added since start sets dimension
        // 1 to the string "5".
        EasyTracker.getInstance(context).set(Fields.customDimension(1), Integer.toString(categoriesCount));
        EasyTracker.getInstance(context).set(Fields.customDimension(2), Integer.toString(viewedCount));
        EasyTracker.getInstance(context).set(Fields.customDimension(3), Integer.toString(set1Count));
        EasyTracker.getInstance(context).set(Fields.customDimension(4), Integer.toString(set2Count));
        EasyTracker.getInstance(context).set(Fields.customDimension(5), Integer.toString(savedCount));
        EasyTracker.getInstance(context).set(Fields.customDimension(6), Integer.toString(favoriteCount));
        EasyTracker.getInstance(context).set(Fields.customDimension(7), Integer.toString(sharedCount));
        
        // Only the in-memory counts are cleared; the preferences file keeps its stored values.
        categoriesCount = 0;
        viewedCount = 0;
        set1Count = 0;
        set2Count = 0;
        savedCount = 0;
        favoriteCount = 0;
        sharedCount = 0;
    }

    public static void addViewed(int count) {
        viewedCount += count;
    }

    public static void saveToPreferences(Context context) {
        // save analytics to preferences
        SharedPreferences preferences = context.getSharedPreferences(
                "AnalyticsCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // putInt replaces each stored value with the current in-memory count rather than adding to
        // it, so a count of 0 here overwrites whatever was stored under that key.
        editor.putInt("categories", categoriesCount);
        editor.putInt("pViewed", viewedCount);
        editor.putInt("pSet1", set1Count);
        editor.putInt("pSet2", set2Count);
        editor.putInt("pSaved", savedCount);
        editor.putInt("pFav", favoriteCount);
        editor.putInt("pShared", sharedCount);
        // commit writes synchronously, so the values are on disk before the fields are reset
        // below.
        editor.commit();
        categoriesCount = 0;
        viewedCount = 0;
        set1Count = 0;
        set2Count = 0;
        savedCount = 0;
        favoriteCount = 0;
        sharedCount = 0;
    }

    public static void addSet1(int count) {
        set1Count += count;
    }

    public static void addSet2(int count) {
        set2Count += count;
    }

    public static void addSaved(int count) {
        savedCount += count;
    }

    public static void addFavorite(int count) {
        favoriteCount += count;
    }

    public static void addShared(int count) {
        sharedCount += count;
    }
}
