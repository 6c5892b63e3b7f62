/*
 * Background task that fetches the interstitial list once and then picks an app to promote. On
 * every so-many constructions it chooses a not-installed app at random by weight and opens
 * AdsPromote in interstitial mode for it. The list, counter and limit are static fields of
 * AdsPromote, so they persist across tasks. The static running flag is set on construction and
 * cleared only in showInterstitial.
 */
package com.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadInterstitials extends AsyncTask<Void, Void, String> {

	private Context context;

	private static boolean running = false;

	/**
	 * Each construction counts toward the limit, even when this task cancels itself because
	 * another task is still running.
	 */
	public LoadInterstitials(Context context) {
		// cancel this task if another instance is still running
		if ( LoadInterstitials.running ) {
			cancel( true );
		}
		LoadInterstitials.running = true;

		this.context = context;
		AdsPromote.interstitialCounter++;
		 

	}

	@Override
	protected String doInBackground(Void... params) {
		return pickInterstitial(params);
	}

	protected String pickInterstitial(Void... params) {
		// The list is fetched only while it is null. A successful parse is reused by later tasks,
		// and a failed fetch leaves the list null so the next task tries again.
		if ( AdsPromote.interstitials == null ) {
			try {
 
				DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
				
				HttpPost httpPost = new HttpPost( AdsPromote.baseUrl+AdsPromote.interstitialsJsonPath );
				httpPost.setHeader("Content-type", "application/json");
				 
				InputStream inputStream = null;
				 
				HttpResponse httpResponse = httpClient.execute(httpPost);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent(); 
				 
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				 
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				String json = sb.toString();

				JSONObject jsonObjectSeed = new JSONObject(json);
				JSONArray jsonArrayIds = jsonObjectSeed.getJSONArray("ids");
				AdsPromote.interstitials = new Interstitial[ jsonArrayIds.length() ];
				for ( int index = 0; index < jsonArrayIds.length(); index++ ) {
					JSONObject jsonObjectInterstitial = jsonArrayIds.getJSONObject(index); 
					String id = jsonObjectInterstitial.getString( "id" );
					String namespace = jsonObjectInterstitial.getString( "namespace" );
					int weight = jsonObjectInterstitial.getInt("weight");
					AdsPromote.interstitials[ index ] = new Interstitial( id, namespace, weight );
				}
				// The server's count replaces the default limit of 10.
				AdsPromote.interstitialLimit = jsonObjectSeed.getInt("count");

				 
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				// a list cut short by a bad entry is dropped, so the next task fetches it again
				AdsPromote.interstitials = null;
				e.printStackTrace();
			}
		}
		
		// Only a run whose counter exceeds the limit picks an ad, and that run resets the counter.
		// With a limit of 10, the eleventh construction picks, and counting then starts over from
		// zero.
		if ( AdsPromote.interstitialCounter > AdsPromote.interstitialLimit ) {
			AdsPromote.interstitialCounter = 0;
		} else {
			return null;
		}
		
		
		// Expands weights into repeated entries: A with weight 3 and B with weight 1, neither
		// installed, give [A, A, A, B], so A is drawn with probability 3/4. A weight of zero or
		// below adds nothing.
		List<String> unweightedInterstitial = new ArrayList<String>();

		if ( AdsPromote.interstitials != null ) {
			for ( Interstitial i : AdsPromote.interstitials ) {
				if ( !i.isInstalled( context ) ) {
					for ( int w = 0; w < i.weight; w++ ) {
						unweightedInterstitial.add( i.packageId );
					}
				}
			}
		}

		// Math.random() is below 1, so the index stays within 0..size-1; null means there is
		// nothing to show.
		return unweightedInterstitial.isEmpty() ? null : 
			unweightedInterstitial.get( (int) (Math.random() * unweightedInterstitial.size()) );



	}

	@Override
	protected void onPostExecute(String result) {
		showInterstitial(result);
	}

	/**
	 * Only a non-null pick opens AdsPromote; running is cleared either way, so the next task is
	 * not cancelled.
	 */
	protected void showInterstitial(String result) {
		super.onPostExecute( result );

		if ( result != null ) {
			Intent activity = new Intent( context, AdsPromote.class );
			activity.putExtra( "interstitial", true );
			activity.putExtra( "specific", result );
			context.startActivity( activity ); 
		}

		LoadInterstitials.running = false; 
	}
}
