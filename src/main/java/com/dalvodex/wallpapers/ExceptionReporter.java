/*
 * Collects stack traces as numbered text entries in one growing log and posts that log to
 * Wallpapers.baseUrl as a form field. The log and its count persist in the "Love%20heart
 * Wallpapers" preferences under "exceptions" and "exceptionsCount"; the constructor reloads them,
 * and sendLog clears them after a reply or stores them for a later try. New entries live only in
 * memory until sendLog runs.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ExceptionReporter {
	
    private Context context;
    private StringBuilder log;
    private int entryCount;
    
    ExceptionReporter(Context context) {
        this.context = context;
        log = new StringBuilder();
        SharedPreferences prefs = context.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE);
        entryCount = prefs.getInt("exceptionsCount", 0);
        log.append(prefs.getString("exceptions", ""));
        // The package and version header is added only when no entries were stored, so it opens a
        // fresh log once.
        if (entryCount == 0) {
            log.append("##Aplicatie: ");
            log.append(getClass().getPackage().getName());
            log.append("\n##Versiune: ");
            try {
                log.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                log.append("(" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")\n");
            } catch (Exception e) {
                // A lookup failure is only logged; the header then ends after "##Versiune: " with
                // no version.
                Log.e("Snatcher", e.getMessage());
            }
        }
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    private void saveLog() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE).edit();
        editor.putString("exceptions", this.log.toString());
        editor.putInt("exceptionsCount", this.entryCount);
        editor.commit();
    }

    private void clearLog() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE).edit();
        editor.remove("exceptions");
        editor.remove("exceptionsCount");
        editor.commit();
        this.entryCount = 0;
        this.log = new StringBuilder();
    }
    
    public void sendLog() {
        try {
            if (this.entryCount > 0) {
                // Both the key "exception-text" and the whole log are UTF-8 URL-encoded into a
                // single form pair.
                String data = URLEncoder.encode("exception-text", "UTF-8") + "=" + URLEncoder.encode(this.log.toString(), "UTF-8");
                URLConnection conn = new URL(Wallpapers.baseUrl).openConnection();
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Any readable reply counts as delivered: ready() true wipes the stored and
                // in-memory log, otherwise the log is kept in preferences for the next send.
                if (rd.ready()) {
                    clearLog();
                } else {
                    saveLog();
                }
                wr.close();
                rd.close();
            }
        } catch (Exception e) {
            // Network or encoding failures also persist the log, so entries collected so far are
            // kept.
            saveLog();
            Log.e("Snatcher", e.toString());
        }
    }

    public void logException(Exception exception) {
        addLogEntry(stackTraceToString(exception));
    }
    
    /**
     * Entries are numbered from the current count, so a fresh log gives "#Log entry 0:", then
     * "#Log entry 1:", and so on.
     */
    public void addLogEntry(String text) {
        this.log.append("#Log entry ");
        this.log.append(this.entryCount);
        this.log.append(":\n");
        this.log.append(text);
        this.entryCount++;
    }
    
    /**
     * Unlike clearLog, leaves the stored preferences untouched.
     */
    public void reset() {
        this.entryCount = 0;
        this.log = new StringBuilder();
    }

}
