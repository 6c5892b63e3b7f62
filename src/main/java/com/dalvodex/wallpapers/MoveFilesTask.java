/*
 * Moves the app's folders under a new base folder in the background and, on success, saves and
 * applies that folder. moveFiles moves each source directory to its destination, publishes 1 to
 * switch the dialog to its deleting message, removes the old folder and reports success.
 * finishMove closes the dialog and either shows a failure toast or calls saveBaseFolder, which
 * stores the path and rebuilds the cache, my-wallpapers and favorites directories.
 */
package com.dalvodex.wallpapers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class MoveFilesTask extends AsyncTask<File, Integer, Boolean> {
    String baseFolder;
    final ProgressDialog progressDialog;
    final AboutTimePreference preference;
    public MoveFilesTask(AboutTimePreference aboutTimePreference, String baseFolder) 
    {
        this.preference = aboutTimePreference;
        this.baseFolder = baseFolder;
        // ProgressDialog.show puts the dialog on screen already at construction; onPreExecute
        // shows it again with the same message.
        this.progressDialog = ProgressDialog.show(aboutTimePreference, "Moving files", "Moving files");
    }
    // pairs of source/destination files; the last entry is the old folder to delete
    protected Boolean moveFiles(File... srcDestFilePairs) 
    {
        int i = 0;
        while (true)
        {
            try 
            {
                // Example with five entries: i=0 moves entry 0 to 1, i=2 moves 2 to 3, then i=4
                // reaches length-1 and entry 4 is deleted. A source that does not exist is
                // skipped.
                if (i >= srcDestFilePairs.length - 1) 
                {
                    publishProgress(1);
                    if (srcDestFilePairs[srcDestFilePairs.length - 1] != null && srcDestFilePairs[srcDestFilePairs.length - 1].exists()) 
                    {
                        FileUtils.deleteDirectory(srcDestFilePairs[srcDestFilePairs.length - 1]);
                    }
                    return true;
                } 
                else 
                {
                    if (srcDestFilePairs[i].exists()) 
                    {
                        FileUtils.moveDirectory(srcDestFilePairs[i], srcDestFilePairs[i + 1]);
                    }
                    i += 2;
                }
            } 
            catch (IOException e) 
            {
                // Any IOException ends the task with false; pairs already moved stay at their
                // destination and the old folder is not deleted.
                e.printStackTrace();
                return false;
            }
        }
    }
    protected void finishMove(Boolean result) 
    {
        super.onPostExecute(result);
        if (this.progressDialog != null && this.progressDialog.getWindow() != null) 
        {
            this.progressDialog.hide();
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
        // On failure the base folder is not saved, so the previous setting stays in use.
        if (!result.booleanValue()) 
        {
            Toast.makeText(this.preference, "Operation failed. Try different location.", Toast.LENGTH_SHORT).show();
        } 
        else 
        {
            saveBaseFolder(this.baseFolder);
        }
    }
    void saveBaseFolder(String folder) 
    {
        SharedPreferences prefs = this.preference.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        if (prefs != null) 
        {
            editor = prefs.edit();
        }
        if (editor != null) 
        {
            editor.putString("baseFolder", folder);
            // commit writes synchronously before the static folder and directory paths change.
            editor.commit();
        }
        // The static field is set before the three init calls and before the summary is formatted
        // with the app name and new folder.
        Wallpapers.baseFolder = folder;
        Wallpapers.initCacheDir(this.preference);
        Wallpapers.initMyWallpapersDir(this.preference);
        Wallpapers.initFavoritesDir(this.preference);
        this.preference.folderPreference.setSummary(String.format(this.preference.getResources().getString(R.string.preference_wallpaper_folder), Wallpapers.appName, folder));
    }
    protected void updateMoveProgress(Integer... values) 
    {
        super.onProgressUpdate(values);
        // Only value 1 is ever published, by moveFiles just before the delete step.
        if (values[0].intValue() == 1) 
        {
            this.progressDialog.setMessage("Deleting old files");
        }
    }
    @Override
    protected Boolean doInBackground(File... params) { return moveFiles(params); }
    @Override
    protected void onPostExecute(Boolean result) { finishMove(result); }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setMessage("Moving files");
        this.progressDialog.show();
    }
    @Override
    protected void onProgressUpdate(Integer... values) { updateMoveProgress(values); }
}
