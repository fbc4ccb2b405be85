/*
 * Gson-mapped slot with an availability flag, a start time string and an int count. The setters
 * store values unchecked and the getters return them unchanged.
 */
package com.fennelix.models;

import com.google.gson.annotations.SerializedName;

public class SlotDataModel {

    @SerializedName("isAvailable")
    private boolean isAvailable;

    @SerializedName("startTime")
    private String startTime;

    /**
     * Stays 0 when the JSON omits it.
     */
    @SerializedName("count")
    private int count;

    public SlotDataModel() {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public int getCount() {
        return count;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isAvailable() {
        return isAvailable;
    }
}
