/*
 * Downloads the ad list on a background thread and, if created visible, shows it in the given grid
 * view with a ProductGridAdapter in place of the container. doInBackground fills the static ads
 * list through JsonParser, keeping each entry of table_ads except those linking to the app's own
 * package. onPostExecute runs on the UI thread and builds index-aligned icon URL and name arrays
 * from it. Since ads and adsUrl are static, all instances share them, and each construction
 * reassigns adsUrl.
 */
package com.video.anivideo.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.video.anivideo.StoragePaths;

public class ProductListTask extends AsyncTask<String, String, String> {
    /**
     * Set in the constructor instead of at class load, so each new task reads the current value
     * from StoragePaths.
     */
    private static String adsUrl ;
    public static ArrayList<HashMap<String, String>> ads;
    
    JSONArray adArray = null;
	JsonParser jsonParser = new JsonParser();
    Activity activity;
    GridView gridView;
	ProductGridAdapter adapter;
	FrameLayout container;
	boolean visible;

    public ProductListTask(Activity activity, GridView gridView, FrameLayout container, boolean visible, ProductGridAdapter adapter) {
        super();
        this.activity = activity;
        this.gridView = gridView;
        this.container = container;
		this.visible = visible;
        this.adapter = adapter;
		adsUrl = StoragePaths.getAllAdsUrl();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        // Replaced on every run; after a failed request, a success value other than 1, or an error
        // in the first entry, the list stays empty and onPostExecute returns without touching the
        // views.
        this.ads = new ArrayList();
        ArrayList nvPair = new ArrayList();
        JSONObject json = this.jsonParser.makeHttpRequest(adsUrl, "GET", nvPair);
        if (json != null) {
            Log.d("All Products: ", json.toString());

            try {
                int success = json.getInt("success");
                if (success == 1) {
                    this.adArray = json.getJSONArray("table_ads");
                    String packageName = this.activity.getPackageName();

                    // Skip the entry that links to this app itself
                    for(int i = 0; i < this.adArray.length(); ++i) {
                        JSONObject ad = this.adArray.getJSONObject(i);
                        String pid = ad.getString("pid");
                        String name = ad.getString("name");
                        // A missing key throws JSONException and ends the loop, keeping entries
                        // already added.
                        String image = ad.getString("image");
                        String link = ad.getString("link");
                        if (!link.equals(packageName)) {
                            HashMap map = new HashMap();
                            map.put("pid", pid);
                            map.put("name", name);
                            map.put("image", image);
                            map.put("link", link);
                            this.ads.add(map);
                        }
                    }
                } else {
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The runnable is posted because toasts need the UI thread.
                            Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else {
            // The empty-string versus null result is not read by onPostExecute, which looks only
            // at ads.
            return "";
        }

        return null;
    }

    protected void onPostExecute(String result) {
		try {
			// A task made with visible false still downloads and fills ads but leaves the views
			// unchanged.
			if (!this.visible) {return;}
			if (this.ads.size() == 0) { return;
			}
			// The grid takes the container's place.
			this.gridView.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.INVISIBLE);
            String[] imageUrls = new String[this.ads.size()];
            String[] titles = new String[this.ads.size()];

            for(int i = 0; i < this.ads.size(); ++i) {
                // Icons come from each entry's image field through StoragePaths.getIconUrl, while
                // titles come from its name field.
                imageUrls[i] = StoragePaths.getIconUrl(this.ads.get(i).get("image"));
                titles[i] = this.ads.get(i).get("name");
            }
            // For a 1080-pixel screen the width is 345 and the height 1080 * 0.32 * 1.31 = 452.7,
            // truncated to 452; the adapter takes the width as its container size.
            int width = (int)(AllProductsActivity.screenWidth * 0.32);
            int height = (int)(AllProductsActivity.screenWidth * 0.32 * 1.31);
            this.adapter = new ProductGridAdapter(this.activity, imageUrls, titles, width, height);
            // Setting a new adapter makes the grid redraw with the fetched items.
            this.gridView.setAdapter(this.adapter);
		} catch (Exception ex) {
		}
    }
}
