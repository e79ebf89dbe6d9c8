/*
 * Plain holder for a reward's title, amount and cost, each with a getter and setter and no checks
 * on the values.
 */
package com.solvedex.pongmobile.model;

public class Reward
{
    private String title;
    private int amount;
    private int cost;

    public String getTitle()
    {
        return title;
    }
    public void setAmount(int amount)
    {
        this.amount = amount;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public int getAmount()
    {
        return amount;
    }
    public void setCost(int cost)
    {
        this.cost = cost;
    }
    public int getCost()
    {
        return cost;
    }

}
