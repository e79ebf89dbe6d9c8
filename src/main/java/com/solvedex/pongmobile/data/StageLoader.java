/*
 * Loads the definitions of several worlds on a background thread, one "stage.json" per directory
 * path given to execute(), and builds World objects holding positioned StageNode entries. Paths
 * are sorted first, so worlds come out in lexical path order, not argument order. The load is
 * all-or-nothing for missing files, read errors and incomplete world headers, but a JSON error
 * only skips that one world. Nothing here overrides onPostExecute, so the returned list reaches
 * only whatever onPostExecute a subclass provides.
 */
package com.solvedex.pongmobile.data;

import android.os.AsyncTask;

import com.solvedex.pongmobile.model.StageNode;
import com.solvedex.pongmobile.model.World;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StageLoader extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadStages((String[]) params);
    }

    /**
     * Gives an empty list for null or empty params. Gives null when any directory lacks
     * stage.json, a read fails, a file has no "values", or a header key is missing.
     */
    protected ArrayList<World> loadStages(String... params) {
        ArrayList<World> worldList = new ArrayList<World>();
        ArrayList<String> paths = new ArrayList<>();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                paths.add(params[i]);
            }
        }
        // The sort is lexical, so for example "w10" comes before "w2"; world order follows the
        // path names, not each world's "level" id.
        Collections.sort(paths);
        File file;
        StringBuilder builder = null;
        for (int j = 0; j < paths.size(); j++) {
            file = new File(paths.get(j) + "/stage.json");
            if (file.exists()) {
                builder = new StringBuilder();
                try {
                    FileInputStream fis = new FileInputStream(file);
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
                try {
                    JSONObject json = new JSONObject(builder.toString());
                    if (!json.has("values")) {
                        return null;
                    }
                    JSONObject values = json.getJSONObject("values");
                    if (values.has("level") && values.has("level_title") && values.has("treasure_x")
                            && values.has("treasure_y") && values.has("level_background")
                            && values.has("stages")) {
                        World world = new World();
                        world.setId(values.getInt("level"));
                        world.setName(values.getString("level_title").trim());
                        world.setDescription(values.getString("level_background").trim());
                        world.setTreasureX(values.getInt("treasure_x"));
                        world.setTreasureY(values.getInt("treasure_y"));
                        JSONArray stages = values.getJSONArray("stages");
                        ArrayList<StageNode> nodes = new ArrayList<>();
                        JSONObject stage;
                        StageNode node;
                        // Each stage must have num, x, y and stage; a missing key throws
                        // JSONException, and the catch below then drops the whole world.
                        for (int i = 0; i < stages.length(); i++) {
                            stage = stages.getJSONObject(i);
                            node = new StageNode();
                            node.setId(stage.getInt("num"));
                            node.setX(stage.getInt("x"));
                            node.setY(stage.getInt("y"));
                            node.setNumber(stage.getInt("stage"));
                            // Every node starts unselected; selection is left to later code.
                            node.setSelected(false);
                            nodes.add(node);
                        }
                        world.setLevels(nodes);
                        worldList.add(world);
                    } else {
                        // an incomplete world definition aborts the whole load
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
        }
        return worldList;
    }
}
