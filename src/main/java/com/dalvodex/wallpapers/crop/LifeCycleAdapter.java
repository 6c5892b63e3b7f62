package com.dalvodex.wallpapers.crop;

/**
 * Does nothing on each callback, so a listener overrides only what it needs.
 */
class LifeCycleAdapter implements LifeCycleListener {
    @Override
    public void onActivityCreated(MonitoredActivity activity) {
    }

    @Override
    public void onActivityDestroy(MonitoredActivity activity) {
    }

    @Override
    public void onActivityStart(MonitoredActivity activity) {
    }

    @Override
    public void onActivityStop(MonitoredActivity activity) {
    }
}
