package com.video.anivideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import com.video.anivideo.adapter.ThemeItem;
import com.video.anivideo.ladyload.JsonParser;
import com.video.anivideo.widget.FileUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the theme list off the UI thread and keeps only themes not yet stored locally. It then
 * appends them to items on the UI thread.
 */
public class FrameLoadTask extends AsyncTask<String, String, String> {

	Activity activity;

	JsonParser jsonParser = new JsonParser();
	
	/**
	 * Static, so every new task overwrites the URL shared by all tasks.
	 */
	private static String serverUrl;

	ArrayList<ThemeItem> items;

	JSONArray themeArray = null;

	/**
	 * Filled in doInBackground and read in onPostExecute. AsyncTask makes the background writes
	 * visible on the UI thread.
	 */
	public ArrayList<HashMap<String, String>> newThemes;

	public FrameLoadTask(Activity act, ArrayList<ThemeItem> items) {

		activity = act;
		this.items = items;
		serverUrl=StoragePaths.getAllThemeVideoPipUrl();
	}

	@Override
	protected String doInBackground(String... args) {

		newThemes = new ArrayList<HashMap<String, String>>();

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONObject json = jsonParser.makeHttpRequest(serverUrl, "GET", params);

		// With no response, newThemes stays empty, so onPostExecute shows "No New Item!".
		if (json == null) {
			return "";
		}

		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		try {
			// Checking for SUCCESS TAG
			int success = json.getInt("success");

			// Any other value shows "Load Error". Because newThemes stays empty, "No New Item!"
			// follows as well.
			if (success == 1) {

				themeArray = json.getJSONArray("table_theme_pip_video");

				activity.getPackageName();

				// looping through All Products
				for (int i = 0; i < themeArray.length(); i++) {
					// getString throws when a key is missing; only that theme is skipped, and the
					// themes after it are still listed.
					try {
						JSONObject objTheme = themeArray.getJSONObject(i);

						// Storing each json item in variable
						String id = objTheme.getString("id");
						String icon = objTheme.getString("icon");
						String link = objTheme.getString("link");
						String sizeW=objTheme.getString("size_w");
						String sizeH=objTheme.getString("size_h");
						String padX=objTheme.getString("pad_x");
						String padY=objTheme.getString("pad_y");

						StoragePaths.createAppFolders();

						// only themes that are not stored locally yet are listed
						if (!FileUtils.exists(StoragePaths.getBorderThemePath(link))) {

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("id", id);
							map.put("icon", icon);
							map.put("link", link);
							map.put("size_w", ""+sizeW);
							map.put("size_h", ""+sizeH);
							map.put("pad_x", ""+padX);
							map.put("pad_y", ""+padY);

							// adding HashList to ArrayList
							newThemes.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {

				// A Toast has to be shown from the UI thread, so it is posted there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		if(newThemes.size()==0){
			Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
		}
		
		if (newThemes.size() == 0) {
			
			return;
		}

		for (int position = 0; position < newThemes.size(); position++) {

			String link=newThemes.get(position).get("link");
			String icon=newThemes.get(position).get("icon");
			// parseFloat throws NumberFormatException on the UI thread if the server sends a
			// non-numeric size or padding.
			float sizeW=Float.parseFloat(newThemes.get(position).get("size_w"));
			float sizeH=Float.parseFloat(newThemes.get(position).get("size_h"));
			float padX=Float.parseFloat(newThemes.get(position).get("pad_x"));
			float padY=Float.parseFloat(newThemes.get(position).get("pad_y"));
			
			ThemeItem themeItem= new ThemeItem(link, icon, sizeW, sizeH, padX, padY);

			items.add(themeItem);

			// The static adapter must already exist when the task finishes. It is notified once
			// for each added item.
			ListFrameActivity.adapter.notifyDataSetChanged();
		}

	}
}
