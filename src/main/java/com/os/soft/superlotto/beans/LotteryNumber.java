/*
 * Color-and-number accessors shared by ball beans such as HistoryNumber.
 */
package com.os.soft.superlotto.beans;

public interface LotteryNumber
{
    public String getColor();
    public void setColor(String color);
    public int getNumber();
    public void setNumber(int number);
}
