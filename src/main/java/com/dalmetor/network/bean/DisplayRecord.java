package com.dalmetor.network.bean;

/**
 * One ad show, stored in the DisplayRecord table. showTime is in seconds since the epoch, the
 * unit StrategyChecker and the 'unixepoch' date query use.
 */
public class DisplayRecord {
    private int id;
    private String position;
    private String action;
    private long showTime;

    public DisplayRecord(String position, String action) {
        this.position = position;
        this.action = action;
        this.showTime = System.currentTimeMillis() / 1000;
    }

    public int getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public String getAction() {
        return action;
    }

    public long getShowTime() {
        return showTime;
    }
}
