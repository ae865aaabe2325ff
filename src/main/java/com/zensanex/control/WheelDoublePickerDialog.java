/*
 * Shows a full-width dialog with two linked wheels built from a JSON object. Its keys fill the
 * left wheel, and the string array stored under each key fills the right wheel. On confirm, the
 * chosen key and entry go to a callback. setObjectInfo() must supply the data before show(),
 * because show() calls reloadAllRows(), which reads objectInfo and resets both wheels to their
 * first rows. Moving the left wheel rebuilds the right wheel for the new key, while leftTitle and
 * rightTitle hold the current selection. Left keys are ordered by a fixed rank table, with string
 * order as the fallback.
 */
package com.zensanex.control;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelDoublePickerDialog implements View.OnClickListener,OnWheelChangedListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvCancel;
    private TextView tvAffirm;
    private WheelView leftPicker;
    private WheelView rightPicker;
    private View empty;
    /**
     * Each key is expected to map to a JSON array of strings. A key whose value is missing or is
     * not an array gets an empty right wheel.
     */
    private JSONObject objectInfo;
    private String leftTitle;
    private String rightTitle;
    private Callback callback;
    // This is just for sort the object array
    private String sortCityString = "{\"北京\":\"1\",\"上海\":\"2\",\"天津\":\"3\",\"重庆\":\"4\",\"河北\":\"5\",\"山西\":\"6\",\"内蒙古\":\"7\",\"辽宁\":\"8\",\"吉林\":\"9\",\"黑龙江\":\"10\",\"江苏\":\"11\",\"浙江\":\"12\",\"安徽\":\"13\",\"福建\":\"14\",\"江西\":\"15\",\"山东\":\"16\",\"河南\":\"17\",\"湖北\":\"18\",\"湖南\":\"19\",\"广东\":\"20\",\"广西\":\"21\",\"海南\":\"22\",\"四川\":\"23\",\"贵州\":\"24\",\"云南\":\"25\",\"西藏\":\"26\",\"陕西\":\"27\",\"甘肃\":\"28\",\"青海\":\"29\",\"宁夏\":\"30\",\"新疆\":\"31\"}";
    /**
     * Maps each known key to its rank as a string. leftTitles() sorts with it.
     */
    private JSONObject sortCityDic;

    public WheelDoublePickerDialog(Context context){
        mContext = context;
        try{
            sortCityDic = new JSONObject(sortCityString);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        setupViews();
        setupListener();
    }

    private void setupViews(){
        contentView = LayoutInflater.from(mContext).inflate(R.layout.whell_double_picker_layout,null);
        empty = contentView.findViewById(R.id.whell_top_empty);
        tvAffirm = (TextView)contentView.findViewById(R.id.dialog_button_affirm);
        tvCancel = (TextView)contentView.findViewById(R.id.dialog_button_cancel);
        leftPicker = (WheelView)contentView.findViewById(R.id.left_picker_wheel);
        rightPicker = (WheelView)contentView.findViewById(R.id.right_picker_wheel);
    }

    private void setupListener(){
        empty.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvAffirm.setOnClickListener(this);
        leftPicker.addChangingListener(this);
        rightPicker.addChangingListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel == leftPicker){
            // newValue is an index into a freshly sorted key list. It matches the adapter built in
            // reloadAllRows() only while objectInfo is unchanged.
            leftTitle = leftTitles().get(newValue);
            // The right wheel is replaced with this key's list and reset to its first entry; an
            // empty list leaves no right title.
            ArrayList<String> rightList = rightTitles(leftTitle);
            ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext,rightList.toArray(new String[rightList.size()]));
            rightPicker.setViewAdapter(rightAdapter);
            rightTitle = rightList.isEmpty() ? null : String.valueOf(rightList.get(0));
            rightPicker.setCurrentItem(0, true);
        }
        else if(wheel == rightPicker){
            // Rereads the list for the current left key, so the index lines up with the adapter
            // set when that key was chosen.
            rightTitle = String.valueOf(rightTitles(leftTitle).get(newValue));
        }
    }

    private ArrayList<String> leftTitles(){
        ArrayList<String> arrTitles = new ArrayList<String>();
        // With no data set the result is empty, which reloadAllRows() treats as nothing to show.
        if(objectInfo != null) {
            Iterator<String> itera = objectInfo.keys();
            while (itera.hasNext()) {
                try {
                    String title = String.valueOf(itera.next());
                    arrTitles.add(title);
                }
                catch (Exception ex) {
                }
            }
        }
        // 排序
        Collections.sort(arrTitles,new Comparator<String>(){
            @Override
            public int compare(String s1, String s2) {
                // When both keys are in sortCityDic they compare by numeric rank, so rank "2"
                // sorts before rank "10", the reverse of string order. If either key is missing,
                // getString throws, its value stays null, and the keys compare with
                // String.compareTo.
                int resultValue = -1;
                String value1 = null;
                String value2 = null;
                try{
                    value1 = sortCityDic.getString(s1);
                    value2 = sortCityDic.getString(s2);
                }
                catch (Exception e){
                }
                if(!TextUtils.isEmpty(value1) && !TextUtils.isEmpty(value2)){
                    if(Integer.valueOf(value1) >= Integer.valueOf(value2))
                        resultValue = 1;
                    else
                        resultValue = -1;
                }
                else{
                    resultValue = s1.compareTo(s2);
                }
                return resultValue;
            }
        });

        return arrTitles;
    }

    private ArrayList<String> rightTitles(String key){
        ArrayList<String> arrTitles = new ArrayList<String>();
        try {
            // Stops on the first failure: an absent key, a value that is not an array, or an
            // element that is not a string. Elements read before the failure are kept, so the
            // result may be partial or empty.
            JSONArray array = objectInfo.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                String title = (String) array.get(i);
                arrTitles.add(title);
            }
        }
        catch (Exception ex) {
        }
        return arrTitles;
    }

    public void reloadAllRows(){
        // With no keys, the wheels keep their current adapters, and leftTitle and rightTitle keep
        // their previous values.
        if(leftTitles().isEmpty()) return;
        ArrayWheelAdapter leftAdapter = new ArrayWheelAdapter<String>(mContext,leftTitles().toArray(new String[leftTitles().size()]));
        leftPicker.setViewAdapter(leftAdapter);
        leftPicker.setCurrentItem(0);
        // Each reload, which show() runs on every call, resets the selection to the first sorted
        // key and that key's first entry.
        leftTitle = String.valueOf(leftTitles().get(0));

        ArrayList<String> rightList = rightTitles(leftTitle);
        ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext,rightList.toArray(new String[rightList.size()]));
        rightPicker.setViewAdapter(rightAdapter);
        rightPicker.setCurrentItem(0);
        rightTitle = rightList.isEmpty() ? null : String.valueOf(rightList.get(0));
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // All three click targets close the dialog. Only affirm sends leftTitle and rightTitle,
        // and rightTitle may be null when the chosen key has no entries.
        alertDlg.dismiss();
        alertDlg = null;
        try{
            if(view == tvAffirm){
                callback.invoke(leftTitle,rightTitle);
            }
        }
        catch(Exception ex){

        }
    }

    public void show(Callback callback){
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
        this.callback = callback;
        // Runs after the callback is stored and before the view is attached, so each opening
        // starts at the first key of the data given to setObjectInfo().
        this.reloadAllRows();
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // contentView is reused for every new dialog and can have only one parent, so it is
        // removed from the previous window first.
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

    public void setObjectInfo(JSONObject obj){
        // Takes effect on the next show() or reloadAllRows(); the wheels are not rebuilt here.
        objectInfo = obj;
    }
}
