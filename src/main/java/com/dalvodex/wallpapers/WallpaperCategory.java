/*
 * Answers search lookups against a category's entries: containsExact needs an equal entry,
 * containsIgnoreCase a lowercased entry containing the query.
 */
package com.dalvodex.wallpapers;

/**
 * Named list of entries plus its image count.
 */
class WallpaperCategory {
	String name;
    String[] entries;
    int count;

    final Wallpapers activity;

    WallpaperCategory(Wallpapers wallpapers, String name, String[] entries, int count) {
        activity = wallpapers;
        this.name = name;
        this.entries = entries;
        this.count = count;
    }

    public boolean containsExact(String query) {
        boolean found = false;
        for (String entry : entries) {
            if (entry.equals(query)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Only the entries are lowercased, so a query with capitals never matches and callers must
     * lowercase it; an empty entries array gives false.
     */
    public boolean containsIgnoreCase(String query) {
        boolean found = false;
        for (String entry : entries) {
            if (entry.toLowerCase().contains(query)) {
                found = true;
                break;
            }
        }
        return found;
    }

}
