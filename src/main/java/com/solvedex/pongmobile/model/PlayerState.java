/*
 * Holds a player's current level, stage, money and score as GameDatabaseHelper reads them from the
 * user table; score can be set but not read back, and unset fields stay 0.
 */
package com.solvedex.pongmobile.model;

public class PlayerState
{
    private int level, stage, money, score;

    public int getLevel()
    {
        return level;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public int getStage()
    {
        return stage;
    }
    public void setStage(int stage)
    {
        this.stage = stage;
    }
    public int getMoney()
    {
        return money;
    }
    public void setMoney(int money)
    {
        this.money = money;
    }
    public void setScore(int score)
    {
        this.score = score;
    }
}
