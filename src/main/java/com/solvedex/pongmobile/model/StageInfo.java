/*
 * Serializable description of a stage: id, name, description text and an order value, grouped in
 * lists by Chapter. id has only a setter, so it can be stored but not read back here.
 */
package com.solvedex.pongmobile.model;

import java.io.Serializable;

public class StageInfo implements Serializable
{
    private int id;
    private String name;
    private String description;
    private int order;

    public String getName()
    {
        return name;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public void setOrder(int order) {
        this.order = order;
    }
    public int getOrder()
    {
        return order;
    }
}
