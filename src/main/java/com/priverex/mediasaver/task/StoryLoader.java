/*
 * Sends one GET in the background and hands the body, or null, to parseStories on the main thread.
 * The caller passes three strings: p[0] is the session id and p[1] the signed-in user id, both
 * sent as cookies, and p[2] is the user whose stories are wanted. A null answer, or one without
 * the text "status", ends in a toast. A status other than ok, or an empty item list, shows
 * noItemsLayout. Otherwise each item becomes a UserInfo added to the static adapter.
 */
package com.priverex.mediasaver.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priverex.mediasaver.fragment.StoryFragment;
import com.priverex.mediasaver.model.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the stories of a user in one request and adds each to StoryFragment.storyAdapter, or
 * shows noItemsLayout when there are none.
 */
public class StoryLoader extends AsyncTask<String, String, String> {
    Context context;
    LinearLayout noItemsLayout;

    public StoryLoader(Context context, LinearLayout noItemsLayout) {
        this.context = context;
        this.noItemsLayout = noItemsLayout;
    }

    @Override
    protected void onPostExecute(String result) {
        parseStories(result);
    }

    @Override
    protected String doInBackground(String... p) {
        String user = p[1];
        // The base address is this literal with every x removed, and the target user's path is
        // appended below.
        String url = "hxtxtxpxs:x/x/xix.xixnxsxtxaxgxrxaxm.xcxoxmx/xaxpxix/xvx1x/x".replace("x", "");
        url = url + "feed/user/" + p[2] + "/reel_media/";

        String response = "";

        HttpURLConnection con = null;
        try {
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Content-Language", "en");
            con.setRequestProperty("vary","Cookie, Accept-Language");
            con.setRequestProperty("Content-Type","application/json");
            con.setRequestProperty("Accept-Encoding", "application/gzip");
            con.setRequestProperty("Cookie", "ds_user_id=" + user + ";" + "sessionid=" + p[0]);
            con.setRequestProperty("User-Agent","Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
            con.connect();

            InputStream inputStream;
            // A non-200 reply is still read, from the error stream, so a JSON failure body reaches
            // parseStories just like a success.
            if (con.getResponseCode() == 200)
                inputStream = con.getInputStream();
            else inputStream = con.getErrorStream();
            // A non-200 answer without a body has no error stream either.
            if (inputStream == null) return null;

            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // readLine drops the line breaks, so the body is joined without them, and JSON still
            // parses that way.
            while ((line = bufferedReader.readLine()) != null) {
                response += line;
            }
            bufferedReader.close();
            inputStream.close();
            con.disconnect();

            // An empty 200 body returns "", which has no "status" and so ends in the toast.
            return response;
        } catch (MalformedURLException e) { e.printStackTrace(); }
        catch (IOException e) {
            if (e.getMessage() != null) {
                if (!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")) {
                    // This text has no "status" either, so it ends in the toast, not in
                    // noItemsLayout.
                    return "Connection refused";
                }
                e.printStackTrace();
            }
        }
        finally {
            // Closing the connection also closes its stream when reading stopped on an error.
            if (con != null) con.disconnect();
        }
        // Reached after a malformed URL or any other IO failure.
        return null;
    }

    protected void parseStories(String result) {

        // This is a plain substring test. A body with "status" only inside a nested object passes
        // it, then getString throws, the exception is printed, and nothing is shown.
        if(result!=null && result.contains("status")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray items = jsonObject.optJSONArray("items");

                // For {"status":"fail"}, or for ok with an empty items array, only noItemsLayout
                // appears.
                if(jsonObject.getString("status").equals("ok") && items.length() != 0){
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject media = items.getJSONObject(i);
                        UserInfo story = new UserInfo();
                        // getString also accepts a number, so a numeric media_type arrives as text
                        // such as "1".
                        story.setMediaType(media.getString("media_type"));
                        story.setImageUrl(media.getJSONObject("image_versions2")
                                .getJSONArray("candidates").getJSONObject(0).getString("url"));
                        // Only items that have video_versions get a video URL, and the first entry
                        // of each list is used.
                        if (media.has("video_versions")) {
                            story.setVideoUrl(media.getJSONArray("video_versions").getJSONObject(0)
                                    .getString("url"));
                        }
                        StoryFragment.storyAdapter.addStory(story);
                    }
                }else {
                    noItemsLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Stories added before the bad item stay in the adapter.
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
        }
    }
}
