package com.video.anivideo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.video.anivideo.adapter.MenuItemAdapter;
import com.video.anivideo.ladyload.JsonParser;
import com.video.anivideo.widget.FileUtils;
import com.video.anivideo.widget.LibraryItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the group sticker catalogue off the UI thread and appends the groups whose
 * icon_style.png is not yet on disk to the adapter's item list.
 */
public class GroupStickerLoadTask extends AsyncTask<String, String, String> {
    
    /**
     * This task's own list, filled by its run.
     */
    public ArrayList<HashMap<String, String>> stickerList;
    
    //Instancia para el JSON parser
    JsonParser jsonParser = new JsonParser();
    JSONArray groupArray = null;
    
    //Url para obtener los grupos
    private static String groupUrl;
    
    //mostrar el resultado
    boolean visible;
    
    ThemeLibrarySticker context;
    
    ArrayList<LibraryItem> items;
    
    View view;
    
    MenuItemAdapter adapter;
    
    /**
     * The URL is stored in a static field, so constructing any instance changes it for every other
     * instance of this class.
     */
    public GroupStickerLoadTask(ThemeLibrarySticker context, MenuItemAdapter adapter, ArrayList<LibraryItem> items, View layout, boolean isVisible) {
        this.context = context;
        this.view = layout;
        this.adapter = adapter;
        this.items = items;
        this.visible = isVisible;
        
        //obtener la url para el grupo
        groupUrl = StoragePaths.getAllGroupStickerUrl();
        
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(String... args) {
        stickerList = new ArrayList<HashMap<String, String>>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        
        //Obtener el JSON del ditema por métodos HTTP, generando un JSONObject en respuesta
        JSONObject json = jsonParser.makeHttpRequest(groupUrl, "GET", params);
        
        //Si no pudo acceder a la dirección URL interna
        if (json == null) {
            // An empty string marks a failed request; onPostExecute then finds an empty list and
            // returns without touching the view.
            return "";
        }
        Log.d("All Products: ", json.toString());
        
        try {
            // Throws JSONException when "success" is missing, which the catch swallows and leaves
            // the list empty.
            int success = json.getInt("success");
            
            if (success == 1) {
                groupArray = json.getJSONArray("table_group_sticker");
                // Se recorre todo los items
                for (int i = 0; i < groupArray.length(); i++) {
                    // An entry missing one of the five keys is skipped; the entries after it stay.
                    JSONObject entry = groupArray.getJSONObject(i);
                    if (!(entry.has("id") && entry.has("icon") && entry.has("style") && entry.has("name") && entry.has("link")))
                        continue;
                    
                    // Almacena cada objeto JSON en variables
                    String id = entry.getString("id");
                    String icon = entry.getString("icon");
                    String style = entry.getString("style");
                    String name = entry.getString("name");
                    String link = entry.getString("link");
                    
                    
                    
                    // A group counts as downloaded when StickerDir/<style>/icon_style.png exists,
                    // e.g. ".../sticker/cat/icon_style.png" for style "cat".
                    String path = StoragePaths.getStickerDir() + "/" + style + "/" + "icon_style.png";
                    
                    if (!FileUtils.fileExists(path)) {
                        // crea nuevo HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        
                        // agrega cada nodo hijo al key
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("style", "" + style);
                        map.put("name", "" + name);
                        map.put("link", "" + link);
                        
                        
                        // actulizan los modelos junto con los links
                        stickerList.add(map);
                        
                        
                    }
                }
                
                
            } else {
                // The toast is shown in onPostExecute, on the main thread.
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
            if ("Load Error".equals(result))
                Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            // Nothing is shown when every group is already downloaded or the request failed.
            if (stickerList.size() == 0)
                return;
                
            if (visible) {
                if (stickerList.size() == 0)
                    return;
                    
                // The layout is revealed only when at least one new group exists.
                view.setVisibility(View.VISIBLE);
                
                
                for (int i = 0; i < stickerList.size(); i++) {
                    // The LibraryItem constructor takes icon, style, name and link in that order,
                    // matching the map keys.
                    items.add(new LibraryItem(stickerList.get(i).get("icon"), stickerList.get(i).get("style"), stickerList.get(i).get("name"),stickerList.get(i).get("link")));
                    // Notifying inside the loop refreshes the adapter once per added item.
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {}
    }
    
    
}
