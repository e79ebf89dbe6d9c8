/*
 * Reads one JSON file of chapters on a background thread and turns it into a list of Chapter
 * objects, each holding its StageInfo entries. execute() passes the file path as the first
 * parameter. loadStageData reads the whole file, then walks datas.stages; each stage object
 * becomes a Chapter, and its data array becomes StageInfo items. The result goes to onDataLoaded
 * on the UI thread, which subclasses can override to use the list.
 */
package com.solvedex.pongmobile.data;

import android.os.AsyncTask;

import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.StageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageDataLoader extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        // The varargs array is cast to String[], so every parameter passed to execute() has to be
        // a String; only the first is used.
        return loadStageData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDataLoaded((ArrayList<Chapter>) o);
    }

    /**
     * Hook for the loaded list, run from onPostExecute. It gets null when the file is missing or
     * unreadable, and a possibly empty list otherwise; the base version only logs the size.
     */
    protected void onDataLoaded(ArrayList<Chapter> chapters) {
        super.onPostExecute(chapters);
        if (chapters != null) {
            System.out.println("-----pong data size : " + chapters.size());
        }
    }

    /**
     * Returns null when the file is missing or a read fails, and an empty list when the top level
     * has no "datas". A JSONException partway through keeps the chapters already added, so callers
     * can get a partial list.
     */
    protected ArrayList<Chapter> loadStageData(String... params) {
        ArrayList<Chapter> chapters = new ArrayList<>();
        StringBuilder builder = null;
        File f = new File(params[0]);
        if (f.exists()) {
            builder = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are put back so the text handed to the JSON parser keeps its
                    // original layout.
                    builder.append(line).append("\n");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        try {
            JSONObject json = new JSONObject(builder.toString());
            if (!json.has("datas")) {
                return chapters;
            }
            JSONObject datas = json.getJSONObject("datas");
            JSONArray words, chapterArray;
            JSONObject chapterJson, wordJson;
            Chapter chapter;
            StageInfo word;
            ArrayList<StageInfo> list;
            if (datas.has("stages")) {
                chapterArray = datas.getJSONArray("stages");
                for (int i = 0; i < chapterArray.length(); i++) {
                    chapterJson = chapterArray.getJSONObject(i);
                    // Chapters missing either "stage" or "data" are skipped silently instead of
                    // failing the load.
                    if (chapterJson.has("stage") && chapterJson.has("data")) {
                        chapter = new Chapter();
                        chapter.setId(chapterJson.getInt("stage"));
                        words = chapterJson.getJSONArray("data");
                        list = new ArrayList<>();
                        for (int j = 0; j < words.length(); j++) {
                            wordJson = words.getJSONObject(j);
                            word = new StageInfo();
                            // A word entry that lacks any of the four keys is dropped, so a
                            // chapter's list can be shorter than its data array, or empty.
                            if (wordJson.has("num") && wordJson.has("eng") && wordJson
                                    .has("kor") && wordJson.has("level")) {
                                word.setId(wordJson.getInt("num"));
                                word.setName(wordJson.getString("eng").trim());
                                word.setDescription(wordJson.getString("kor").trim());
                                word.setOrder(wordJson.getInt("level"));
                                list.add(word);
                            }
                        }
                        chapter.setStages(list);
                        chapters.add(chapter);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chapters;
    }
}
