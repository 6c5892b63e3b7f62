/*
 * Posted by a progress task when its work ends. It unregisters that task from lifecycle events and
 * dismisses the dialog if it still has a window.
 */
package com.dalvodex.wallpapers.crop;

class DismissProgressRunnable implements Runnable {
    final ProgressTaskRunnable parent;

    DismissProgressRunnable(final ProgressTaskRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.removeLifecycleListener(parent);
        if (parent.progressDialog.getWindow() != null) {
            parent.progressDialog.dismiss();
        }
    }
}
