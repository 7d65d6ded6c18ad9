/*
 * Performs a blocking HTTP request with the Apache client and parses the whole response body into
 * one JSONObject. makeHttpRequest runs three stages in order: send the request and open the body
 * stream, read the stream line by line into a string, then parse that string. Each stage catches
 * its own errors, so a failure falls through to the next and the method returns null rather than
 * throwing. It does network I/O on the calling thread, so callers such as the list tasks run it
 * from doInBackground.
 */
package com.video.anivideo.ladyload;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Static, so all JsonParser instances share these three fields; makeHttpRequest resets them at
     * the start of every call.
     */
    static InputStream responseStream = null;
    static JSONObject jsonResult = null;
    static String responseText = "";

    public JsonParser() {
    }

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        responseStream = null; responseText = ""; jsonResult = null;
        try {
            DefaultHttpClient httpClient;
            HttpEntity httpEntity;
            // If method matches neither branch, responseStream stays null, the read step throws
            // and logs, responseText stays empty, parsing fails, and null is returned.
            if (method == "POST") {
                httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                // POST sends the pairs form-encoded in the request body.
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                httpEntity = httpResponse.getEntity();
                responseStream = httpEntity.getContent();
            } else if (method == "GET") {
                httpClient = new DefaultHttpClient();
                // GET encodes the pairs as a UTF-8 query string and appends it after a question
                // mark, e.g. name=a and id=2 give url?name=a&id=2.
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                httpEntity = httpResponse.getEntity();
                responseStream = httpEntity.getContent();
            }
        } catch (IllegalStateException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The server sends UTF-8 JSON; the reader buffers 8 chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8);
            StringBuilder sBuilder = new StringBuilder();

            String line;
            while((line = reader.readLine()) != null) {
                // Each line gets a newline back, since readLine strips line endings.
                sBuilder.append(line + "\n");
            }

            responseStream.close();
            responseText = sBuilder.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        try {
            // The whole body must be a single JSON object; an array or other text is logged and
            // null is returned.
            jsonResult = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        return jsonResult;
    }
}
