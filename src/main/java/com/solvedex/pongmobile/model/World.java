package com.solvedex.pongmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A world covering startLevel to endLevel. GameDatabaseHelper uses getId as the level key of one
 * pong_data_0 row per world. The node numbers of the first world's levels name the stage columns.
 */
public class World implements Serializable
{
    private int id;
    private String name;
    private String description;
    private int startLevel;
    private int endLevel;
    private ArrayList<StageNode> levels;

    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setLevels(ArrayList<StageNode> levels)
    {
        this.levels = levels;
    }
    public int getStartLevel()
    {
        return startLevel;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setStartLevel(int startLevel)
    {
        this.startLevel = startLevel;
    }
    public int getEndLevel()
    {
        return endLevel;
    }
    public void setEndLevel(int endLevel)
    {
        this.endLevel = endLevel;
    }
    public ArrayList<StageNode> getLevels()
    {
        return levels;
    }
}
