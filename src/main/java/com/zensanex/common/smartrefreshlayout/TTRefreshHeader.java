package com.zensanex.common.smartrefreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The header shown above the content while it is pulled down.
 */
public class TTRefreshHeader extends LinearLayout implements RefreshHeader {

    public TTRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setText("下拉刷新");
        addView(title);
    }
}
