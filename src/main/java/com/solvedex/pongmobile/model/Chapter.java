/*
 * Serializable holder pairing a chapter id with its list of StageInfo entries; setStages keeps the
 * given list itself, so later changes to it show through getStages.
 */
package com.solvedex.pongmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable
{
    private int id;
    private ArrayList<StageInfo> stages;

    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setStages(ArrayList<StageInfo> stages)
    {
        this.stages = stages;
    }
    public ArrayList<StageInfo> getStages()
    {
        return stages;
    }
}
