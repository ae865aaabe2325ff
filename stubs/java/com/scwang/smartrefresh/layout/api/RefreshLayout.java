// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (the library is not served):
// the layout as an OnRefreshListener sees it. The app calls nothing through this type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
