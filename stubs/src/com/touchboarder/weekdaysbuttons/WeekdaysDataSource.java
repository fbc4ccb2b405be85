// Stand-in for com.touchboarder weekdaysbuttons (WeekdaysDataSource), which no registry here
// serves. Only what the app calls: the chained setters, start, setSelectedDays, getWeekdaysItems.
package com.touchboarder.weekdaysbuttons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Seven day toggles, built in code, put in place of a ViewStub. A tap toggles a day and reports
 * it to the Callback.
 */
public class WeekdaysDataSource {

    public interface Callback {
        void onWeekdaysItemClicked(int attachId, WeekdaysDataItem item);

        void onWeekdaysSelected(int attachId, ArrayList<WeekdaysDataItem> selectedItems);
    }

    private final AppCompatActivity activity;
    private final int viewStubId;
    private final ArrayList<WeekdaysDataItem> items = new ArrayList<>();
    private final ArrayList<TextView> views = new ArrayList<>();
    private Callback callback;
    private View attached;

    /** 1 = round toggles, 2 = rounded squares, anything else = plain squares. */
    private int drawableType;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private int selectedColor = Color.DKGRAY;
    private int unselectedColor = Color.LTGRAY;
    private int textColorSelected = Color.WHITE;
    private int textColorUnselected = Color.BLACK;
    private Typeface typeface = Typeface.DEFAULT;
    private int fontBaseSize = 14;
    private int numberOfLetters = 3;

    public WeekdaysDataSource(AppCompatActivity activity, int viewStubId) {
        this.activity = activity;
        this.viewStubId = viewStubId;
    }

    public WeekdaysDataSource setDrawableType(int drawableType) {
        this.drawableType = drawableType;
        return this;
    }

    /** Calendar.SUNDAY .. Calendar.SATURDAY. */
    public WeekdaysDataSource setFirstDayOfWeek(int calendarDayId) {
        this.firstDayOfWeek = calendarDayId;
        return this;
    }

    public WeekdaysDataSource setSelectedColorRes(int colorRes) {
        this.selectedColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public WeekdaysDataSource setUnselectedColor(int color) {
        this.unselectedColor = color;
        return this;
    }

    public WeekdaysDataSource setTextColorUnselectedRes(int colorRes) {
        this.textColorUnselected = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public WeekdaysDataSource setFontTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Text size in sp. */
    public WeekdaysDataSource setFontBaseSize(int sp) {
        this.fontBaseSize = sp;
        return this;
    }

    public WeekdaysDataSource setNumberOfLetters(int numberOfLetters) {
        this.numberOfLetters = numberOfLetters;
        return this;
    }

    /** Builds the seven toggles and puts them where the ViewStub is. */
    public WeekdaysDataSource start(Callback callback) {
        this.callback = callback;
        String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
        items.clear();
        views.clear();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(2);
        for (int position = 0; position < 7; position++) {
            int dayId = (firstDayOfWeek - 1 + position) % 7 + 1;
            String name = dayNames[dayId];
            final WeekdaysDataItem item = new WeekdaysDataItem(position, dayId,
                    name.substring(0, Math.min(Math.max(numberOfLetters, 1), name.length())));
            TextView view = new TextView(activity);
            view.setText(item.getLabel());
            view.setGravity(Gravity.CENTER);
            view.setTypeface(typeface);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontBaseSize);
            view.setPadding(0, dp(8), 0, dp(8));
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selected = !item.selected;
                    paint(item);
                    if (WeekdaysDataSource.this.callback != null) {
                        WeekdaysDataSource.this.callback.onWeekdaysItemClicked(viewStubId, item);
                        WeekdaysDataSource.this.callback.onWeekdaysSelected(viewStubId, selectedItems());
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(view, lp);
            items.add(item);
            views.add(view);
            paint(item);
        }
        attach(row);
        return this;
    }

    /** Selects exactly the given days, as positions in display order (0 = first day of week). */
    public WeekdaysDataSource setSelectedDays(int... positions) {
        for (WeekdaysDataItem item : items) {
            item.selected = false;
        }
        for (int position : positions) {
            if (position >= 0 && position < items.size()) {
                items.get(position).selected = true;
            }
        }
        for (WeekdaysDataItem item : items) {
            paint(item);
        }
        return this;
    }

    public ArrayList<WeekdaysDataItem> getWeekdaysItems() {
        return items;
    }

    private ArrayList<WeekdaysDataItem> selectedItems() {
        ArrayList<WeekdaysDataItem> selected = new ArrayList<>();
        for (WeekdaysDataItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void paint(WeekdaysDataItem item) {
        TextView view = views.get(item.getPosition());
        GradientDrawable background = new GradientDrawable();
        background.setShape(drawableType == 1 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (drawableType == 2) {
            background.setCornerRadius(dp(6));
        }
        background.setColor(item.isSelected() ? selectedColor : unselectedColor);
        view.setBackground(background);
        view.setTextColor(item.isSelected() ? textColorSelected : textColorUnselected);
        view.setSelected(item.isSelected());
    }

    /** Replaces the ViewStub (or the row a previous start put there) with the new row. */
    private void attach(LinearLayout row) {
        View target = attached != null ? attached : activity.findViewById(viewStubId);
        int id = viewStubId;
        if (target instanceof ViewStub && ((ViewStub) target).getInflatedId() != View.NO_ID) {
            id = ((ViewStub) target).getInflatedId();
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            throw new IllegalStateException("No view with id " + viewStubId + " to put the weekdays in");
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        row.setId(attached != null ? attached.getId() : id);
        attached = row;
        if (params != null) {
            parent.addView(row, index, params);
        } else {
            parent.addView(row, index);
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics()));
    }
}
