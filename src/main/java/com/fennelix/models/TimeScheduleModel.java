/*
 * Holds a weekly schedule entry whose times are kept in 24-hour "HH:mm" form. setFromTime and
 * setToTime convert 12-hour input such as "02:30 PM" to "14:30". The formatted getters turn it
 * back into "02:30 PM", and the plain getters return the stored form.
 */
package com.fennelix.models;

import com.fennelix.log.LogFactory;
import com.fennelix.utils.DateConversionUtils;

public class TimeScheduleModel {
    /**
     * An instance field, so every schedule object fetches its own logger.
     */
    private LogFactory.Log log = LogFactory.getLog (TimeScheduleModel.class);
    private String fromTime;
    private String toTime;
    /**
     * Stored and returned unchanged in both directions.
     */
    private String daysInWeek;

    //Used local only
    private String labelLocalUseOnly;

    public TimeScheduleModel() {
    }

    /**
     * Stores the times exactly as passed, unlike the setters, so callers must already pass 24-hour
     * values.
     */
    public TimeScheduleModel(String fromTime, String toTime, String daysInWeek) {
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.daysInWeek = daysInWeek;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public String getFormattedFromTime() {
       return DateConversionUtils.convertSimpleDateFormat(fromTime, "HH:mm", "hh:mm a");
    }

    public String getFormattedToTime() {
        return DateConversionUtils.convertSimpleDateFormat(toTime, "HH:mm", "hh:mm a");
    }
    public String getDaysInWeek() {
        return daysInWeek;
    }

    public String getLabelLocalUseOnly() {
        return labelLocalUseOnly;
    }

    //Setters
    //Used local only
    public void setLabelLocalUseOnly(String labelLocalUseOnly) {
        this.labelLocalUseOnly = labelLocalUseOnly;
    }
    public void setFromTime(String fromTime) {
        String fromTime24HR = DateConversionUtils.convertSimpleDateFormat(fromTime, "hh:mm a", "HH:mm");
        log.verbose("setFromTime fromTime: " + fromTime + " localFromTime: " + fromTime24HR);
        this.fromTime = fromTime24HR;
    }

    public void setToTime(String toTime) {
        String toTime24HR = DateConversionUtils.convertSimpleDateFormat(toTime, "hh:mm a", "HH:mm");
        log.verbose("setFromTime fromTime: " + toTime + " localToTime: " + toTime24HR);
        this.toTime = toTime24HR;
    }
    public void setDaysInWeek(String daysInWeek) {
        this.daysInWeek = daysInWeek;
    }
}
