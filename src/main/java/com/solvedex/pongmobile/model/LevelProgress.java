package com.solvedex.pongmobile.model;

/**
 * Holds a level number, a stage number and an unlocked flag; only the stage can be read back.
 */
public class LevelProgress
{
    private int level, stage;
    private boolean unlocked;

    public int getStage()
    {
        return stage;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public void setUnlocked(boolean unlocked)
    {
        this.unlocked = unlocked;
    }
    public void setStage(int stage)
    {
        this.stage = stage;
    }
}
