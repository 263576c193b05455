/*
 * Keeps two lists of StoryItem, favorites and recently viewed, as Gson JSON strings in the app's
 * private SharedPreferences file named by AppConstants.PREFERENCES_NAME, each under its own key.
 * Every change reads the whole list, edits it in memory and writes the whole list back, so callers
 * go through the add and remove methods rather than editing a returned list. The getters return
 * null when nothing has been saved yet, and the add methods treat that as an empty list.
 */
package com.priverex.mediasaver.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.priverex.mediasaver.model.StoryItem;

import java.util.ArrayList;
import java.util.Arrays;

public class SavedListStore {
    public void saveFavorites(Context context, ArrayList<StoryItem> arrayList) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("Favorite", new com.google.gson.Gson().toJson(arrayList));
        // commit() writes synchronously and replaces whatever list was stored before.
        edit.commit();
    }

    /**
     * There is no duplicate check: the same item added twice is stored twice, and removeFavorite
     * later drops both, since it matches by video URL.
     */
    public void addFavorite(Context context, StoryItem toggleItem) {
        ArrayList<StoryItem> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        favorites.add(toggleItem);
        saveFavorites(context, favorites);
    }

    /**
     * Does nothing if no favorites were ever saved; otherwise every entry whose video URL equals
     * the item's is removed, and the list is written back even when none matched.
     */
    public void removeFavorite(Context context, StoryItem toggleItem) {
        ArrayList<StoryItem> favorites = getFavorites(context);
        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getVideoUrl().equals(toggleItem.getVideoUrl())) {
                    // The index steps back after a removal, so an adjacent match is not skipped.
                    favorites.remove(i--);
                }
            }
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<StoryItem> getFavorites(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains("Favorite")) {
            String string = sharedPreferences.getString("Favorite", null);
            // Returns a new mutable list on each call; changes to it are not stored until
            // saveFavorites runs.
            return new ArrayList<>(Arrays.asList(new com.google.gson.Gson().fromJson(string, StoryItem[].class)));
        }
        return null;
    }

    /**
     * Puts the item at the front of the recent list unless it is already there;
     * a full list of 10 drops its last entry first.
     */
    public void addRecent(Context context, StoryItem currentItem) {
        ArrayList<StoryItem> recents = getRecents(context);
        if (recents == null) {
            recents = new ArrayList<>();
        }
        System.out.println("<><>" + recents.size());
        ArrayList<String> recentIds;
        // Both branches skip an item whose video URL is already present, so revisiting an item
        // keeps its old position. With ten entries A to J, a new K drops J and the list becomes K,
        // A to I.
        if (recents.size() != 10) {
            recentIds = new ArrayList<>();
            for (int i = 0; i < recents.size(); i++) {
                recentIds.add(recents.get(i).getVideoUrl());
            }
            if (!recentIds.contains(currentItem.getVideoUrl())) {
                recents.add(0, currentItem);
            }
        } else {
            recentIds = new ArrayList<>();
            for (int i = 0; i < recents.size(); i++) {
                recentIds.add(recents.get(i).getVideoUrl());
            }
            if (!recentIds.contains(currentItem.getVideoUrl())) {
                recents.remove(recents.size() - 1);
                recents.add(0, currentItem);
            }
        }
        saveRecents(context, recents);
    }

    public void saveRecents(Context context, ArrayList<StoryItem> arrayList) {
        SharedPreferences.Editor edit = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("Recentssss", new com.google.gson.Gson().toJson(arrayList));
        edit.commit();
    }

    public ArrayList<StoryItem> getRecents(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.contains("Recentssss")) {
            String string = sharedPreferences.getString("Recentssss", null);
            return new ArrayList<>(Arrays.asList(new com.google.gson.Gson().fromJson(string, StoryItem[].class)));
        }
        return null;
    }
}
