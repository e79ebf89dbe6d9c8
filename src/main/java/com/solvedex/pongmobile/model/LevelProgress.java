package com.solvedex.pongmobile.model;

/**
 * Holds a level number, its star total and an unlocked flag; only the star total can be read back.
 */
public class LevelProgress
{
    private int level, starCount;
    private boolean unlocked;

    public int getStarCount()
    {
        return starCount;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public void setUnlocked(boolean unlocked)
    {
        this.unlocked = unlocked;
    }
    public void setStarCount(int starCount)
    {
        this.starCount = starCount;
    }
}
