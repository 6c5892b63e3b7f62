/*
 * Drives the folder chooser activity under Robolectric over a temporary tree. It checks which
 * entries are listed, steps into a folder and back up by clicking list rows, then picks a folder
 * with the view beside the list and checks the result code and path. A second instance built from
 * the same intent checks that pressing Back cancels.
 */
package com.dalvodex.wallpapers.folderchoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void fileDialogGoesIntoFoldersAndUpAndReturnsTheChoice() throws Exception {
        File root = temp.newFolder("root");
        new File(root, "pictures/holiday").mkdirs();
        new File(root, "notes.ptrlf").createNewFile();
        new File(root, "other.txt").createNewFile();
        Intent start = new Intent().putExtra("START_PATH", root.getPath()).putExtra("CAN_SELECT_DIR", true)
                .putExtra("FORMAT_FILTER", new String[] {"ptrlf"});
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, start).setup().get();
        // The list holds the parent link, then the folder, then only the .ptrlf file, so
        // FORMAT_FILTER drops other.txt, and this assertion also fixes that order.
        assertEquals(java.util.Arrays.asList("../", "pictures/", "notes.ptrlf"), dialog.entries);
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(new File(root, "pictures"), dialog.currentDir);
        // Row 0 is the ../ entry, which takes currentDir back up to root.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(root, dialog.currentDir);
        // Enters pictures/ again, then clicks child 1 of the list's parent, which this test uses
        // as the select control; with CAN_SELECT_DIR set, the current folder, pictures, is
        // returned.
        dialog.getListView().performItemClick(null, 1, 1);
        ((android.view.ViewGroup) dialog.getListView().getParent()).getChildAt(1).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(new File(root, "pictures").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));

        // A fresh activity closed with Back before any choice is made.
        FileDialog cancelled = Robolectric.buildActivity(FileDialog.class, start).setup().get();
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
