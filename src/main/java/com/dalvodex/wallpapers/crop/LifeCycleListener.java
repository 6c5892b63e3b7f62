package com.dalvodex.wallpapers.crop;

/**
 * Told by a MonitoredActivity of its create, destroy, start and stop.
 */
interface LifeCycleListener {
    void onActivityCreated(MonitoredActivity activity);

    void onActivityDestroy(MonitoredActivity activity);

    void onActivityStart(MonitoredActivity activity);

    void onActivityStop(MonitoredActivity activity);
}
