/*
 * Shows a full-width dialog with three linked wheels for picking a year, month and day, then
 * passes the choice to a callback. The earliest date offered is tomorrow, and the latest year is
 * yearRange years after tomorrow's year. The fields year, month and day hold the current
 * selection. Each wheel change rebuilds the lists of the wheels below it, because which months and
 * days are valid depends on the year and month above. The constructor fills the wheels once, and
 * each show() puts the same inflated view into a new AlertDialog.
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

public class WheelDatePickerIIDialog implements View.OnClickListener, OnWheelChangedListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvCancel;
    private TextView tvAffirm;
    private WheelView yearPicker;
    private WheelView monthPicker;
    private WheelView dayPicker;
    private View empty;
    /**
     * Set by years() from the day after the current time, so these hold tomorrow's date. months()
     * and days() compare against them to cut past entries.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    /**
     * The selection as the wheels show it. The year has no padding, while month and day are
     * two-digit strings such as "03". These are the values the callback receives.
     */
    private String year;
    private String month;
    private String day;
    private List<String> arrYears;
    private Callback callback;
    /**
     * Number of years offered after the first one; with 15 the year wheel has 16 entries.
     */
    private int yearRange = 15;


    public WheelDatePickerIIDialog(Context con){
        mContext = con;
        setupViews();
        setupListener();
        // years() must run first, because it sets todayYear, todayMonth, todayDay and year, and
        // months() and days() read all of them.
        arrYears = years();
        ArrayWheelAdapter yearAdapter = new ArrayWheelAdapter<String>(mContext,arrYears.toArray(new String[arrYears.size()]));
        yearAdapter.setTextSuffix("年");
        yearPicker.setViewAdapter(yearAdapter);
        // The first year is tomorrow's year, so months() cuts the list to start at todayMonth, and
        // the first month shown is todayMonth.
        year = arrYears.get(0);
        yearPicker.setCurrentItem(0);

        ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(mContext,months().toArray(new String[months().size()]));
        monthAdapter.setTextSuffix("月");
        monthPicker.setViewAdapter(monthAdapter);
        // month must be set before days() runs below, because days() parses it to count the
        // month's days.
        month = String.valueOf(months().get(0));

        ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext,days().toArray(new String[days().size()]));
        dayAdapter.setTextSuffix("日");
        dayPicker.setViewAdapter(dayAdapter);
        day = String.valueOf(days().get(0));
    }

    private void setupViews(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_date_picker_layout,null);
        empty = contentView.findViewById(R.id.well_top_empty);
        tvAffirm = (TextView)contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView)contentView.findViewById(R.id.dialog_button_cancel);
        yearPicker = (WheelView)contentView.findViewById(R.id.year_picker_wheel);
        monthPicker = (WheelView)contentView.findViewById(R.id.month_picker_wheel);
        dayPicker = (WheelView)contentView.findViewById(R.id.day_picker_wheel);
    }

    private void setupListener(){
        tvCancel.setOnClickListener(this);
        empty.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        yearPicker.addChangingListener(this);
        monthPicker.addChangingListener(this);
        dayPicker.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == yearPicker){
            // month is reset to the new list's first entry before days() runs, because days()
            // reads month. Otherwise the day list would be built for the old month.
            year = arrYears.get(newValue);
            ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(mContext,months().toArray(new String[months().size()]));
            monthAdapter.setTextSuffix("月");
            monthPicker.setViewAdapter(monthAdapter);
            month = String.valueOf(months().get(0));
            monthPicker.setCurrentItem(0, true);

            ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext,days().toArray(new String[days().size()]));
            dayAdapter.setTextSuffix("日");
            dayPicker.setViewAdapter(dayAdapter);
            day = String.valueOf(days().get(0));
            dayPicker.setCurrentItem(0, true);
        }
        else if(wheel == monthPicker){
            month = String.valueOf(months().get(newValue));
            ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(mContext,days().toArray(new String[days().size()]));
            dayAdapter.setTextSuffix("日");
            dayPicker.setViewAdapter(dayAdapter);
            day = String.valueOf(days().get(0));
            dayPicker.setCurrentItem(0, true);
        }
        else if(wheel == dayPicker){
            // newValue is an index into the current day list, which was built from the current
            // year and month.
            day = String.valueOf(days().get(newValue));
        }
    }

    // 有效的年份
    private List<String> years(){
        Calendar calendar = Calendar.getInstance();
        Date today = new Date();
        // Adds one day in milliseconds. For example, a call on the last day of a month gives the
        // next month and day 1.
        calendar.setTimeInMillis(today.getTime() + 24 * 60 * 60 * 1000);
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH) + 1;
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
         year = String.valueOf(todayYear);
        arrYears = new ArrayList<String>();
        // Both bounds are inclusive: if tomorrow's year is Y, the list runs Y, Y+1, ..., Y+15.
        for(int i = todayYear;i <= todayYear + yearRange ;i++){
            arrYears.add("" + i);
        }
        return arrYears;
    }

    // 有效的月份
    private List<String> months(){
        List<String> arrMonths = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            arrMonths.add(String.format("%02d", i));
        }
        // Earlier months are cut only in tomorrow's year. For example, todayMonth 3 gives
        // subList(2, 12), the ten entries "03" to "12".
        if(Integer.valueOf(year) == todayYear){
            arrMonths = arrMonths.subList(todayMonth - 1, 12);
        }
        return arrMonths;
    }

    // 有效的日期
    private List<String> days(){
        int count = getMonthDays(Integer.valueOf(year), Integer.valueOf(month));
        int start = 1;
        // In tomorrow's own month the list starts at todayDay instead of 1.
        if(todayYear == Integer.valueOf(year) && todayMonth == Integer.valueOf(month)){
            start = todayDay;
        }
        ArrayList<String> arrDays = new ArrayList<String>();
        // Builds count - start + 1 entries. For example, a 31-day month with start 20 gives "20"
        // through "31", twelve entries.
        for (int i = 0; i <= count - start; i++) {
            arrDays.add(String.format("%02d", i + start));
        }
        return arrDays;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // All three click targets (cancel, affirm and the empty area) close the dialog; only
        // affirm reports the selection.
        alertDlg.dismiss();
        alertDlg = null;
        try{
            if(view == tvAffirm){
                callback.invoke(year,month,day);
            }
        }
        catch(Exception ex){

        }
    }

    public void show(Callback callback){
        // Any dialog already showing is closed first, so only one is open at a time.
        this.dismiss();
        alertDlg = new AlertDialog.Builder(mContext).create();
        alertDlg.setCancelable(true);
        alertDlg.setCanceledOnTouchOutside(true);
        if (alertDlg instanceof AlertDialog)
        {
            VdsAgent.showDialog(alertDlg);
        }
        else
        {
            alertDlg.show();
        }
        // Stored so that onClick, which runs later when the user taps, reports to the caller of
        // the latest show().
        this.callback = callback;
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // contentView is reused for every new dialog, and a view can have only one parent. So it
        // is removed from the previous window before being set again.
        if(contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the window span the full screen width.
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    public void dismiss(){
        if(alertDlg != null && alertDlg.isShowing()){
            alertDlg.dismiss();
            alertDlg = null;
        }
    }

    private int getMonthDays(int year,int month) //月が与えられた時の日数
    {
        int days;
        switch(month) {
            case 1: //大の月
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2: //2月
                // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by 400,
                // has 29 days in February. A year divisible by 100 but not by 400 gets 28.
                if ((year%4 == 0 && year%100 != 0) || year%400 == 0) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
            // Covers months 4, 6, 9 and 11. days() passes only months taken from months(), so no
            // other value reaches here.
            default: //小の月
                days = 30;
                break;
        }
        return days;
    }
}
