/*
 * Fetches the banner list from a server on a background thread and, if the task was created
 * visible, shows it as an image grid on AllBanerActivity's static grid view. doInBackground fills
 * the static banners list through JsonParser, dropping any entry whose link equals the app's own
 * package name. onPostExecute then turns that list into parallel URL and title arrays for a new
 * ImageGridAdapter. Because banners is static, every instance writes to the same list, and
 * onPostExecute reads whatever the latest doInBackground left there.
 */
package com.video.anivideo.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.video.anivideo.StoragePaths;

public class BannerListTask extends AsyncTask<String, String, String> {
    /**
     * Computed once, when the class is first initialised, so every task of this class uses that
     * same URL.
     */
    private static String bannerUrl = StoragePaths.getAllBannerUrl();
    public static ArrayList<HashMap<String, String>> banners;
    
    JSONArray bannerArray = null;
	JsonParser jsonParser = new JsonParser();
    Activity activity;
	ImageGridAdapter adapter;
	FrameLayout container;
	boolean visible;

    public BannerListTask (Activity activity, FrameLayout container, boolean visible, ImageGridAdapter adapter) {
        super();
        this.activity = activity;
        this.container = container;
		this.visible = visible;
        this.adapter = adapter;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        // A fresh list is made on every run, so a null response or a success value other than 1
        // leaves banners empty and onPostExecute shows nothing.
        banners = new ArrayList();
        List<NameValuePair> nvPair = new ArrayList();
        // No query parameters are sent, so JsonParser requests the URL followed only by a question
        // mark.
        JSONObject json = this.jsonParser.makeHttpRequest(bannerUrl, "GET", nvPair);
        if (json != null) {
            Log.d("All Products: ", json.toString());

            try {
                int success = json.getInt("success");
                // Any value of success other than 1 counts as a server-side failure and only
                // triggers the toast.
                if (success == 1) {
                    this.bannerArray = json.getJSONArray("table_baner");
                    String packageName = this.activity.getPackageName();

                    // Skip the entry that links to this app itself
                    for(int i = 0; i < this.bannerArray.length(); ++i) {
                        JSONObject banner = this.bannerArray.getJSONObject(i);
                        // getString throws JSONException if any of the five keys is missing, which
                        // ends the loop; entries added before it are kept.
                        String pid = banner.getString("pid");
                        String name = banner.getString("name");
                        String baner = banner.getString("baner");
                        String description = banner.getString("description");
                        String link = banner.getString("link");
                        if (!link.equals(packageName)) {
                            HashMap map = new HashMap();
                            map.put("pid", pid);
                            map.put("name", name);
							map.put("baner", baner);
							map.put("description", description);
							map.put("link", link);
							this.banners.add(map);
						}
					}
				} else {
					this.activity.runOnUiThread(new Runnable() {
						public void run() {
							// The toast must be posted on the UI thread.
							Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		} else {
			// A null response returns an empty string instead of null, but onPostExecute ignores
			// its argument, so both paths end the same way there.
			return "";
		}

		return null;
    }

    protected void onPostExecute(String result) {
		try {
			if (!this.visible) {return;}
			if (this.banners.size() == 0) { return;
			}
			// The grid replaces the container.
			AllBanerActivity.gridView.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.INVISIBLE);
            // The two arrays stay index-aligned with banners, so position i in the adapter shows
            // the image and name of banner i.
            String[] imageUrls = new String[this.banners.size()];
            String[] titles = new String[this.banners.size()];
			for (int i = 0; i < this.banners.size(); ++i) {
				imageUrls[i] = StoragePaths.getBannerUrl(this.banners.get(i).get("baner"));
				titles[i] = this.banners.get(i).get("name");
			}
			int width = AllBanerActivity.screenWidth;
			int height = AllBanerActivity.screenWidth;
			// Height is width divided by 1.226; for a 1080-pixel screen that is 1080 / 1.226 =
			// 880.9, truncated to 880.
			height = (int) (height / 1.226);
			// A new adapter is built from the fetched data each time, replacing the one passed to
			// the constructor.
			adapter = new ImageGridAdapter(this.activity, imageUrls, titles, width, height);
			AllBanerActivity.gridView.setAdapter(adapter);
			AllBanerActivity.gridView.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
		}
    }
}
