/*
 * Serializable bean for one achievement: a name and description, a threshold value and a reward
 * value, each with a plain getter and setter that store and return the value unchanged, with no
 * range or null checks.
 */
package com.solvedex.pongmobile.model;

import java.io.Serializable;

public class Achievement implements Serializable
{
    private String name;
    private String description;
    private int threshold;
    private int reward;

    public int getReward()
    {
        return reward;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setReward(int reward)
    {
        this.reward = reward;
    }
    public String getName()
    {
        return name;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }
    public int getThreshold()
    {
        return threshold;
    }
    public String getDescription()
    {
        return description;
    }
}
