package com.video.anivideo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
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
 * Fetches the music catalogue and appends tracks not yet saved to the shared music list.
 */
public class MusicLoadTask extends AsyncTask<String, String, String> {
    public static ArrayList<HashMap<String, String>> itemList;
    
    Activity activity;
    
    ListView listView;
    
    
    //Instancia para el JSON parser
    JsonParser jsonParser = new JsonParser();
    JSONArray musicArray = null;
    
    //Url para obtener la musica
    private static String url;
    
    //mostrar el resultado
    boolean showResult;
    
    //0 -> no internet 1-> no items
    int errorCode = 0;
    
    /**
     * The progress layout argument is accepted but not kept.
     */
    public MusicLoadTask(Activity activity, ListView listView, FrameLayout progressLayout, boolean showResult) {
        this.activity = activity;
        this.listView = listView;
        this.showResult = showResult;
        
        //obtener la url para la musica
        url = StoragePaths.getAllMusicUrl();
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
                // Reached the server: an empty result now means no new items.
                errorCode = 1;
                musicArray = json.getJSONArray("table_music");
                
                // Se recorre todo los items
                for (int i = 0; i < musicArray.length(); i++) {
                    JSONObject c = musicArray.getJSONObject(i);
                    
                    // Almacena cada objeto JSON en variables
                    String id = c.getString("id");
                    String link = c.getString("link");
                    
                    // Ensures the music directory exists before checking each file.
                    FileUtils.createDirectory(StoragePaths.getMusicDir());
                    
                    if (!FileUtils.fileExists(StoragePaths.getMusicPath(link))) {
                        // crea nuevo HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        
                        // agrega cada nodo hijo al key
                        map.put("id", id);
                        map.put("link", "" + link);
                        
                        
                        // actulizan los modelos junto con los links
                        itemList.add(map);
                    }
                }
                
            } else {
                // Server reported failure; reported to the user as "No New Item!".
                errorCode = 1;
            }
        } catch (JSONException e) {
            // Malformed response also falls under the "No New Item!" message.
            errorCode = 2;
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) {
        try {
            if (itemList.size() == 0) {
                
                // Only code 0 means the request returned nothing, so only it is reported as a
                // connection problem; an empty but valid list, including one whose tracks all
                // exist locally, arrives here with codes 1 or 2.
                if (errorCode == 0)
                    Toast.makeText(activity, "Can't Connect Internet!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
            }
            if (showResult) {
                if (itemList.size() == 0)
                    return;
                    
                listView.setVisibility(View.VISIBLE);
                
                String[] musicLinks = new String[itemList.size()];
                
                for (int i = 0; i < itemList.size(); i++) {
                    musicLinks[i] = itemList.get(i).get("link");
                    
                    // cargar audio en la lista
                    ListMusicActivity.musicFiles.add(musicLinks[i]);
                }
                
                ListMusicActivity.musicAdapter.notifyDataSetChanged();
            }
            
            
        } catch (Exception e) {
        }
    }
    
    
}
