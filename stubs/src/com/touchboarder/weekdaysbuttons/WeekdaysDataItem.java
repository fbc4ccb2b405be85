// Stand-in for com.touchboarder weekdaysbuttons (WeekdaysDataItem), which no registry here serves.
// Only what the app calls.
package com.touchboarder.weekdaysbuttons;

/** One day toggle of a WeekdaysDataSource. */
public class WeekdaysDataItem {

    private final int position;
    private final int calendarDayId;
    private final String label;
    boolean selected;

    WeekdaysDataItem(int position, int calendarDayId, String label) {
        this.position = position;
        this.calendarDayId = calendarDayId;
        this.label = label;
    }

    /** Index in display order: 0 is the first day of the week that was set. */
    public int getPosition() {
        return position;
    }

    /** Calendar.SUNDAY (1) .. Calendar.SATURDAY (7). */
    public int getCalendarDayId() {
        return calendarDayId;
    }

    /** The day's name cut to the set number of letters. */
    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }
}
