package com.zensanex.common.smartrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of "RCTPullToRefreshAndroid". onFinishInflate() is public so that the
 * view manager can pick up the content again after React adds a child.
 */
public class SmartRefreshLayout extends com.scwang.smartrefresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
