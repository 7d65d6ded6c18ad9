package com.video.anivideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.video.anivideo.adapter.ThemeItem;
import com.video.anivideo.ladyload.JsonParser;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the creative-song theme list and appends themes with no local d1 file to the shared theme
 * grid.
 */
public class ThemeCreativeSongLoadTask extends AsyncTask<String, String, String> {
	public ArrayList<HashMap<String, String>> itemList;

	 GridView gridView;

	ArrayList<ThemeItem> themes;

	Activity activity;

	// Instancia para el JSON parser
	JsonParser jsonParser = new JsonParser();
	JSONArray themeArray = null;

	// Url para obtener los temas
	private static String url;

	// mostrar el resultado
	boolean showGrid;

	FrameLayout progressLayout;

	public ThemeCreativeSongLoadTask(Activity activity, ArrayList<ThemeItem> themes, GridView grid, FrameLayout progressLayout, boolean showGrid) {
		this.activity = activity;

		this.gridView = grid;
		this.progressLayout = progressLayout;
		this.showGrid = showGrid;
		this.themes = themes;

		
		// Static URL field, overwritten by each new instance.
		url = StoragePaths.getAllThemeAniCreativeSongUrl();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		itemList = new ArrayList<HashMap<String, String>>();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// Obtener el JSON del ditema por métodos HTTP, generando un JSONObject
		// en respuesta
		JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

		// Si no pudo acceder a la dirección URL interna
		if (json == null) {
			// Network failure leaves itemList empty, so onPostExecute shows "No New Item!" even
			// though the cause was connectivity.
			return "";
		}
		Log.d("All Products: ", json.toString());

		try {
			int success = json.getInt("success");

			if (success == 1) {
				// Datos del theme encontrados
				// OBTIENE UN ARRAY DEL THEME
				themeArray = json.getJSONArray("table_theme_creativesong_ani");
				// Se recorre todo los items


				String packageName = activity.getPackageName();
				String path = Environment.getExternalStorageDirectory().getPath();
				for (int i = 0; i < themeArray.length(); i++) {
					JSONObject c = themeArray.getJSONObject(i);

					// Almacena cada objeto JSON en variables
					String id = c.getString("id");
					String icon = c.getString("icon");
					String link = c.getString("link");

					// Called once per entry so the theme folders exist before the existence
					// checks.
					StoragePaths.createAppFolders();
					// solo los temas que no estan descargados
					if (!(FileUtils.fileExists(StoragePaths.getThemePath(link + "/" + "d1.pn")))  && !(FileUtils.fileExists(StoragePaths.getThemePath(link + "/" + "d1.png")))  ){

						// crea nuevo HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// agrega cada nodo hijo al key
						map.put("id", id);
						map.put("icon", icon);
						map.put("link", "" + link);

						// actulizan los modelos junto con los links
						itemList.add(map);
					}

				}

			} else {
				// Shown by onPostExecute, on the main thread.
				return "Load Error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		try {

			// The progress overlay is hidden whatever the outcome, before any early return.
			progressLayout.setVisibility(View.INVISIBLE);
			if ("Load Error".equals(result)) Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();

			if (itemList.size() == 0) {
				Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
			}


			if (showGrid) {
				if (itemList.size() == 0)
					return;

				gridView.setVisibility(View.VISIBLE);

				for (int i = 0; i < itemList.size(); i++) {
					String link =  itemList.get(i).get("link");
					String icon = itemList.get(i).get("icon");
					// The four zero floats are passed as fixed values for every downloaded-list
					// item.
					ThemeItem item = new ThemeItem(link, icon, 0f, 0f, 0f, 0f);
					themes.add(item);
				}

				// Updates the adapter held statically by ThemeActivity, so that activity must have
				// initialised it before this runs.
				ThemeActivity.themeAdapter.notifyDataSetChanged();
			}  // end (showGrid)
		} catch (Exception e) {
		}
	}

}
