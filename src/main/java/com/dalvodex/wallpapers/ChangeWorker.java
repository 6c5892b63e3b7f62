/*
 * Runnable body for WallpaperChangeService: it marks progressStep 1, runs changeWallpaper, then
 * sets progressStep to 100 and stops the service even if the change threw.
 */
package com.dalvodex.wallpapers;

class ChangeWorker implements Runnable {

    final WallpaperChangeService service;

    ChangeWorker(WallpaperChangeService wallpaperChangeService) {
        this.service = wallpaperChangeService;
    }

    @Override
    public void run() {
        service.progressStep = 1;
        try {
            service.changeWallpaper();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            service.progressStep = 100;
            service.stopSelf();
        }
    }

}
