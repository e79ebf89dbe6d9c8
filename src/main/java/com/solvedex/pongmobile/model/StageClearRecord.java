/*
 * Holds one pong_data row as GameDatabaseHelper.getStageClearRecord copies it: the isFirst and
 * complete flags, the level key and the best score of each of stages one to ten. Every field is 0
 * when no row exists. The flags and level have setters only; the ten stage scores can be read
 * back.
 */
package com.solvedex.pongmobile.model;

public class StageClearRecord
{
    /**
     * 1 after markFirstPlayed has run for this level, else 0.
     */
    private int isFirst;
    private int level;
    /**
     * 1 after markLevelComplete has run, else 0.
     */
    private int complete;
    /**
     * A stage score of 0 means nothing has been saved, since saveStageResult writes only a score
     * above the stored one.
     */
    private int stage1;
    private int stage2;
    private int stage3;
    private int stage4;
    private int stage5;
    private int stage6;
    private int stage7;
    private int stage8;
    private int stage9;
    /**
     * isLevelUnlocked and isLevelPassed treat a nonzero stage10 as the level's last stage cleared.
     */
    private int stage10;

    public int getStage1()
    {
        return stage1;
    }
    public void setIsFirst(int isFirst)
    {
        this.isFirst = isFirst;
    }
    public int getStage2()
    {
        return stage2;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public int getStage3()
    {
        return stage3;
    }
    public void setComplete(int complete)
    {
        this.complete = complete;
    }
    public int getStage4()
    {
        return stage4;
    }
    public void setStage1(int stage1)
    {
        this.stage1 = stage1;
    }
    public int getStage5()
    {
        return stage5;
    }
    public void setStage2(int stage2)
    {
        this.stage2 = stage2;
    }
    public int getStage6()
    {
        return stage6;
    }
    public void setStage3(int stage3)
    {
        this.stage3 = stage3;
    }
    public int getStage7()
    {
        return stage7;
    }
    public void setStage4(int stage4)
    {
        this.stage4 = stage4;
    }
    public int getStage8()
    {
        return stage8;
    }
    public void setStage5(int stage5)
    {
        this.stage5 = stage5;
    }
    public int getStage9()
    {
        return stage9;
    }
    public void setStage6(int stage6)
    {
        this.stage6 = stage6;
    }
    public int getStage10()
    {
        return stage10;
    }
    public void setStage7(int stage7)
    {
        this.stage7 = stage7;
    }
    public void setStage8(int stage8)
    {
        this.stage8 = stage8;
    }
    public void setStage9(int stage9)
    {
        this.stage9 = stage9;
    }
    public void setStage10(int stage10)
    {
        this.stage10 = stage10;
    }
}
