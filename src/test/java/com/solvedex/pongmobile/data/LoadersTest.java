/*
 * Checks StageLoader and StageDataLoader against JSON files written into a JUnit temporary folder.
 * page writes one file into a named subfolder. StageLoader is given folder paths that each hold a
 * stage.json, while StageDataLoader is given the path of a data.json. The tests cover output
 * order, null when any input is missing or incomplete, empty results, and skipped entries.
 */
package com.solvedex.pongmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.World;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String page(String name, String file, String json) throws IOException {
        File dir = new File(folder.getRoot(), name);
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The folder is returned, not the file; callers that need the file add "/data.json"
        // themselves.
        return dir.getPath();
    }

    /**
     * treasure_x comes only from extra, so passing "" builds a world without that key.
     */
    private static String world(int level, String extra) {
        return "{\"values\":{\"level\":" + level + ",\"level_title\":\"L\",\"level_background\":\"bg0.png\","
                + "\"treasure_y\":330,\"stages\":[{\"num\":0,\"x\":150,\"y\":1450,\"stage\":1}]" + extra + "}}";
    }

    @Test
    public void stageLoaderReadsEveryPageInPathOrder() throws IOException {
        String second = page("1", "stage.json", world(2, ",\"treasure_x\":840"));
        String first = page("0", "stage.json", world(1, ",\"treasure_x\":840"));
        // The folder "1" is passed before "0", yet the world from "0" (id 1) comes first, so the
        // order follows the paths and not the arguments.
        ArrayList<World> worlds = new StageLoader().loadStages(second, first);
        assertEquals(2, worlds.size());
        assertEquals(1, worlds.get(0).getId());
        assertEquals(840, worlds.get(0).getTreasureX());
        assertEquals(330, worlds.get(0).getTreasureY());
        assertEquals(1, worlds.get(1).getLevels().get(0).getNumber());
        // A null path array gives an empty list, not null.
        assertTrue(new StageLoader().loadStages((String[]) null).isEmpty());
    }

    @Test
    public void stageLoaderFailsTheWholeLoadOnAMissingFileOrKey() throws IOException {
        String good = page("0", "stage.json", world(1, ",\"treasure_x\":840"));
        // One missing folder makes the whole result null, even though the other page is valid.
        assertNull(new StageLoader().loadStages(good, folder.getRoot() + "/none"));
        // A world without treasure_x also makes the whole load null.
        assertNull(new StageLoader().loadStages(good, page("1", "stage.json", world(2, ""))));
        // A file without the "values" key gives null as well.
        assertNull(new StageLoader().loadStages(page("2", "stage.json", "{\"other\":{}}")));
    }

    @Test
    public void stageDataLoaderReadsChaptersAndSkipsIncompleteWords() throws IOException {
        // Stage 1 holds " go " with a meaning and "up" without a "kor" key; stage 2 has no "data"
        // at all.
        String path = page("0", "data.json", "{\"datas\":{\"stages\":[{\"stage\":1,\"data\":["
                + "{\"num\":0,\"eng\":\" go \",\"kor\":\"가다\",\"level\":1},{\"num\":1,\"eng\":\"up\",\"level\":1}]},"
                + "{\"stage\":2}]}}") + "/data.json";
        ArrayList<Chapter> chapters = new StageDataLoader().loadStageData(path);
        // Only stage 1 becomes a chapter, and it keeps only the complete word, with the spaces
        // around "go" trimmed.
        assertEquals(1, chapters.size());
        assertEquals(1, chapters.get(0).getStages().size());
        assertEquals("go", chapters.get(0).getStages().get(0).getName());
        assertEquals("가다", chapters.get(0).getStages().get(0).getDescription());
    }

    @Test
    public void stageDataLoaderGivesNullForNoFileAndNothingWithoutData() throws IOException {
        assertNull(new StageDataLoader().loadStageData(folder.getRoot() + "/none/data.json"));
        // A missing file gives null, while a file without "datas" gives an empty list.
        assertTrue(new StageDataLoader().loadStageData(page("0", "data.json", "{\"x\":1}") + "/data.json").isEmpty());
    }
}
