/*
 * Holds a level's id, index, score and Reward; score and reward can be read back, while id and
 * index have setters only.
 */
package com.solvedex.pongmobile.model;

public class Level
{
    private int id;
    private int index;
    private int score;
    private Reward reward;

    public int getScore()
    {
        return score;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setReward(Reward reward)
    {
        this.reward = reward;
    }
    public Reward getReward()
    {
        return reward;
    }
    public void setIndex(int index)
    {
        this.index = index;
    }
    public void setScore(int score)
    {
        this.score = score;
    }
}
