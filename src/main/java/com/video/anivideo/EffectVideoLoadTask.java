/*
 * Fetches a JSON list of effect videos on a background thread and keeps only the entries whose
 * video file is not yet on local storage. Back on the main thread, if showResult is set, it adds a
 * clickable thumbnail for each kept entry to the container. Clicking a thumbnail starts a download
 * when the file is still missing. When the file is present and its length is nonzero, the click
 * applies the effect to the activity and records it in the shared session. Each doInBackground
 * replaces the static itemList, which all instances share.
 */
package com.video.anivideo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.video.anivideo.adapter.FileDownloadTask;
import com.video.anivideo.ladyload.JsonParser;
import com.video.anivideo.widget.EffectItem;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectVideoLoadTask extends AsyncTask<String, String, String> {
    /**
     * Static and rebuilt by every run; each map holds the strings id, icon, lenght and link for
     * one effect not yet downloaded.
     */
    public static ArrayList<HashMap<String, String>> itemList;
    
    EditVideoActivity activity;
    
    LinearLayout container;
    
    //Instancia para el JSON parser
    JsonParser jsonParser = new JsonParser();
    JSONArray effectArray = null;
    
    //Url para obtener los efectos
    private static String url;
    
    //mostrar el resultado
    boolean showResult;
    
    /**
     * Every construction overwrites the static url shared by all instances.
     */
    public EffectVideoLoadTask(EditVideoActivity activity, LinearLayout container, boolean showResult) {
        this.activity = activity;
        this.container = container;
        this.showResult = showResult;
        
        
        
        //obtener la url para los efectos
        url = StoragePaths.getAllEffectVideoUrl();
        
        
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    @Override
    protected String doInBackground(String... args) {
        // The list is recreated before the request, so onPostExecute finds an empty list, not a
        // stale one, when the request fails.
        itemList = new ArrayList<HashMap<String, String>>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        
        //Obtener el JSON del ditema por métodos HTTP, generando un JSONObject en respuesta
        JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
        
        //Si no pudo acceder a la dirección URL interna
        if (json == null) {
            // An empty string is not "Load Error", so no toast is shown; with the list empty,
            // onPostExecute adds nothing.
            return "";
        }
        Log.d("All Products: ", json.toString());
        
        try {
            // A missing "success" key throws JSONException, which is caught below and ends the run
            // with an empty list.
            int success = json.getInt("success");
            
            if (success == 1) {
                effectArray = json.getJSONArray("table_effect_video");
                // Se recorre todo los items
                for (int i = 0; i < effectArray.length(); i++) {
                    JSONObject c = effectArray.getJSONObject(i);
                    
                    // Almacena cada objeto JSON en variables
                    String id = c.getString("id");
                    String icon = c.getString("icon");
                    String link = c.getString("link");
                    // The key "lenght" is spelled as the server sends it and as onPostExecute
                    // reads it back, so both places must change together.
                    int length = c.getInt("lenght");
                    
                    // Runs for every entry, so the folders exist before the file check below.
                    StoragePaths.createAppFolders();
                    
                    // Effects already saved locally are left out, so only new ones get thumbnails.
                    if (!FileUtils.fileExists(StoragePaths.getEffectVideoPath(link))) {
                        // crea nuevo HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        
                        // agrega cada nodo hijo al key
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("lenght", "" + length);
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
            // A malformed entry stops the loop here; entries added before it stay in the list and
            // are still shown.
            e.printStackTrace();
        }
        return null;
    }
    
    public void addEffectItem(LinearLayout container, final EffectItem item) {
        // The holder is a square 10% of screen height and the image 9%; with screenHeight 1920
        // that is 192 and 172 pixels.
        FrameLayout holder = FileUtils.createFrameLayout(activity, 0, 0, (int)(EditVideoActivity.screenHeight * 0.1), (int)(EditVideoActivity.screenHeight * 0.1));
        final ImageView imageView = FileUtils.createImageView(activity, 0, 0, (int)(EditVideoActivity.screenHeight * 0.09), (int)(EditVideoActivity.screenHeight * 0.09));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(EditVideoActivity.screenHeight * 0.1), (int) (EditVideoActivity.screenHeight * 0.1));
        params.gravity = Gravity.CENTER;
        ImageLoader.getInstance(activity).display(StoragePaths.getEffectVideoUrl(item.icon), imageView, 200);
        holder.addView(imageView);
        // The mark sits over the thumbnail in the same holder and is handed to FileDownloadTask
        // along with the dialog.
        final ImageView downloadMark = FileUtils.createImageView(activity, 0, 0, (int)(EditVideoActivity.screenHeight * 0.09), (int)(EditVideoActivity.screenHeight * 0.09));
        downloadMark.setBackgroundResource(R.drawable.icon_mark_download);
        holder.addView(downloadMark);
        
        container.addView(holder);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is checked again at click time, so a download that finished after the
                // list was built now counts as present.
                String path = StoragePaths.getEffectVideoPath(item.link);
				StoragePaths.createAppFolders();
                if (!FileUtils.fileExists(path)) {
                    // Before downloading, the thumbnail already on screen is saved into the effect
                    // video folder under the icon name.
                    Bitmap bitmap = FileUtils.getBitmapFromImageView(imageView);
                    if (bitmap != null) {
                        FileUtils.saveBitmapToFile(bitmap, StoragePaths.getEffectVideoDir(), item.icon);
                    }
                    FileUtils.recycleBitmap(bitmap);
                    
                    //Mostrar la barra de progres
                    final ProgressDialog pDialog = new ProgressDialog(activity);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);
                    
                    // Ejecutar el task de descarga
                    new FileDownloadTask(activity, downloadMark, pDialog, StoragePaths.getEffectVideoUrl(item.link), item.link).execute();
                } else {
                // An item with length 0 is never applied, even when its file exists.
                if (item.length != 0) {
                    activity.applyEffect(item);
                    // Stores the applied effect as the session's option.
                    EditVideoActivity.session.option = item;
                }
            }
            }
        });
    }
    
    @Override
    protected void onPostExecute(String result) {
        try {
            // Only "Load Error" triggers a toast; a failed request ("") or a normal finish (null)
            // passes silently.
            if ("Load Error".equals(result)) Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            if (itemList.size() == 0)
                return;
                
            if (showResult) {
                if (itemList.size() == 0)
                    return;
                    
                container.setVisibility(View.VISIBLE);
                
                String[] imgLink = new String[itemList.size()];
                String[] effectLinks = new String[itemList.size()];
                
                // A non-numeric "lenght" makes parseInt throw, and the catch-all below ends the
                // loop, so the later entries get no thumbnail.
                for (int i = 0; i < itemList.size(); i++) {
                    
                    imgLink[i] = itemList.get(i).get("icon");
                    effectLinks[i] = itemList.get(i).get("link");
                    int length = Integer.parseInt(itemList.get(i).get("lenght"));
                    addEffectItem(container, new EffectItem(length, imgLink[i], effectLinks[i]));
                }
            }  // end (showResult)
        } catch (Exception e) {
        }
    }
    
    
}
