/*
 * Shows a bottom-width dialog of year, month and day wheels that can pick any date from 15 years
 * ago up to today, never a later one. The chosen values are kept as strings, and the month and day
 * lists are rebuilt from them: the current year is cut at today's month, and the current month at
 * today's day. years() must run first, because it records today's date, which months() and days()
 * read. Confirming passes year, month and day to a React Native callback; every other tap just
 * closes the dialog.
 */
package com.zensanex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zensanex.R;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.wheelpicker.ArrayWheelAdapter;
import com.zensanex.common.wheelpicker.OnWheelChangedListener;
import com.zensanex.common.wheelpicker.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePickerDialog implements View.OnClickListener, OnWheelChangedListener {

    private Context mContext;
    private View contentView;
    private WheelView yearPicker;
    private WheelView monthPicker;
    private WheelView dayPicker;
    private TextView tvAffirm;
    private TextView tvCancel;
    private View empty;
    private Callback callback;
    private List<String> arrYears;
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * Gives 16 years in the list, with the current year at index 15.
     */
    private int yearRange = 15;
    private String year;
    private String month;
    private String day;

    private AlertDialog alertDlg;

    public WheelDatePickerDialog(Context context) {
        mContext = context;
        setupViews();
        setupListener();

        // Also sets todayYear, todayMonth and todayDay, which every later list rebuild needs.
        arrYears = years();
        ArrayWheelAdapter yearAdapter = new ArrayWheelAdapter<>(mContext, arrYears.toArray(new String[arrYears.size()]));
        yearAdapter.setTextSuffix("年");
        yearPicker.setViewAdapter(yearAdapter);
        // Selects the last entry, which is today's year; in 2024 the list runs from 2009 to 2024.
        year = arrYears.get(yearRange);
        yearPicker.setCurrentItem(yearRange);

        ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<>(mContext, months().toArray(new String[months().size()]));
        monthAdapter.setTextSuffix("月");
        monthPicker.setViewAdapter(monthAdapter);
        // The month starts at "01", not today's month, and the day below starts at "01" too.
        month = String.valueOf(months().get(0));

        ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<>(mContext, days().toArray(new String[days().size()]));
        dayAdapter.setTextSuffix("日");
        dayPicker.setViewAdapter(dayAdapter);
        day = String.valueOf(days().get(0));
    }

    private void setupViews() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_date_picker_layout, null);
        empty = contentView.findViewById(R.id.well_top_empty);
        tvAffirm = (TextView) contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView) contentView.findViewById(R.id.dialog_button_cancel);
        yearPicker = (WheelView) contentView.findViewById(R.id.year_picker_wheel);
        monthPicker = (WheelView) contentView.findViewById(R.id.month_picker_wheel);
        dayPicker = (WheelView) contentView.findViewById(R.id.day_picker_wheel);
    }

    private void setupListener() {
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        empty.setOnClickListener(this);

        yearPicker.addChangingListener(this);
        monthPicker.addChangingListener(this);
        dayPicker.addChangingListener(this);
    }

    /**
     * A year change can shorten the month list and alter day counts, so both wheels are rebuilt
     * and reset to their first item. A month change rebuilds only the day wheel.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == yearPicker) {
            // The year is stored before months() runs, because that list depends on it.
            year = arrYears.get(newValue);
            ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<>(mContext, months().toArray(new String[months().size()]));
            monthAdapter.setTextSuffix("月");
            monthPicker.setViewAdapter(monthAdapter);
            month = String.valueOf(months().get(0));
            monthPicker.setCurrentItem(0, true);

            ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<>(mContext, days().toArray(new String[days().size()]));
            dayAdapter.setTextSuffix("日");
            dayPicker.setViewAdapter(dayAdapter);
            day = String.valueOf(days().get(0));
            dayPicker.setCurrentItem(0, true);
        } else if (wheel == monthPicker) {
            // newValue is an index into the current month list, so "03" is index 2.
            month = String.valueOf(months().get(newValue));
            ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<>(mContext, days().toArray(new String[days().size()]));
            dayAdapter.setTextSuffix("日");
            dayPicker.setViewAdapter(dayAdapter);
            day = String.valueOf(days().get(0));
            dayPicker.setCurrentItem(0, true);
        } else if (wheel == dayPicker) {
            day = String.valueOf(days().get(newValue));
        }
    }

    private List<String> years() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Overwritten straight after by the constructor, which selects the same year.
        year = String.valueOf(todayYear);

        arrYears = new ArrayList<>();
        for (int i = todayYear - yearRange; i <= todayYear; i++) {
            arrYears.add("" + i);
        }
        return arrYears;
    }

    private List<String> months() {
        List<String> arrMonths = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            arrMonths.add(String.format("%02d", i));
        }
        // In the current year only months up to today are kept; with todayMonth 5 the list is "01"
        // to "05".
        if (Integer.valueOf(year) == todayYear) {
            arrMonths = arrMonths.subList(0, todayMonth);
        }
        return arrMonths;
    }

    private List<String> days() {
        int count = getMonthDays(Integer.valueOf(year), Integer.valueOf(month));
        // In the current month the count stops at today, so on the 17th the days run "01" to "17".
        if (todayYear == Integer.valueOf(year) && todayMonth == Integer.valueOf(month)) {
            count = todayDay;
        }
        ArrayList<String> arrDays = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            arrDays.add(String.format("%02d", i));
        }
        return arrDays;
    }

    /**
     * Confirm, cancel and the empty area all close the dialog, but only confirm calls back, with
     * strings such as "2023", "07", "09".
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        alertDlg.dismiss();
        alertDlg = null;
        // Any exception thrown by the callback is caught and ignored.
        try {

            if (view == tvAffirm) {
                callback.invoke(year, month, day);
            }

        } catch (Exception e) {

        }
    }

    public void show(Callback callback) {
        dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        // Back and outside taps also close the dialog, without calling back.
        alertDlg.setCancelable(true);
        alertDlg.setCanceledOnTouchOutside(true);
        VdsAgent.showDialog(alertDlg);
        this.callback = callback;
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
        // Width is set after the content, so the dialog spans the full screen width.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    public void dismiss() {
        if (alertDlg != null && alertDlg.isShowing()) {
            alertDlg.dismiss();
            alertDlg = null;
        }
    }

    /**
     * Uses the Gregorian leap rule: 2024 and 2000 give February 29 days, while 1900 gives 28.
     */
    private int getMonthDays(int year, int month) {
        int days;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                // && binds tighter than ||, so this reads as (divisible by 4 and not by 100) or
                // divisible by 400.
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            default:
                days = 30;
                break;
        }
        return days;
    }
}
