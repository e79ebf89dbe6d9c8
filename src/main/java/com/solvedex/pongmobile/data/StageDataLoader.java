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

/**
 * Background task that reads a single chapter file and builds Chapter objects with their StageInfo
 * entries.
 */
public class StageDataLoader extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadStageData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Unchecked cast. The value can be null when the file was missing or unreadable.
        onDataLoaded((ArrayList<Chapter>) o);
    }

    protected void onDataLoaded(ArrayList<Chapter> pong) {
        super.onPostExecute(pong);
        if (pong != null) {
            System.out.println("-----pong data size : " + pong.size());
        }
    }

    /**
     * Returns null only when the file is missing or unreadable. A file without "datas" or "stages"
     * gives an empty list. A JSONException keeps the chapters added before it.
     */
    protected ArrayList<Chapter> loadStageData(String... params) {
        ArrayList<Chapter> pong = new ArrayList<>();
        StringBuilder builder = null;
        // Only params[0] is used, so at least one path must be passed.
        File f = new File(params[0]);
        if (f.exists()) {
            builder = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream(f);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = reader.readLine()) != null) {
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
                return pong;
            }
            JSONObject datas = json.getJSONObject("datas");
            JSONArray stages, datas_stages;
            JSONObject datas_stage, datas_pong;
            Chapter c;
            StageInfo s;
            ArrayList<StageInfo> list;
            if (datas.has("stages")) {
                datas_stages = datas.getJSONArray("stages");
                for (int i = 0; i < datas_stages.length(); i++) {
                    datas_stage = datas_stages.getJSONObject(i);
                    // Chapters lacking "stage" or "data" are skipped without notice.
                    if (datas_stage.has("stage") && datas_stage.has("data")) {
                        c = new Chapter();
                        c.setId(datas_stage.getInt("stage"));
                        stages = datas_stage.getJSONArray("data");
                        list = new ArrayList<>();
                        for (int j = 0; j < stages.length(); j++) {
                            datas_pong = stages.getJSONObject(j);
                            s = new StageInfo();
                            // Entries missing any of the four keys are skipped. The chapter is
                            // still added, possibly with an empty list.
                            if (datas_pong.has("num") && datas_pong.has("eng") && datas_pong
                                    .has("kor") && datas_pong.has("level")) {
                                s.setId(datas_pong.getInt("num"));
                                s.setName(datas_pong.getString("eng").trim());
                                s.setDescription(datas_pong.getString("kor").trim());
                                s.setOrder(datas_pong.getInt("level"));
                                list.add(s);
                            }
                        }
                        c.setStages(list);
                        pong.add(c);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pong;
    }
}
