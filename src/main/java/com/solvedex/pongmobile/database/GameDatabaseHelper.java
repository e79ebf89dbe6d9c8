/*
 * Keeps a player's progress in SQLite: a one-row pong_user table of level, stage, money and best
 * score, a pong_data table with one row per world id holding a score column per stage plus isFirst
 * and complete flags, and a one-row pong_achieve table of money earned, money spent and combo
 * counts. Each query method opens the database, runs SQL on tables suffixed with the userid, and
 * closes it. The sql, cursor and database fields are shared, so calls on one instance must not
 * overlap. onCreate builds only the tables suffixed 0; onUpgrade adds pong_data_0 rows for new
 * world ids.
 */
package com.solvedex.pongmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.solvedex.pongmobile.model.PlayerState;
import com.solvedex.pongmobile.model.StageClearRecord;
import com.solvedex.pongmobile.model.StageNode;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.utils.AppStorage;

import java.util.ArrayList;

public class GameDatabaseHelper extends SQLiteOpenHelper
{
    private String tag = "PongDatabaseHelper";
    private Context context;
    private Cursor cursor;
    private ArrayList<World> worlds;
    private String sql;
    private SQLiteDatabase database;
    private static final String databaseDir = Environment.getExternalStorageDirectory() + "/database/";
    private String mediaFolder;

    /**
     * The file sits under the media folder named by folder; worlds is kept for onCreate and
     * onUpgrade, and SQLiteOpenHelper runs onUpgrade when targetVersion is above the version
     * stored in the file.
     */
    public GameDatabaseHelper(Context context, String folder, ArrayList<World> worlds, int targetVersion) {
        super(context, AppStorage.getBasePath(context) + "MEDIA/" + folder + "/pong_database.db", null, targetVersion);
        this.context = context;
        mediaFolder = folder;
        this.worlds = worlds;
    }

    /**
     * Returns the first pong_user row as a PlayerState, so userid 0 reads pong_user_0; with no row
     * every field stays 0.
     */
    public PlayerState getUserState(int userid)
    {
        database = getWritableDatabase();
        sql = "SELECT * FROM pong_user_" + userid + ";";
        cursor = database.rawQuery(sql, null);
        PlayerState state = new PlayerState();
        if(cursor.moveToFirst())
        {
            state.setLevel(cursor.getInt(cursor.getColumnIndex("current_level")));
            state.setStage(cursor.getInt(cursor.getColumnIndex("current_stage")));
            state.setMoney(cursor.getInt(cursor.getColumnIndex("current_money")));
            state.setScore(cursor.getInt(cursor.getColumnIndex("current_score")));
        }
        cursor.close();
        database.close();

        return state;
    }

    /**
     * Applies one finished stage: adds gainMoney to current_money and to get_money, keeps the
     * higher of the saved and new score for that stage, and advances the saved level and stage.
     */
    public void saveStageResult(int userid, int level, int stage, int score, int gainMoney)
    {
        database = getWritableDatabase();
        PlayerState state = new PlayerState();

        sql = "SELECT * FROM pong_user_" + userid;      //현재 레벨 정보 받아오기
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            state.setLevel(cursor.getInt(cursor.getColumnIndex("current_level")));
            state.setStage(cursor.getInt(cursor.getColumnIndex("current_stage")));
            state.setMoney(cursor.getInt(cursor.getColumnIndex("current_money")));
            state.setScore(cursor.getInt(cursor.getColumnIndex("current_score")));
        }
        cursor.close();
        // Money comes from the row read before any update: stored 120 plus gainMoney 30 gives 150,
        // written below; with no user row it is just gainMoney.
        int money = state.getMoney() + gainMoney;
        System.out.println("-----money1 : " + money);

