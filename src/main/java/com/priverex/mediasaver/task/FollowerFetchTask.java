/*
 * Downloads a user's following list in the background with a session cookie, then on the UI thread
 * turns the JSON into StoryItems stored in the static followers list. Each item is flagged as
 * favorite or not by scanning the stored "Favorite" preference text. After a two-second delay
 * either the whole list or only the first page is pushed into FollowerList.followerAdapter, and
 * the static showPage, showPageUntilEnd and showAll helpers page through the same list later.
 * Paging state is shared through FollowerList's static usingCursor, nextCursor and noMoreItems
 * fields, which this task writes and FollowingPageTask continues from.
 */
package com.priverex.mediasaver.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priverex.mediasaver.Activity.FollowerList;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.model.StoryItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerFetchTask extends AsyncTask<String, String, String> {
    Context context;
    ProgressBar progressBar;
    /**
     * Page n covers list indexes n*30 through n*30+29 in showPage and showPageUntilEnd.
     */
    public static int pageSize=30;
    /**
     * Static, so it outlives the task and is shared by every instance and the static paging
     * helpers; each parsed response that contains "status" replaces its contents.
     */
    public static ArrayList<StoryItem> followers = new ArrayList<>();

    /**
     * Loaded in onPreExecute; parseFollowing reads it and relies on AsyncTask running onPreExecute
     * before onPostExecute.
     */
    SharedPreferences prefs;


    public FollowerFetchTask(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, which is why parsing may touch views, Toasts and a Handler.
        parseFollowing(result);
    }

    @Override
    protected void onPreExecute() {

        prefs = context.getSharedPreferences(AppConstants.PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        System.out.println("Favorite "+prefs.getString("Favorite",""));
    }

    @Override
    protected String doInBackground(String... p) {
        // p[0] is the session id and p[1] the user id; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException here.
        String user = p[1];
        // Every 'x' is removed from the literal before the endpoint path is appended.
        String url = "hxtxtxpxs:x/x/xix.xixnxsxtxaxgxrxaxm.xcxoxmx/xaxpxix/xvx1x/x".replace("x", "");
        url = url + "friendships/" + user + "/following/" ;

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
            // The request is authenticated only by this cookie, which pairs the user id with the
            // session id.
            con.setRequestProperty("Cookie", "ds_user_id=" + user + ";" + "sessionid=" + p[0]);
            con.setRequestProperty("User-Agent","Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
            con.connect();

            InputStream inputStream;
            // A non-200 reply is still read from the error stream, so an error body that carries
            // "status" reaches the parser.
            if (con.getResponseCode() == 200)
                inputStream = con.getInputStream();
            else inputStream = con.getErrorStream();
            // A non-200 answer without a body has no error stream either.
            if (inputStream == null) return null;

            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            // readLine drops line breaks, so the response is the lines joined without separators,
            // which JSON parsing tolerates.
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
            // A refused connection comes back as the literal text "Connection refused"; it
            // contains no "status", so the parser shows the error Toast.
            if (e.getMessage() != null) {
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
        // Reached after a malformed URL or any other IOException; null also leads to the error
        // Toast.
        return null;
    }

    protected void parseFollowing(String result) {

        if(result!=null){
            // Cheap check that the body looks like an API reply before JSON parsing.
            if(result.contains("status")){
                // Cleared before the status is checked, so a non-ok reply leaves the list empty.
                followers.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if(status.equals("ok")){
                        JSONArray users = jsonObject.getJSONArray("users");

                        for(int i = 0;i<users.length();i++){
                            JSONObject item = users.getJSONObject(i);

                            String id = item.getString("pk");
                            String user = item.getString("username");
                            String full_name = item.getString("full_name");
                            String image_url = item.getString("profile_pic_url");

                            // StoryItem fields are reused: mediaType holds the username, videoUrl
                            // the pk, caption the full name, owner the picture URL and imageUrl
                            // the favorite flag text.
                            StoryItem storyItem = new StoryItem();
                            storyItem.setMediaType(user);
                            storyItem.setVideoUrl(id);
                            storyItem.setCaption(full_name);
                            storyItem.setOwner(image_url);
                            // flag whether this user is among the favorites
                            if(prefs.getString("Favorite","").contains("\"videoUrl\":\"" + id + "\"")) {
                                storyItem.setImageUrl("true");
                            }
                            else {
                                storyItem.setImageUrl("false");
                            }
                            followers.add(storyItem);

                        }

                        // org.json's getString turns a boolean into "true" or "false"; a missing
                        // key throws and ends in the catch below.
                        String big_list = jsonObject.getString("big_list");
                        if(big_list.equals("true")){
                            // A Handler created here is bound to the UI thread's looper, so
                            // showAll runs there 2000 ms later, after the cursor fields below are
                            // set.
                            new Handler().postDelayed(new Runnable() {
                                public void run()
                                {
                                    showAll();
                                }
                            }, 2000);

                            // A long list keeps paging by cursor; FollowingPageTask later sends
                            // nextCursor as max_id.
                            FollowerList.usingCursor =true;
                            FollowerList.nextCursor =jsonObject.getString("next_max_id");
                        }else if(big_list.equals("false")){
                            // A short list only shows page 0 (indexes 0 to 29) after the same
                            // delay, and no cursor is kept.
                            new Handler().postDelayed(new Runnable() {
                                public void run()
                                {
                                    showPage(0);
                                }
                            }, 2000);
                            FollowerList.usingCursor =false;
                        }


                        progressBar.setVisibility(View.GONE);

                    }else {
                        // A non-ok status only marks the list as exhausted; the adapter is not
                        // filled.
                        FollowerList.noMoreItems = true;
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field aborts the whole parse, so followers may hold
                    // only the items read before the failure.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
                }



            }
            else {
                Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: page 1 takes indexes 30 to 59; indexes past the end are skipped, so a short or
     * empty page is still passed to addUsers.
     */
    public static void showPage(int page) {
        List<StoryItem> stories = new ArrayList<>();

        int start = page * pageSize;
        for (int i = start; i < pageSize + start; i++) {
            if (i < followers.size()) {
                stories.add(followers.get(i));
            }
        }
        FollowerList.followerAdapter.addUsers(stories);
    }

    /**
     * Unlike showPage, it stops at the first index past the end and sets noMoreItems: with 45
     * followers page 1 adds 30 to 44 and sets the flag, while with exactly 60 the flag is only set
     * when page 2 yields an empty list.
     */
    public static void showPageUntilEnd(int page) {
        int start = page * pageSize;

        List<StoryItem> stories = new ArrayList<>();

        for (int i = start; i < pageSize + start; i++) {
            if (i >= followers.size()) {
                System.out.println("<><> Finish <><>");
                FollowerList.noMoreItems = true;
                break;
            }
            stories.add(followers.get(i));
        }
        FollowerList.followerAdapter.addUsers(stories);
    }

    /**
     * Adds the followers one by one in list order rather than as a batch.
     */
    public static void showAll() {
        for (int i = 0; i < followers.size(); i++) {

            FollowerList.followerAdapter.addUser(followers.get(i));
        }
    }
}
