// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshHeader (the library is not served):
// the view shown above the content while it is pulled down. By default the header is itself that view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    default View getView() {
        return (View) this;
    }
}
