/*
 * Text watcher that runs a SearchTask for each new non-empty query, cancelling the previous search
 * first and switching the flipper to its second child when another child is shown.
 */
package com.dalvodex.wallpapers;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    SearchTask searchTask;
    final Wallpapers activity;
    String lastQuery;

    SearchTextWatcher(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text and a repeat of the last query start nothing.
        if (s.length() != 0 && (lastQuery == null
                || !lastQuery.equals(s.toString()))) {
            lastQuery = s.toString();
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchTask = new SearchTask(activity);
            searchTask.execute(lastQuery);
            if (activity.flipper.getDisplayedChild() != 1) {
                activity.flipper.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
