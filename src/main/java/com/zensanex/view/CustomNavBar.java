/*
 * Navigation bar that inflates a shared layout into itself and exposes its parts as public fields
 * for callers to configure. It takes an optional title from XML attributes and sizes a placeholder
 * to the status bar height.
 */
package com.zensanex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensanex.R;
import com.zensanex.common.utility.AndroidVersion;
import com.zensanex.common.utility.SystemBarCompat;

public class CustomNavBar extends LinearLayout {

    public LinearLayout bg;
    public View statusbarHolder;
    public TextView titleView;
    public TextView activityView;
    public TextView btnRight;
    public View btnBack;
    public View btnClose;
    public TextView btnLeft;
    public LinearLayout navbarContainer;

    public CustomNavBar(Context context) {
        this(context, null);
    }

    /**
     * Inflation from XML uses this constructor. The one-argument form passes null attrs, so no
     * title is read there.
     */
    public CustomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_navigation_bar, this, true);
        bg = (LinearLayout) findViewById(R.id.common_navigation_view);
        btnLeft = (TextView) findViewById(R.id.nav_left_btn);
        btnBack = findViewById(R.id.nav_back_btn);
        btnClose = findViewById(R.id.nav_close_btn);
        btnRight = (TextView) findViewById(R.id.nav_right_btn);
        titleView = (TextView) findViewById(R.id.nav_title_view);
        activityView = (TextView) findViewById(R.id.nav_activity_desc);
        navbarContainer = (LinearLayout) findViewById(R.id.navbar_container);
        statusbarHolder = findViewById(R.id.status_bar_placeholder);

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, com.zensanex.carrent.R.styleable.CustomNavBar);
            // Reads the second entry of the generated CustomNavBar styleable array. If the
            // attribute is absent, getText returns null and the layout's own title text stays.
            CharSequence title = arr.getText(1);
            if (title != null) {
                titleView.setText(title);
            }
            // The TypedArray goes back to the shared pool here and must not be read after this
            // call.
            arr.recycle();
        }
        // On KitKat and later, the placeholder gets the status bar's height so the bar's content
        // sits below it; on older versions the layout's own height is kept.
        if (AndroidVersion.atLeast(Build.VERSION_CODES.KITKAT)) {
            int statusbarHeight = SystemBarCompat.getStatusBarHeight(this.getContext());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusbarHolder.getLayoutParams();
            params.height = statusbarHeight;
            statusbarHolder.setLayoutParams(params);
        }
    }
}
