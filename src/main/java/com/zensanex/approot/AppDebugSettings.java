/*
 * Shows a draggable debug button in a system overlay window and, when it is tapped, opens a
 * full-screen overlay panel for changing the API server address. The button's touch listener and
 * click listener share lastX, lastY and offsetX, so a drag is told apart from a tap. The panel
 * lists the named URLs in configs, sorted by name, and shows an edit box prefilled from
 * DataController. Choosing an item only fills the edit box through onServerUrlSelected. OK stores
 * non-empty text, closes the panel and sends a "serverAddressUpdate" device event, while Cancel
 * just closes it.
 */
package com.zensanex.approot;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.control.TTEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDebugSettings implements AppDebugSettingItem.AppDebugSettingListener{

    /**
     * Last raw touch position in pixels, so each move shifts the window by the change since the
     * previous event rather than from the start of the drag.
     */
    private int lastX=0, lastY=0;
    /**
     * Horizontal drag only, summed since ACTION_DOWN; vertical movement never counts toward
     * telling a drag from a tap.
     */
    private int offsetX;
    /**
     * Threshold in raw pixels: a net horizontal drag of up to 10 px still counts as a tap.
     */
    private int dragDistance = 10;
    /**
     * Maps each display label to a base URL. HashMap order is unspecified, which is why
     * showSetting sorts the entries, and putting a label a second time replaces its URL.
     */
    HashMap<String, String> configs = new HashMap<>();

    public AppDebugSettings() {
        configs.put("test","http://192.168.1.141:8001/");
        configs.put("test2","http://192.168.1.161:8001/");
        configs.put("test3","http://192.168.1.166:8001/");
        configs.put("test4","http://192.168.1.167:8001/");
        configs.put("testFT","http://192.168.1.162:9999/");
        configs.put("release server","https://api.app-backend.example/");

        // One params object is reused for the button window; createFloatingView fills it and the
        // touch listener keeps changing its x and y.
        wmParams = new WindowManager.LayoutParams();
        //获取的是全局Context
        mWindowManager = (WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    //显示弹出框
    public void createFloatingView() {
        // Only the first call, or the first after destroyFloatingView, builds, adds and wires the
        // button; later calls just make the same view visible again.
        if (mFloatLayout == null) {
            /**
             * 设置WindowManager.LayoutParams相关参数
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older
                // releases use TYPE_SYSTEM_ALERT, and both need the overlay permission.
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//设置window type
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; //设置window type
            }
            wmParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明
            // Not focusable, so key events and the keyboard go to the windows behind the button.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //设置Window flag

            // The start x is the screen width minus twice 44dp: on a 1080 px wide screen at
            // density 3, that is 1080 - 132*2 = 816.
            wmParams.gravity = Gravity.LEFT | Gravity.TOP; //调整悬浮窗口至左上角
            //以屏幕左上角为原点，设置x、y初始值
            wmParams.x = lastX = (PhoneHelper.getScreenWidth(MainApplication.getAppContext())-PhoneHelper.dip2px(MainApplication.getAppContext(), 44.f)*2);
            wmParams.y = lastY = 0;
            //设置悬浮窗口长宽数据
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            LayoutInflater inflater = LayoutInflater.from(MainApplication.getAppContext());
            //获取浮动窗口视图所在布局
            mFloatLayout = (LinearLayout)inflater.inflate(R.layout.float_layout, null);
            //添加mFloatLayout
            mWindowManager.addView(mFloatLayout, wmParams);
            mFloatButton = mFloatLayout.findViewById(R.id.float_id);

            //浮动窗口按钮
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Example: down at rawX 500, then a move to 530 adds 30 to offsetX and to the window
            // x, and the later click is ignored because 30 is over 10.
            mFloatButton.setOnTouchListener(new View.OnTouchListener(){
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        offsetX = 0;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                        offsetX += (int) event.getRawX() - lastX;
                        wmParams.x += (int) event.getRawX() - lastX;
                        wmParams.y += (int) event.getRawY() - lastY;
                        //刷新
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                    }
                    // Returning false leaves the event to the button's own handling, so onClick
                    // still fires after ACTION_UP.
                    return false;
                }
            });

            // The click arrives after ACTION_UP has been handled above, so offsetX already holds
            // the full drag; it is reset whether or not the panel opens.
            mFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // 拖动距离较小时视为点击
                    if (Math.abs(offsetX) <= dragDistance) {
                        showSetting();
                    }
                    offsetX = 0;
                }
            });
        } else {
            // Shows the existing button again, at whatever position it was last dragged to.
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view stays attached to the window manager, so a later createFloatingView only has to
     * make it visible.
     */
    public void hideFloatingView() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes both overlay windows and clears the fields, so the next createFloatingView builds a
     * fresh button at its start position.
     */
    public void destroyFloatingView() {
        if (settingsLayout != null) {
            mWindowManager.removeView(settingsLayout);
            settingsLayout = null;
        }
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout = null;
        }
    }

    /**
     * Views of the settings panel; showSetting replaces them each time it builds a panel.
     */
    private TTEditText editText;
    private View btnOK;
    private LinearLayout settingsLayout;
    private View btnCancel;
    private LinearLayout buttonContainer;

    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private Button mFloatButton;

    /**
     * Each call inflates and adds a new panel window and adds one row per configs entry to that
     * panel.
     */
    private void showSetting() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        lp.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明
        lp.gravity = Gravity.LEFT | Gravity.TOP;

        // Full screen from the origin; flags are left at 0, unlike the button, so this window can
        // take focus and the edit box can get the keyboard.
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;



        LayoutInflater inflater = LayoutInflater.from(MainApplication.getAppContext());
        //获取浮动窗口视图所在布局
        settingsLayout = (LinearLayout) inflater.inflate(R.layout.float_layout_settings, null);
        btnOK = settingsLayout.findViewById(R.id.settings_ok);
        btnCancel = settingsLayout.findViewById(R.id.settings_cancel);
        buttonContainer = settingsLayout.findViewById(R.id.button_container);

        mWindowManager.addView(settingsLayout, lp);
        editText = settingsLayout.findViewById(R.id.settings_edit_text);
        // Prefills the edit box with the address that is stored now.
        editText.setText(getServerAddress());
        // A tap on the panel background closes the keyboard while the edit box has focus.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (editText.hasFocus()) {
                    hideKeyBoard(editText);
                }
            }
        });



        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Empty text is ignored, and the panel stays open.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    try {
                        AppDebugSettings.this.setServerAddress(editText.getText().toString());
                        mWindowManager.removeView(settingsLayout);
                        settingsLayout = null;
                    } catch (Exception ex) {
                    }
                    // The event is sent once the try block ends, whether or not it completed.
                    MainApplication.sendDeviceEvent("serverAddressUpdate", null);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Guards against the panel having been removed already, for example by
                // destroyFloatingView.
                if (settingsLayout != null) {
                    mWindowManager.removeView(settingsLayout);
                    settingsLayout = null;
                }
            }
        });

        // Sorts a copy of the entries by label with case-sensitive String order, giving "release
        // server", "test", "test2", "test3", "test4", then "testFT" ('4' sorts before 'F').
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(configs.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                            @Override
                            public int compare(Map.Entry<String, String> mapping1,
                                               Map.Entry<String, String> mapping2) {
                                // 按名称升序排列
                                return mapping1.getKey().compareTo(mapping2.getKey());
                            }

                        });

        for (Map.Entry<String, String> mapping : list) {
            AppDebugSettingItem itemView = new AppDebugSettingItem(MainApplication.getAppContext());
            itemView.setTitle(mapping.getKey());
            itemView.setServerUrl(mapping.getValue());
            buttonContainer.addView(itemView);
            // Each row calls back onServerUrlSelected on this object when it is chosen.
            itemView.setListener(this);
        }
    }

    /**
     * Only fills the edit box; nothing is stored until OK is pressed.
     */
    @Override
    public void onServerUrlSelected(String url) {
        editText.setText(url);
    }

    /**
     * Uses the view's window token to hide the keyboard and prints any exception instead of
     * throwing it.
     */
    protected void hideKeyBoard(View view) {
        try {
            InputMethodManager m = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and writes go straight through to DataController, so the panel always shows the stored
     * value.
     */
    private String getServerAddress()  {
        return DataController.getServerAddress();
    }

    private void setServerAddress(String serveraddress)  {
        DataController.setServerAddress(serveraddress);
    }
}
