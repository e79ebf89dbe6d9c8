/*
 * Serializable map node for one level: an id, an x and y position, a number and a selected flag
 * that can only be set. GameDatabaseHelper.onCreate names a stage column after each number of the
 * first world's nodes, so number 3 gives stage3.
 */
package com.solvedex.pongmobile.model;

import java.io.Serializable;

public class StageNode implements Serializable
{
    private int id;
    private int x;
    private int y;
    private int number;
    private boolean selected;

    public StageNode() {
        selected = false;
    }

    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    public int getX()
    {
        return x;
    }
    public void setX(int x)
    {
        this.x = x;
    }
    public int getY()
    {
        return y;
    }
    public void setY(int y)
    {
        this.y = y;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
}
