package com.video.anivideo;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.video.anivideo.ladyload.JsonParser;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches all sub-stickers and keeps only those of the requested type whose icon file is missing
 * locally.
 */
public class SubStickerLoadTask extends AsyncTask<String, String, String> {
    // Each task keeps its own list, so a later task cannot swap it under an earlier one's result.
    public ArrayList<HashMap<String, String>> itemList;
    
    EditNewPhotoActivity activity;
    LinearLayout container;
    String type;
    
    //Instancia para el JSON parser
    JsonParser jsonParser = new JsonParser();
    JSONArray subStickerArray = null;
    
    //Url para obtener los stickers
    private static String url;
    
    
    /**
     * type selects which category is kept; a null type makes the equals call below throw.
     */
    public SubStickerLoadTask(EditNewPhotoActivity activity, LinearLayout container, String type) {
        this.activity = activity;
        this.container = container;
        this.type = type;
        
        //obtener la url para los stickers
        url = StoragePaths.getAllSubStickerUrl();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(String... args) {
        itemList = new ArrayList<HashMap<String, String>>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        
        //Obtener el JSON del ditema por métodos HTTP, generando un JSONObject en respuesta
        JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
        
        //Si no pudo acceder a la dirección URL interna
        if (json == null) {
            return "";
        }
        Log.d("All Products: ", json.toString());
        
        try {
            int success = json.getInt("success");
            
            if (success == 1) {
                subStickerArray = json.getJSONArray("table_sub_sticker");
                // Se recorre todo los items
                for (int i = 0; i < subStickerArray.length(); i++) {
                    JSONObject entry = subStickerArray.getJSONObject(i);
                    
                    // Almacena cada objeto JSON en variables
                    String id = entry.getString("id");
                    String icon = entry.getString("icon");
                    String style = entry.getString("type");
    
                    // Local path is StickerPath(type)/icon, e.g. ".../cat/star.png" for type "cat"
                    // and icon "star.png".
                    String path = StoragePaths.getStickerPath(style) + "/" + icon;
                    
                    //cargar solo del tipo requerido
                    if (!style.equals(type))
                        continue;
                    
                    if (!FileUtils.fileExists(path)) {
                        // crea nuevo HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        
                        // agrega cada nodo hijo al key
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("type", "" + style);
                        
                        
                        // actulizan los modelos junto con los links
                        itemList.add(map);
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
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            if (itemList.size() == 0) {
                return;
            }
            
            if (itemList.size() == 0)
                return;
                
            // Unlike the other loaders there is no show flag; the container is always shown when
            // items exist.
            container.setVisibility(View.VISIBLE);
                
            
            for (int i = 0; i < itemList.size(); i++) {
                
                // Each sticker is added through the activity, which owns the container's item
                // layout.
                activity.addStickerItem(container, new SubStickerItem(itemList.get(i).get("icon"), itemList.get(i).get("type")));
            }
        } catch (Exception e) {
        }
    }
}
