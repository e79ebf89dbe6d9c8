package com.solvedex.pongmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A world of the map, with its treasure chest at treasureX, treasureY. GameDatabaseHelper uses
 * getId as the level key of one pong_data_0 row per world. The node numbers of the first world's
 * levels name the stage columns.
 */
public class World implements Serializable
{
    private int id;
    private String name;
    private String description;
    private int treasureX;
    private int treasureY;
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
    public int getTreasureX()
    {
        return treasureX;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setTreasureX(int treasureX)
    {
        this.treasureX = treasureX;
    }
    public int getTreasureY()
    {
        return treasureY;
    }
    public void setTreasureY(int treasureY)
    {
        this.treasureY = treasureY;
    }
    public ArrayList<StageNode> getLevels()
    {
        return levels;
    }
}
