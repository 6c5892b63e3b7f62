/*
 * Filename filter that accepts only names ending in lowercase ".jpg", since endsWith compares
 * case-sensitively.
 */
package com.dalvodex.wallpapers;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilenameFilter implements FilenameFilter {

    final WallpaperChangeService service;

    JpgFilenameFilter(WallpaperChangeService wallpaperChangeService) {
        service = wallpaperChangeService;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".jpg");
    }
}
