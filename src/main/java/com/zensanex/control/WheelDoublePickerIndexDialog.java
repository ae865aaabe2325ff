/*
 * Shows a full-width dialog with two linked wheels fed by a JSON array of objects. Each object's
 * first key becomes a left-wheel row, and the string array stored under that key fills the right
 * wheel. The dialog tracks wheel positions instead of titles: leftIndex and rightIndex follow the
 * wheels, and the callback receives both indices as strings. setObjectInfo() must be called before
 * show(), which reloads both wheels and resets them to index 0.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelDoublePickerIndexDialog implements View.OnClickListener,OnWheelChangedListener {

    private Context mContext;
    private AlertDialog alertDlg;
    private View contentView;
    private TextView tvCancel;
    private TextView tvAffirm;
    private WheelView leftPicker;
    private WheelView rightPicker;
    private View empty;
    /**
     * Each element is expected to be an object whose first key from keys() names the left row and
     * maps to an array of strings.
     */
    private JSONArray arrayInfo;
    /**
     * leftIndex is also the array index used to find the right-wheel list.
     */
    private int leftIndex;
    private int rightIndex;
    private Callback callback;

    public WheelDoublePickerIndexDialog(Context context){
        mContext = context;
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
            leftIndex = newValue;
            ArrayList<String> rightList = rightTitles(leftIndex);
            ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext,rightList.toArray(new String[rightList.size()]));
            rightPicker.setViewAdapter(rightAdapter);
            // Reset together with the wheel, because the old index may lie past the end of the new
            // list.
            rightIndex = 0;
            rightPicker.setCurrentItem(0, true);
        }
        else if(wheel == rightPicker){
            rightIndex = newValue;
        }
    }

    private ArrayList<String> leftTitles(){
        ArrayList<String> arrTitles = new ArrayList<String>();
        if(arrayInfo != null) {
            for(int idx = 0; idx < arrayInfo.length(); idx++){
                try {
                    JSONObject obj = arrayInfo.getJSONObject(idx);
                    // Uses whichever key keys() yields first, so an object with several keys shows
                    // only one of them.
                    String title = obj.keys().next();
                    arrTitles.add(title);
                }
                catch (Exception e) {
                    // An element that is not a JSON object, or has no key, keeps its place as a
                    // blank row, so wheel positions stay array indices.
                    arrTitles.add("");
                    e.printStackTrace();
                }
            }
        }

        return arrTitles;
    }

    private ArrayList<String> rightTitles(int index){
        ArrayList<String> arrTitles = new ArrayList<String>();
        try {
            // Any failure ends the loop and returns what was collected so far, possibly nothing.
            // Failures include an index past the end, an element that is not an object, or an
            // entry that is not a string.
            JSONObject obj = arrayInfo.getJSONObject(index);
            JSONArray array = obj.getJSONArray(obj.keys().next());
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
        // There is no empty check. With no data the left wheel gets an empty adapter and
        // rightTitles(0) gives an empty list, yet both indices are still 0.
        ArrayWheelAdapter leftAdapter = new ArrayWheelAdapter<String>(mContext,leftTitles().toArray(new String[leftTitles().size()]));
        leftPicker.setViewAdapter(leftAdapter);
        leftPicker.setCurrentItem(0);
        leftIndex = 0;

        ArrayList<String> rightList = rightTitles(leftIndex);
        ArrayWheelAdapter rightAdapter = new ArrayWheelAdapter<String>(mContext,rightList.toArray(new String[rightList.size()]));
        rightPicker.setViewAdapter(rightAdapter);
        rightPicker.setCurrentItem(0);
        rightIndex = 0;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // All three click targets close the dialog; only affirm reports the indices.
        alertDlg.dismiss();
        alertDlg = null;
        try{
            if(view == tvAffirm){
                // The indices are sent as strings. For example, the third left row and first right
                // row give "2" and "0".
                callback.invoke(String.valueOf(leftIndex),String.valueOf(rightIndex));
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
        // Resets both wheels to index 0 on every opening, so the previous selection is not kept.
        this.reloadAllRows();
        Window window = alertDlg.getWindow();
        window.setBackgroundDrawableResource(R.color.ColorTransparent);
        // contentView is reused for every new dialog, so it is removed from its old parent before
        // being set on the new window.
        if(contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneHelper.getScreenWidth(mContext);
        window.setAttributes(lp);
    }

    public void dismiss(){
        if(alertDlg != null && alertDlg.isShowing()){
            alertDlg.dismiss();
            alertDlg = null;
        }
    }

    public void setObjectInfo(JSONArray array){
        // Read on the next reloadAllRows(), which show() runs; the wheels are not rebuilt here.
        arrayInfo = array;
    }
}
