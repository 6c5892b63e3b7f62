/*
 * Activity base that relays its create, start, stop and destroy callbacks to registered lifecycle
 * listeners, each call made after the platform's own handling. Listeners are notified in
 * registration order. A listener is added at most once, and removing one that is not present does
 * nothing.
 */
package com.dalvodex.wallpapers.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> lifecycleListeners = new ArrayList<>();

    public void addLifecycleListener(final LifeCycleListener listener) {
        // contains compares with equals, so registering the same listener twice still gives one
        // notification per event.
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifeCycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifeCycleListener l : lifecycleListeners) {
            l.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener l : lifecycleListeners) {
            l.onActivityDestroy(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener l : lifecycleListeners) {
            l.onActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener l : lifecycleListeners) {
            l.onActivityStop(this);
        }
    }
}
