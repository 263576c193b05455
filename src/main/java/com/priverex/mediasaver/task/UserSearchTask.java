/*
 * Searches users by a query string and adds each hit to the given FollowListAdapter as a
 * StoryItem. doInBackground takes p[0] session id, p[1] user id and p[2] query, URL-encodes the
 * query as UTF-8 and returns the raw body or null. parseSearchResults maps the users, flags each
 * favorite by its username in the stored "Favorite" text, then shows Search.noItemsLayout only
 * when the result list is empty and hides the progress bar.
 */
package com.priverex.mediasaver.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priverex.mediasaver.Activity.Search;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.adapter.FollowListAdapter;
import com.priverex.mediasaver.model.StoryItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchTask extends AsyncTask<String, String, String> {
    Context context;
    ProgressBar progressBar;

    FollowListAdapter adapter;

    SharedPreferences prefs;

    public UserSearchTask(Context context, FollowListAdapter adapter, ProgressBar progressBar) {
        this.context = context;
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPostExecute(String result) {
        parseSearchResults(result);
    }

    @Override
    protected void onPreExecute() {
        prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(String... p) {
        // p[1] only feeds the cookie; p[2] is the search text.
        String user = p[1];
        String query = p[2];
        String url = "hxtxtxpxs:x/x/xix.xixnxsxtxaxgxrxaxm.xcxoxmx/xaxpxix/xvx1x/x".replace("x", "");

        String response = "";

        HttpURLConnection con = null;
        try {
            // Encoding sits inside the try because UnsupportedEncodingException is an IOException;
            // "john doe" becomes "john+doe", and a null query becomes the text "null".
            url = url +  "users/" + "search/?q=" + (query == null ? null : URLEncoder.encode(query, "UTF-8"));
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
            if (con.getResponseCode() == 200)
                inputStream = con.getInputStream();
            else inputStream = con.getErrorStream();
            // A non-200 answer without a body has no error stream either.
            if (inputStream == null) return null;

            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                response += line;
            }
            bufferedReader.close();
            inputStream.close();
            con.disconnect();

            return response;
        }
        catch (MalformedURLException e) { e.printStackTrace(); }
        catch (IOException e) {
            // Messages that are null or empty are neither matched nor printed.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                if (!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")) {
                    return "Connection refused";
                }
                e.printStackTrace();
            }
        }
        finally {
            // Closing the connection also closes its stream when reading stopped on an error.
            if (con != null) con.disconnect();
        }
        return null;
    }

    protected void parseSearchResults(String result) {

        // There is no "status" pre-check here; text such as "Connection refused" makes the
        // JSONObject constructor throw and the catch shows the Toast.
        if(result!=null){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // Compared case-insensitively, so "OK" also counts as success.
                if(status.equalsIgnoreCase("ok")){
                    JSONArray users = jsonObject.getJSONArray("users");
                    System.out.println("<><  total "+users.length());

                    for(int i=0;i<users.length();i++){
                        JSONObject obj = users.getJSONObject(i);

                        String pk = obj.getString("pk");
                        String username = obj.getString("username");
                        String full_name = obj.getString("full_name");
                        String profile_pic = obj.getString("profile_pic_url");


                        StoryItem storyItem = new StoryItem();
                        storyItem.setVideoUrl(pk);
                        storyItem.setCaption(full_name);
                        storyItem.setMediaType(username);
                        storyItem.setOwner(profile_pic);

                        // flag whether this user is among the favorites
                        if(prefs.getString("Favorite","").contains("\"mediaType\":\"" + username + "\"")) {
                            storyItem.setImageUrl("true");
                        }
                        else {
                            storyItem.setImageUrl("false");
                        }
                        adapter.addItem(storyItem);
                    }

                    // Rows are appended to the adapter, so an empty result shows the no-items
                    // layout without removing rows added earlier.
                    if(users.length() == 0){
                        Search.noItemsLayout.setVisibility(View.VISIBLE);
                    }else {
                        Search.noItemsLayout.setVisibility(View.GONE);
                    }

                    progressBar.setVisibility(View.GONE);

                }else{
                    // A non-ok status only hides the progress bar and leaves the adapter and
                    // layout as they were.
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
        }
    }
}
