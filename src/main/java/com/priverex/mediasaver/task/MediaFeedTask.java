/*
 * Loads one page of another user's media feed and appends it to FeedFragment.feedAdapter.
 * doInBackground builds the request from p[0] session id, p[1] the caller's user id for the
 * cookie, p[2] the feed owner's id and p[3] the cursor, and returns the raw body or null.
 * parseFeed runs on the UI thread, flattens carousel posts into one MediaItem per child, stores
 * the next cursor in FeedFragment.nextPageToken or null when paging ends, and switches
 * FeedFragment's no-items and private layouts by outcome.
 */
package com.priverex.mediasaver.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priverex.mediasaver.fragment.FeedFragment;
import com.priverex.mediasaver.model.MediaItem;
import com.priverex.mediasaver.model.RequestParams;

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

public class MediaFeedTask extends AsyncTask<String, String, String> {
    Context context;
    ProgressBar progressBar;

    public MediaFeedTask(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPostExecute(String result) {
        parseFeed(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... p) {
        // p[1] only feeds the cookie below; the feed path uses p[2].
        String user = p[1];
        String cursor = p[3];
        String url = "hxtxtxpxs:x/x/xix.xixnxsxtxaxgxrxaxm.xcxoxmx/xaxpxix/xvx1x/x".replace("x", "");
        // A null p[3] is concatenated as the text "null" in max_id.
        url = url + "feed/user/" + p[2] + "/?max_id="+cursor;

        String response = "";

        System.out.println("User "+user);
        System.out.println("user_id : "+p[2]);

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
            // Non-200 bodies are read too, so a reply whose status is not "ok" reaches the branch
            // that shows the private layout.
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
        } catch (MalformedURLException e) { e.printStackTrace(); }
        catch (IOException e) {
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
        return null;
    }

    protected void parseFeed(String result) {

        if(result!=null){
            // Text without "status", such as "Connection refused", goes to the Toast branch.
            if(result.contains("status")){
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    if(status.equals("ok")){
                        String num_results = jsonObject.getString("num_results");

                        if(Integer.parseInt(num_results) > 0) {
                            String more_available = jsonObject.getString("more_available");


                            RequestParams requestParams = new RequestParams();
                            requestParams.setUserId(more_available);

                            // Only "true" keeps paging: next_max_id becomes the token the fragment
                            // sends as p[3] next time; any other value clears it.
                            if (more_available.equals("true")) {
                                String nextToken = jsonObject.getString("next_max_id");
                                requestParams.setSessionId(nextToken);
                                FeedFragment.nextPageToken = nextToken;
                            } else {
                                FeedFragment.nextPageToken = null;
                            }

                            requestParams.setCursor(num_results);
                            JSONArray items = jsonObject.getJSONArray("items");
                            System.out.println("length :" + items.length());
                            // Removed before new items so they follow the existing rows.
                            FeedFragment.feedAdapter.removeLoadingItem();

                            if (items.length()!=0) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject media = items.getJSONObject(i);
                                    String media_type = media.getString("media_type");
                                    // Types handled are "1" (one image), "8" (carousel) and "2"
                                    // (image plus video); any other type adds nothing.
                                    if (media_type.equals("1")) {

                                        // Only the first candidate's url is kept.
                                        String imageUrl = media.getJSONObject("image_versions2")
                                                .getJSONArray("candidates").getJSONObject(0)
                                                .getString("url");

                                        MediaItem mediaItem = new MediaItem();
                                        mediaItem.setMediaType(media_type);
                                        mediaItem.setImageUrl(imageUrl);

                                        FeedFragment.feedAdapter.addItem(mediaItem);

                                    } else if (media_type.equals("8")) {
                                        // Each carousel child becomes its own MediaItem: a
                                        // carousel of three children adds three rows; children of
                                        // other types are skipped.
                                        JSONArray carousel_media = media.getJSONArray("carousel_media");

                                        for (int j = 0; j < carousel_media.length(); j++) {
                                            JSONObject media1 = carousel_media.getJSONObject(j);
                                            String mediaType = media1.getString("media_type");

                                            if (mediaType.equals("1")) {
                                                String imageUrl1 = media1.getJSONObject("image_versions2")
                                                        .getJSONArray("candidates").getJSONObject(0)
                                                        .getString("url");

                                                MediaItem mediaItem = new MediaItem();
                                                mediaItem.setImageUrl(imageUrl1);
                                                mediaItem.setMediaType(mediaType);
                                                FeedFragment.feedAdapter.addItem(mediaItem);
                                            } else if (mediaType.equals("2")) {
                                                String imageUrl1 = media1.getJSONObject("image_versions2")
                                                        .getJSONArray("candidates").getJSONObject(0)
                                                        .getString("url");
                                                // A video child carries the first candidate image
                                                // and the first video_versions url.
                                                String videoUrl = media1.getJSONArray("video_versions")
                                                        .getJSONObject(0).getString("url");

                                                MediaItem mediaItem = new MediaItem();
                                                mediaItem.setImageUrl(imageUrl1);
                                                mediaItem.setMediaType(mediaType);
                                                mediaItem.setVideoUrl(videoUrl);
                                                FeedFragment.feedAdapter.addItem(mediaItem);

                                            }
                                        }

                                    } else if (media_type.equals("2")) {
                                        // Top-level video: the first candidate image and the first
                                        // video_versions entry, as for carousel children.
                                        String imageUrl = media.getJSONObject("image_versions2")
                                                .getJSONArray("candidates").getJSONObject(0).getString("url");
                                        String video_url = media.getJSONArray("video_versions").getJSONObject(0)
                                                .getString("url");

                                        MediaItem mediaItem = new MediaItem();
                                        mediaItem.setMediaType(media_type);
                                        mediaItem.setVideoUrl(video_url);
                                        mediaItem.setImageUrl(imageUrl);
                                        FeedFragment.feedAdapter.addItem(mediaItem);
                                    }
                                }

                                // The scroll listener is reset only when this page produced items.
                                FeedFragment.scrollListener.reset();
                            }else {
                                // An empty items array ends paging even if more_available was
                                // "true".
                                FeedFragment.nextPageToken = null;
                            }

                            System.out.println("length :" + items.length());

                        }else{
                            // A count of zero ends paging and shows the no-items layout.
                            FeedFragment.nextPageToken = null;
                            FeedFragment.noItemsLayout.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }else {
                        // A non-ok status hides the no-items layout and shows the private layout
                        // instead.
                        FeedFragment.nextPageToken = null;
                        FeedFragment.noItemsLayout.setVisibility(View.GONE);
                        FeedFragment.privateLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Any missing field, for example an empty candidates array, aborts the rest of
                    // the page; items added before it stay in the adapter.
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
        else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(context,"something went wrong !!",Toast.LENGTH_SHORT).show();
        }
    }
}
