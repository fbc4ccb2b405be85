/*
 * Holds one date, time and status, and Gson writes them under the keys date, time and status. The
 * date is stored as numeric month-day-year and the time in 24-hour "HH:mm" form. Both constructors
 * take the date as day, full month name, year and the time as 12-hour with AM/PM, and convert them
 * on the way in. The two display getters convert them back out.
 */
package com.fennelix.models;

import com.google.gson.annotations.SerializedName;
import com.fennelix.utils.DateConversionUtils;

public class DateTimeModel {

    /**
     * Has no SerializedName, so Gson uses the field name id; the three-argument constructor leaves
     * it at 0.
     */
    private int id;

    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DateTimeModel(String date, String time, String status) {
        String formattedDate = DateConversionUtils.convertSimpleDateFormat (date, "dd-MMMM-yyyy", "MM-dd-yyyy");
        String formattedTime = DateConversionUtils.convertSimpleDateFormat(time, "hh:mm a", "HH:mm");
        this.date = formattedDate;
        this.time = formattedTime;
        this.status = status;
    }

    public DateTimeModel(int id, String date, String time, String status) {
        this.id = id;
        String formattedDate = DateConversionUtils.convertSimpleDateFormat (date, "dd-MMMM-yyyy", "MM-dd-yyyy");
        String formattedTime = DateConversionUtils.convertSimpleDateFormat(time, "hh:mm a", "HH:mm");
        this.date = formattedDate;
        this.time = formattedTime;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /**
     * Reverses the constructor's conversion, so a stored "14:30" comes back as "02:30 PM", joined
     * to the date by one space.
     */
    public String getDateTime() {
        String formattedDate = DateConversionUtils.convertSimpleDateFormat (date, "MM-dd-yyyy", "dd-MMMM-yyyy");
        String formattedTime = DateConversionUtils.convertSimpleDateFormat(time, "HH:mm", "hh:mm a");
        return formattedDate + " " + formattedTime;
    }
    /**
     * Same as getDateTime, except the date keeps a numeric month and is put in day-month-year
     * order.
     */
    public String getDateTimeForAppointmentTagList() {
        String formattedDate = DateConversionUtils.convertSimpleDateFormat (date, "MM-dd-yyyy", "dd-MM-yyyy");
        String formattedTime = DateConversionUtils.convertSimpleDateFormat(time, "HH:mm", "hh:mm a");
        return formattedDate + " " + formattedTime;
    }

}
