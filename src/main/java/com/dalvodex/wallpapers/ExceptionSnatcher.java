/*
 * Collects text log entries and exception stack traces in memory, and on flush posts the whole
 * backlog as one form-encoded field to a remote URL. At construction it restores any unsent
 * backlog and entry counter from private shared preferences. If the reply stream reports ready,
 * the stored entries are removed and the counter reset. Otherwise, or on any exception, backlog
 * and counter are written back to preferences for a later try.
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
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ExceptionSnatcher {
	private Context context;
	private StringBuilder log;
	/**
	 * Next entry number; it is persisted beside the text so numbering continues across restarts.
	 */
	private Integer count;
	static final boolean LOG=true;

	ExceptionSnatcher(Context cont) {
		this.context = cont;
		log = new StringBuilder();
		SharedPreferences settings = context.getSharedPreferences(
				"Justin%20Bieber Wallpapers", Context.MODE_PRIVATE);
		count = settings.getInt("exceptionsCount", 0);
		log.append(settings.getString("exceptions", ""));
		
		// The package and version header is written only when no earlier entries were restored, so
		// it appears once per backlog.
		if (count == 0) {
			log.append("##Aplicatie: ");
			log.append(this.getClass().getPackage().getName());
			log.append("\n##Versiune: ");
			try {
			log.append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			log.append("(" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")\n");
			} catch (Exception e) {Log.e("Snatcher",e.getMessage()); }
		}
	}

	/**
	 * Appends a numbered header and the text with no trailing separator, then bumps the counter;
	 * after restoring a count of 3, this writes "#Log entry 3:" and leaves count at 4.
	 */
	public void log(String whatToLog) {
		log.append("#Log entry ");
		log.append(count);
		log.append(":\n");
		log.append(whatToLog);

		if(LOG)
		Log.i("Snatcher",
					new StringBuilder(count.toString())
							.append("-th entry:\n ").append(whatToLog)
							.toString());
		count++;
	}

	public void log(Exception whatToLog) {
		log(getStackTrace(whatToLog));
	}

	/**
	 * PrintWriter routes printStackTrace into the StringWriter, so the returned string holds the
	 * full trace, including any causes.
	 */
	public static String getStackTrace(final Throwable throwable) {
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);

		return writer.toString();
	}

	private void save() {
		SharedPreferences settings = context.getSharedPreferences(
				"Justin%20Bieber Wallpapers", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("exceptions", log.toString());
		editor.putInt("exceptionsCount", count);
		editor.commit();
	}

	private void clearSave() {
		SharedPreferences settings = context.getSharedPreferences(
				"Justin%20Bieber Wallpapers", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.remove("exceptions");
		editor.remove("exceptionsCount");
		editor.commit();

		count = 0;
		log=new StringBuilder();
	}

	public void flush() {
		// With a count of zero nothing is sent and preferences are not touched.
		int intValue = count;
		try {
			// Construct data
			if (intValue > 0) {
				String data = URLEncoder.encode("exception-text",
						"UTF-8")
						+ "="
						+ URLEncoder.encode(log.toString(),
								"UTF-8");

				// Send data
				URL url = new URL(Wallpapers.baseUrl);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the response
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				// A ready reader counts as a successful send and wipes both memory and storage; a
				// reader that is not ready keeps the backlog by saving it.
				if (rd.ready()) {
					// SendSucceeded
					clearSave();
					
				} else {
					save();
				}

				wr.close();
				rd.close();

			}
		} catch (Exception ex) {
			save();
			Log.e("Snatcher", ex.toString());
		}
	}

	/**
	 * Resets only the in-memory state; stored preferences stay until the next save or clearSave.
	 */
	public void clear() {
		count = 0;
		log=new StringBuilder();
	}
}
