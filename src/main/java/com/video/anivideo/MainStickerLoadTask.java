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
 * Fetches the main sticker categories and hands each one not yet downloaded to the activity as a
 * style button.
 */
public class MainStickerLoadTask extends AsyncTask<String, String, String> {
    
    /**
     * This task's own list, filled by its run.
     */
    public ArrayList<HashMap<String, String>> itemList;
    
    EditNewPhotoActivity activity;
    LinearLayout container;
    //Instancia para el JSON parser
    JsonParser jsonParser = new JsonParser();
    JSONArray stickerArray = null;
    
    //Url para obtener los stickers
    private static String url;
    
    //mostrar el resultado
    boolean showResult;
    
    public MainStickerLoadTask(EditNewPhotoActivity activity, LinearLayout container, boolean showResult) {
        this.activity = activity;
        this.container = container;
        this.showResult = showResult;
        
        //obtener la url para los stickers
        url = StoragePaths.getAllMainStickerUrl();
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
                stickerArray = json.getJSONArray("table_main_sticker");
                // Se recorre todo los items
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject entry = stickerArray.getJSONObject(i);
                    
                    // Almacena cada objeto JSON en variables
                    String id = entry.getString("id");
                    String icon = entry.getString("icon");
                    // The server "type" field plays the role of style and names the sticker
                    // subfolder.
                    String style = entry.getString("type");
                    String name = entry.getString("name");
    
                    // A category counts as downloaded when StickerDir/<type>/icon_style.png
                    // exists.
                    String path = StoragePaths.getStickerDir() + "/" + style + "/" + "icon_style.png";
                    
                    if (!FileUtils.fileExists(path)) {
                        // crea nuevo HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        
                        // agrega cada nodo hijo al key
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("type", "" + style);
                        map.put("name", "" + name);
                        
                        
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
            
            // Nothing is added when every category is downloaded or the request failed.
            if (itemList.size() == 0)
                return;
                
            if (showResult) {
                if (itemList.size() == 0)
                    return;
                    
                container.setVisibility(View.VISIBLE);
                
                
                for (int i = 0; i < itemList.size(); i++) {
                    
                    // The MainStickerItem constructor takes icon, type and name in that order.
                    activity.addStyleItem(container, new MainStickerItem(itemList.get(i).get("icon"), itemList.get(i).get("type"), itemList.get(i).get("name")));
                }
            }  // end (showResult)
        } catch (Exception e) {
        }
    }
    
    
}
