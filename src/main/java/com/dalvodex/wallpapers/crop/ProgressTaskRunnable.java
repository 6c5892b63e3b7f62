/*
 * Ties a progress dialog to a task and to the activity's lifecycle. run executes the task on the
 * calling thread and then posts the dismissal to the handler, even if the task throws. While
 * registered, stopping the activity hides the dialog and starting it shows the dialog again.
 * Destroying the activity dismisses the dialog at once.
 */
package com.dalvodex.wallpapers.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Shows progress dialog until task is completed.
 */
class ProgressTaskRunnable extends LifeCycleAdapter implements Runnable {

    final MonitoredActivity activity;
    final ProgressDialog progressDialog;
    private final Handler handler;
    private final Runnable task;
    private final Runnable dismissRunnable;

    public ProgressTaskRunnable(final MonitoredActivity activity, final Runnable task, final ProgressDialog dialog,
                                final Handler handler) {
        // Created before the other fields are set; it reads them only later, when it runs.
        this.dismissRunnable = new DismissProgressRunnable(this);
        this.activity = activity;
        this.progressDialog = dialog;
        this.task = task;
        this.activity.addLifecycleListener(this);
        this.handler = handler;
    }

    @Override
    public void onActivityDestroy(MonitoredActivity activity) {
        dismissRunnable.run();
        // Drops a dismissal that is still queued, so it does not run again after the activity is
        // gone.
        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void onActivityStop(MonitoredActivity activity) {
        progressDialog.hide();
    }

    @Override
    public void onActivityStart(MonitoredActivity activity) {
        progressDialog.show();
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // The finally block posts the dismissal even when the task throws.
            handler.post(dismissRunnable);
        }
    }
}
