// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshFooter (the library is not served):
// the view below the content, for loading more. By default the footer is itself that view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    default View getView() {
        return (View) this;
    }
}