        // The column comes from stage, so stage 3 reads stage3 and must match a column onCreate
        // added; no row for level means no score is written.
        sql = "SELECT stage" + stage + " FROM pong_data_" + userid +
                " WHERE level = " + level + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            int savedStage = cursor.getInt(cursor.getColumnIndex("stage" + stage));
            // Only a higher score replaces the saved one: saved 500 and new 480 leaves 500.
            if(savedStage < score)
            {
                sql = "UPDATE pong_data_" + userid + " SET stage" + stage + " = " + score +
                        " WHERE level = " + level + ";";
                database.execSQL(sql);
            }
        }
        cursor.close();

        if(stage != 10)      //현재 스테이지 정보 업데이트
        {
            // Progress only moves forward here: stored level 2, stage 5 and a result of level 2,
            // stage 3 rewrites level 2 and keeps stage 5; a level below the stored one writes
            // nothing.
            if(state.getLevel() <= level)
            {
                sql = "UPDATE pong_user_" + userid + " SET current_level = " + level + ";";
                database.execSQL(sql);
                if(state.getStage() < stage)
                {
                    sql = "UPDATE pong_user_" + userid + " SET current_stage = " + stage + ";";
                    database.execSQL(sql);
                }
            }
        }
        else    //스테이지 클리어(레벨 변경)
        {
            // Stage 10 counts as the last stage: level 2, stage 10 sets current_level 3 and
            // current_stage 0, without comparing with the stored level.
            sql = "UPDATE pong_user_" + userid + " SET current_level = "
                    + (level + 1) + ", current_stage = " + 0 + ";";
            database.execSQL(sql);
        }

        // These UPDATEs have no WHERE, so they rely on each table holding the single row onCreate
        // inserts.
        sql = "UPDATE pong_user_" + userid + " SET current_money = " + money + ";";      //돈 업데이트1
        database.execSQL(sql);
        System.out.println("-----money2 : " + money);

        // get_money only grows by gainMoney, while current_money is also reduced by purchaseLevel,
        // so get_money stays the total ever earned.
        sql = "SELECT get_money FROM pong_achieve_" + userid + ";";        //돈 업데이트2
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            int achieve = cursor.getInt(cursor.getColumnIndex("get_money")) + gainMoney;
            System.out.println("-----money3 : " + achieve);
            sql = "UPDATE pong_achieve_" + userid + " SET get_money = " + achieve + ";";
            database.execSQL(sql);
        }
        cursor.close();
        database.close();
    }

    /**
     * Adds comboCount[0..4] to combo10 through combo50 in that order: stored combo20 of 4 plus
     * comboCount[1] of 2 gives 6. comboCount needs at least five entries when the row exists; with
     * no row the UPDATE changes nothing.
     */
    public void addComboCounts(int userid, int[] comboCount)
    {
        int combo[] = new int[5];

        database = getWritableDatabase();
        sql = "SELECT * FROM pong_achieve_" + userid + ";";
        cursor = database.rawQuery(sql, null);

        if(cursor.moveToFirst())
        {
            combo[0] = cursor.getInt(cursor.getColumnIndex("combo10")) + comboCount[0];
            combo[1] = cursor.getInt(cursor.getColumnIndex("combo20")) + comboCount[1];
            combo[2] = cursor.getInt(cursor.getColumnIndex("combo30")) + comboCount[2];
            combo[3] = cursor.getInt(cursor.getColumnIndex("combo40")) + comboCount[3];
            combo[4] = cursor.getInt(cursor.getColumnIndex("combo50")) + comboCount[4];
        }

        sql = "UPDATE pong_achieve_" + userid + " SET combo10 = " + combo[0] + ", combo20 = "
                + combo[1] + ", combo30 = " + combo[2] + ", combo40 = " + combo[3] +
                ", combo50 = " + combo[4] + ";";
        database.execSQL(sql);

        cursor.close();
        database.close();
    }

    /**
     * Adds money, which may be negative, to current_money; returns false if any step throws, and
     * the close after the catch runs either way.
     */
    public boolean addMoney(int userid, int money)
    {
        boolean isAdded = true;
        try
        {
            // getUserState opens and closes the database itself, so the database is reopened below
            // before the write.
            int sumMoney = getUserState(userid).getMoney();
            sumMoney += money;

            database = getWritableDatabase();

            sql = "UPDATE pong_user_" + userid + " SET current_money = " + sumMoney + ";";
            System.out.println("-----query =:" + sql);
            database.execSQL(sql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            isAdded = false;
        }

        database.close();
        return isAdded;
    }

    /**
     * Returns combo10 through combo50 in that order, or an empty list when there is no achievement
     * row.
     */
    public ArrayList<Integer> getComboCounts(int userid)
    {
        ArrayList<Integer> list = new ArrayList<>();

        database = getWritableDatabase();
        sql = "SELECT * FROM pong_achieve_" + userid + ";";
        System.out.println("-----getComboCount query : " + sql);
        cursor = database.rawQuery(sql, null);

        if(cursor.moveToFirst())
        {
            list.add(cursor.getInt(cursor.getColumnIndex("combo10")));
            list.add(cursor.getInt(cursor.getColumnIndex("combo20")));
            list.add(cursor.getInt(cursor.getColumnIndex("combo30")));
            list.add(cursor.getInt(cursor.getColumnIndex("combo40")));
            list.add(cursor.getInt(cursor.getColumnIndex("combo50")));
        }
        cursor.close();
        database.close();

        return list;
    }

    /**
     * True only when the level's isFirst is still 0 and the previous level's stage10 holds a
     * score: for level 3, isFirst 0 with level 2 stage10 of 850 gives true, stage10 of 0 gives
     * false. Level 0 and a missing previous row count as cleared; a missing row for level gives
     * true.
     */
    public boolean isLevelUnlocked(int userid, int level)
    {
        boolean previousCleared = true;
        boolean firstVisit = false;
        database = getWritableDatabase();

        sql = "SELECT isFirst FROM pong_data_" + userid + " WHERE level = " + level + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            firstVisit = cursor.getInt(cursor.getColumnIndex("isFirst")) == 0;
            if(level == 0)
            {
                previousCleared = true;
            }
            else
            {
                sql = "SELECT stage10 FROM pong_data_" + userid + " WHERE level = " + (level - 1) + ";";
                // Closed before reassigning so the first query's cursor is not left open.
                cursor.close();
                cursor = database.rawQuery(sql, null);
                if(cursor.moveToFirst())
                {
                    previousCleared = cursor.getInt(cursor.getColumnIndex("stage10")) != 0;
                    //마지막 스테이지의 이전레벨을 인자로 넘기므로 클리어레코드의 10스테이지 저장유무로 판단한다.
                }
                else
                {
                    previousCleared = true;
                }
            }
        }
        else
        {
            previousCleared = true;
            firstVisit = true;
        }
        cursor.close();
        database.close();

        return firstVisit && previousCleared;
    }

    /**
     * Sets isFirst to 1, after which isLevelUnlocked returns false and isLevelOpen true for that
     * level; no matching row means no change.
     */
    public void markFirstPlayed(int userid, int level)
    {
        database = getWritableDatabase();
        sql = "UPDATE pong_data_" + userid + " SET isFirst = 1 WHERE level = " + level + ";";
        database.execSQL(sql);
        database.close();
    }

    /**
     * Index 0 is get_money, the total earned, and index 1 use_money, the total spent through
     * purchaseLevel; both stay 0 without a row.
     */
    public int[] getMoneyTotals(int userid)
    {
        int money[] = new int[2];

        database = getWritableDatabase();
        sql = "SELECT * FROM pong_achieve_" + userid + ";";
        System.out.println("-----getComboCount query : " + sql);
        cursor = database.rawQuery(sql, null);

        if(cursor.moveToFirst())
        {
            money[0] = cursor.getInt(cursor.getColumnIndex("get_money"));
            money[1] = cursor.getInt(cursor.getColumnIndex("use_money"));
        }
        cursor.close();
        database.close();

        return money;
    }

    /**
     * Returns the score saveHighScore keeps, or 0 without a user row.
     */
    public int getCurrentScore(int userid)
    {
        int score = 0;
        database = getWritableDatabase();
        sql = "SELECT current_score FROM pong_user_" + userid + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
            score = cursor.getInt(cursor.getColumnIndex("current_score"));
        cursor.close();
        database.close();

        return score;
    }

    /**
     * True only for an existing row with isFirst 1, that is after markFirstPlayed; a missing row
     * gives false.
     */
    public boolean isLevelOpen(int userid, int level)
    {
        boolean open = true;
        database = getWritableDatabase();

        sql = "SELECT isFirst FROM pong_data_" + userid + " WHERE level = " + level + ";";
        System.out.println("-----isOpen query : " + sql);
        cursor = database.rawQuery(sql, null);

        if(cursor.moveToFirst())
            open = cursor.getInt(cursor.getColumnIndex("isFirst")) == 1;
        else
            open = false;

        System.out.println("-----isOpen : " + open);
        cursor.close();
        database.close();
        return open;
    }

    /**
     * True when stage10 holds a score but complete is still 0, meaning the last stage is cleared
     * and markLevelComplete has not run; false without a row.
     */
    public boolean isLevelPassed(int userid, int level)
    {
        boolean unfinished = false, stageCleared = false;
        database = getWritableDatabase();
        sql = "SELECT complete, stage10 FROM pong_data_" + userid + " WHERE level = " + level + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            unfinished = cursor.getInt(cursor.getColumnIndex("complete")) == 0;
            stageCleared = cursor.getInt(cursor.getColumnIndex("stage10")) != 0;
        }
        cursor.close();
        database.close();
        return unfinished && stageCleared;
    }

    /**
     * True only when complete is 1, as markLevelComplete sets it; false without a row.
     */
    public boolean isLevelComplete(int userid, int level)
    {
        boolean complete = true;
        database = getWritableDatabase();
        sql = "SELECT complete FROM pong_data_" + userid + " WHERE level = " + level + ";";
        System.out.println("-----isOpen query : " + sql);
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
            complete = cursor.getInt(cursor.getColumnIndex("complete")) == 1;
        else
            complete = false;
        System.out.println("-----isComplete : " + complete);
        cursor.close();
        database.close();
        return complete;
    }

    public void markLevelComplete(int userid, int level)
    {
        database = getWritableDatabase();
        sql = "UPDATE pong_data_" + userid + " SET complete = 1 WHERE level = " + level + ";";
        database.execSQL(sql);
        database.close();
    }

    /**
     * Copies the level's row; with no row every field stays 0. It reads columns stage1 to stage10,
     * which exist only if the first world's node numbers include 1 to 10.
     */
    public StageClearRecord getStageClearRecord(int userid, int level)
    {
        database = getWritableDatabase();
        StageClearRecord record = new StageClearRecord();
        sql = "SELECT * FROM pong_data_" + userid + " WHERE level = " + level + ";";
        System.out.println("-----getCurrentLevelStageClearData query : " + sql);
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            record.setIsFirst(cursor.getInt(cursor.getColumnIndex("isFirst")));
            record.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            record.setComplete(cursor.getInt(cursor.getColumnIndex("complete")));
            record.setStage1(cursor.getInt(cursor.getColumnIndex("stage1")));
            record.setStage2(cursor.getInt(cursor.getColumnIndex("stage2")));
            record.setStage3(cursor.getInt(cursor.getColumnIndex("stage3")));
            record.setStage4(cursor.getInt(cursor.getColumnIndex("stage4")));
            record.setStage5(cursor.getInt(cursor.getColumnIndex("stage5")));
            record.setStage6(cursor.getInt(cursor.getColumnIndex("stage6")));
            record.setStage7(cursor.getInt(cursor.getColumnIndex("stage7")));
            record.setStage8(cursor.getInt(cursor.getColumnIndex("stage8")));
            record.setStage9(cursor.getInt(cursor.getColumnIndex("stage9")));
            record.setStage10(cursor.getInt(cursor.getColumnIndex("stage10")));
        }
        cursor.close();
        database.close();
        return record;
    }

    /**
     * Moves price from current_money to use_money: 300 with price 250 leaves 50 and returns true,
     * while 200 returns false and writes nothing. With no user row the money counts as 0.
     */
    public boolean purchaseLevel(int userid, int price)
    {
        boolean purchased = true;
        int currentMoney = 0;
        database = getWritableDatabase();
        sql = "SELECT * FROM pong_user_" + userid + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
            currentMoney = cursor.getInt(cursor.getColumnIndex("current_money"));
        if(currentMoney < price)
        {
            purchased = false;
            cursor.close();
            database.close();
        }
        else
        {
            int updatedMoney = currentMoney - price;

            sql = "UPDATE pong_user_" + userid + " SET current_money = " + updatedMoney + ";";
            database.execSQL(sql);

            int updatedUse = 0;
            sql = "SELECT * FROM pong_achieve_" + userid + ";";
            cursor.close();
            cursor = database.rawQuery(sql, null);
            if(cursor.moveToFirst())
                updatedUse = cursor.getInt(cursor.getColumnIndex("use_money")) + price;

            // With no achievement row updatedUse stays 0 and this UPDATE matches no rows.
            sql = "UPDATE pong_achieve_" + userid + " SET use_money = " + updatedUse + ";";
            database.execSQL(sql);

            cursor.close();
            database.close();
        }
        return purchased;
    }

    /**
     * Writes score when it is at least the stored one, so a tie of 900 against 900 also returns
     * true; false without a user row.
     */
    public boolean saveHighScore(int userid, int score)
    {
        boolean isHighScore = false;

        database = getWritableDatabase();
        sql = "SELECT current_score FROM pong_user_" + userid + ";";
        cursor = database.rawQuery(sql, null);
        if(cursor.moveToFirst())
        {
            int highScore = cursor.getInt(cursor.getColumnIndex("current_score"));
            if(score >= highScore)
            {
                sql = "UPDATE pong_user_" + userid + " SET current_score = " + score + ";";
                database.execSQL(sql);
                isHighScore = true;
            }
        }
        cursor.close();
        database.close();
        return isHighScore;
    }

    /**
     * SQLiteOpenHelper calls this once when the file holds no database yet. worlds must hold at
     * least one world, since the stage columns come from the first world's levels.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        System.out.println("-----SQLiteDatabase onCreate");

        ArrayList<StageNode> list = worlds.get(0).getLevels();

        //유저 정보 테이블 새로 생성
        sql = "CREATE TABLE pong_user_0 (current_level INTEGER default 0, " +
                "current_stage INTEGER default 0, current_money INTEGER default 0, current_score INTEGER default 0);";
        System.out.println("-----CREATE TABLE IF NOT EXIST user_info query : " + sql);
        // The user row starts at level 1, stage 0, with no money or score.
        db.execSQL(sql);
        sql = "INSERT INTO pong_user_0 (current_level, current_stage, current_money, current_score) VALUES (1, 0, 0, 0);";
        System.out.println("-----INSERT INTO pong_data query : " + sql);
        db.execSQL(sql);

        //스테이지 클리어 기록 테이블 새로 생성
        sql = "CREATE TABLE pong_data_0 (isFirst INTEGER default 0, level INTEGER UNIQUE, complete INTEGER default 0);";
        System.out.println("-----CREATE TABLE IF NOT EXIST game_data query : " + sql);
        db.execSQL(sql);
        for(int i=0; i<worlds.size(); i++)
        {
            // One row per world id; level is UNIQUE, so a repeated id makes this INSERT throw.
            sql = "INSERT INTO pong_data_0 (level) VALUES (" + worlds.get(i).getId() + ");";
            System.out.println("-----INSERT INTO game_data query : " + sql);
            db.execSQL(sql);
        }
        // Columns are added after the rows, and ADD COLUMN with a default gives the existing rows
        // 0. Node numbers 1 to 10 give stage1 to stage10; a repeated number makes the ALTER fail
        // on a duplicate column.
        for(int i=0; i<list.size(); i++)
        {
            sql = "ALTER TABLE pong_data_0 ADD COLUMN stage" + list.get(i).getNumber() + " INTEGER default 0;";
            System.out.println("-----ALTER TABLE game_data query : " + sql);
            db.execSQL(sql);
        }

        //업적 정보 테이블 새로 생성
        sql = "CREATE TABLE pong_achieve_0 (get_money INTEGER default 0, use_money INTEGER default 0," +
                " combo10 INTEGER default 0, combo20 INTEGER default 0, combo30 INTEGER default 0, combo40 INTEGER default 0," +
                " combo50 INTEGER default 0);";
        System.out.println("-----CREATE TABLE IF NOT EXIST pong_achieve query : " + sql);
        // The achievement table gets one row with every counter at 0, the row that later updates
        // without WHERE rely on.
        db.execSQL(sql);
        sql = "INSERT INTO pong_achieve_0 (get_money) VALUES (0);";
        System.out.println("-----INSERT INTO pong_achieve query : " + sql);
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
    }

    /**
     * Runs when targetVersion exceeds the stored version. Only rows for new world ids are added;
     * no stage columns are added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        System.out.println("-----onUpgrade");
        // All inserts commit together; an IllegalStateException is printed and leaves the
        // transaction unmarked, so endTransaction rolls it back, while other exceptions such as
        // SQLiteException propagate after the rollback.
        db.beginTransaction();
        try {
            for(int i=0; i<worlds.size(); i++)
            {
                boolean levelData = false;
                // Checks first because level is UNIQUE and inserting an existing id would throw.
                sql = "SELECT level FROM pong_data_0 WHERE level = " + worlds.get(i).getId() + ";";
                cursor = db.rawQuery(sql, null);
                if(cursor.moveToFirst())
                    levelData = true;
                cursor.close();
                if(!levelData) {
                    sql = "INSERT INTO pong_data_0 (level) VALUES (" + worlds.get(i).getId() + ");";
                    System.out.println("-----update query : " + sql);
                    db.execSQL(sql);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
