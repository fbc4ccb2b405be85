/*
 * Shows the platform date and time pickers, themed per SDK level, and hands the choice back as a
 * string. The picked fields are set on a fresh Calendar, formatted with
 * DateConversionUtils.convertCalendarToFormat using the caller's convertTo pattern, and passed to
 * OnDateSetListener.onDateSet. Both pickers start at the given Calendar, or at the current time
 * when it is null.
 */
package com.fennelix.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fennelix.R;
import com.fennelix.log.LogFactory;

import java.util.Calendar;

public class DatePickerDialog {
    private static LogFactory.Log log = LogFactory.getLog(DatePickerDialog.class);

    /**
     * currentDate sets the initial selection and, when isCurrentDateEnabled is true, the latest
     * day that can be selected. Calendar.MONTH is zero-based, which is what the platform dialog
     * expects.
     */
    public static void showDatePicker(Context context, boolean isCurrentDateEnabled, final OnDateSetListener listener, final String convertTo, Calendar currentDate) {
        int year, month, day;
        // A null currentDate is replaced with the current time so that setMaxDate below still has
        // an instant to use.
        if (null == currentDate) {
            currentDate = Calendar.getInstance();
            year = currentDate.get(Calendar.YEAR);
            month = currentDate.get(Calendar.MONTH);
            day = currentDate.get(Calendar.DAY_OF_MONTH);
        } else {
            year = currentDate.get(Calendar.YEAR);
            month = currentDate.get(Calendar.MONTH);
            day = currentDate.get(Calendar.DAY_OF_MONTH);
        }

        int dialogThemeResId = R.style.datePicker;
        // Devices at KitKat or lower get the separate datePickerKitkat style; all others use
        // datePicker.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialogThemeResId = R.style.datePickerKitkat;
        }

        android.app.DatePickerDialog dialogDob = new android.app.DatePickerDialog(context, dialogThemeResId, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                log.verbose("onDOBTextViewClicked onDateSet year");
                // The new Calendar starts at the current time and only year, month and day are
                // replaced. A convertTo pattern with time fields therefore shows the current time
                // of day.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, day);
                String formattedDate = DateConversionUtils.convertCalendarToFormat(selectedDate, convertTo);
                log.verbose("onDateSet current Date: " + formattedDate);
                listener.onDateSet(formattedDate);
            }
        }, year, month, day);

        if (isCurrentDateEnabled) {
            // Caps the picker at currentDate's instant, so days after it can't be picked.
            dialogDob.getDatePicker().setMaxDate(currentDate.getTimeInMillis());
        }
        dialogDob.show();
    }

    /**
     * Reports through the same OnDateSetListener as the date picker. is24HourFormat only changes
     * how the dialog displays hours; the output string follows convertTo.
     */
    public static void showTimePickerDialog(Context context, final OnDateSetListener listener, final String convertTo, Calendar currentTime, boolean is24HourFormat) {
        int hour, minute;
        if (null == currentTime) {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            hour = currentTime.get(Calendar.HOUR_OF_DAY);
            minute = currentTime.get(Calendar.MINUTE);
        }

        int dialogThemeResId = R.style.datePicker;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialogThemeResId = R.style.datePickerKitkat;
        }

        // Create a new instance of TimePickerDialog and show it
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, dialogThemeResId, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                log.verbose("hours of Day: " + hourOfDay + " minute: "
                        + minute);

                // The selected time is placed on today's date with seconds zeroed. For example,
                // picking 15:05 with convertTo "hh:mm a" sends "03:05 PM" in an English locale.
                Calendar selectedTime = Calendar.getInstance();
                selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                selectedTime.set(Calendar.MINUTE, minute);
                selectedTime.set(Calendar.SECOND, 0);
                String formattedTime = DateConversionUtils.convertCalendarToFormat(selectedTime, convertTo);
                log.verbose("onDateSet current Date: " + formattedTime);
                listener.onDateSet(formattedTime);
            }
        }, hour, minute, is24HourFormat);

        timePickerDialog.show();
    }

    /**
     * Receives the picked date or time already formatted with the caller's pattern.
     */
    public interface OnDateSetListener {
        public void onDateSet(String dateString);
    }
}
