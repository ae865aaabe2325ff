/*
 * Exposes a SmartRefreshLayout to React Native as RCTPullToRefreshAndroid. Each layout gets the
 * custom refresh header and a classic footer, has load-more disabled, and rebounds in 100 ms. When
 * the user pulls to refresh, a PullToRefreshEvent with the view's id is dispatched and reaches
 * JavaScript as the onRefreshReleased prop. JavaScript ends the refresh by sending the
 * FinishRefresh command, which is mapped to id 100. The remaining props pass straight through to
 * the layout's setters.
 */
package com.zensanex.view;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zensanex.R;
import com.zensanex.common.smartrefreshlayout.SmartRefreshLayout;
import com.zensanex.common.smartrefreshlayout.TTRefreshHeader;

import java.util.Map;

import javax.annotation.Nullable;

public class PullToRefreshViewManager extends ViewGroupManager<SmartRefreshLayout> {

    static final String TAG = "TTPullToRefresh";
    /**
     * The name JavaScript uses for the command, mapped to CommandFinishRefresh in getCommandsMap.
     */
    static final String FinishRefreshJSCommandName = "FinishRefresh";
    /**
     * The JavaScript prop that receives the refresh event, registered in
     * getExportedCustomDirectEventTypeConstants.
     */
    static final String RefreshJSCallbackMethodName = "onRefreshReleased";
    static final int CommandFinishRefresh = 100;
    private static final String REACT_CLASS = "RCTPullToRefreshAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected SmartRefreshLayout createViewInstance(ThemedReactContext reactContext) {
        // Inflated without a parent, so the root's XML layout attributes are not applied; the view
        // is returned detached for React Native to place.
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) LayoutInflater.from(reactContext).inflate(R.layout.pull_layout, null);
        refreshLayout.setRefreshHeader(new TTRefreshHeader(reactContext));
        // Load-more is switched off, including when content does not fill the view, though a
        // footer is still attached.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(reactContext));
        // Default rebound time in milliseconds; the ReboundDuration prop can replace it.
        refreshLayout.setReboundDuration(100);
        Log.i(TAG, "create View Id:" + refreshLayout.getId());
        return refreshLayout;
    }

    /**
     * Ends any refresh in progress before the view is dropped, so a view removed mid-refresh does
     * not keep that state.
     */
    @Override
    public void onDropViewInstance(SmartRefreshLayout view) {
        view.finishRefresh();
        super.onDropViewInstance(view);
    }

    /**
     * Children are added by React one at a time after creation rather than inflated from XML, so
     * onFinishInflate is called again after each add.
     */
    @Override
    public void addView(SmartRefreshLayout parent, View child, int index) {
        super.addView(parent, child, index);
        parent.onFinishInflate();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.<String, Map<String, String>>builder().put(
                PullToRefreshEvent.EVENT_NAME, MapBuilder.of("registrationName", RefreshJSCallbackMethodName)).build();
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext,
                                    final SmartRefreshLayout view) {
        super.addEventEmitters(reactContext, view);
        // The refresh stays active after the event is sent until JavaScript sends FinishRefresh or
        // the view is dropped.
        view.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.i(TAG, "onRefresh View Id:" + view.getId());
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                        new PullToRefreshEvent(view.getId()));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(FinishRefreshJSCommandName, CommandFinishRefresh);
    }

    @Override
    public void receiveCommand(SmartRefreshLayout root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case CommandFinishRefresh:
                Log.i(TAG, "结束刷新");
                root.finishRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Each prop from here on forwards its value unchanged to the layout setter of the same name.
     */
    @ReactProp(name = "EnableOverScrollBounce")
    public void EnableOverScrollBounce(SmartRefreshLayout refreshLayout, boolean EnableOverScrollBounce) {
        refreshLayout.setEnableOverScrollBounce(EnableOverScrollBounce);

    }

    @ReactProp(name = "EnableOverScrollDrag")
    public void setEnableOverScrollDrag(SmartRefreshLayout refreshLayout, boolean EnableOverScrollDrag) {
        refreshLayout.setEnableOverScrollDrag(EnableOverScrollDrag);
    }

    @ReactProp(name = "DragRate")
    public void DragRate(SmartRefreshLayout refreshLayout, float DragRate) {
        refreshLayout.setDragRate(DragRate);
    }

    @ReactProp(name = "HeaderMaxDragRate")
    public void HeaderMaxDragRate(SmartRefreshLayout refreshLayout, float HeaderMaxDragRate) {
        refreshLayout.setHeaderMaxDragRate(HeaderMaxDragRate);
    }

    @ReactProp(name = "HeaderTriggerRate")
    public void HeaderTriggerRate(SmartRefreshLayout refreshLayout, float HeaderTriggerRate) {
        refreshLayout.setHeaderTriggerRate(HeaderTriggerRate);
    }

    /**
     * Replaces the 100 ms rebound time set in createViewInstance.
     */
    @ReactProp(name = "ReboundDuration")
    public void ReboundDuration(SmartRefreshLayout refreshLayout, int ReboundDuration) {
        refreshLayout.setReboundDuration(ReboundDuration);
    }

    @ReactProp(name = "EnableRefresh")
    public void EnableRefresh(SmartRefreshLayout refreshLayout, boolean EnableRefresh) {
        refreshLayout.setEnableRefresh(EnableRefresh);
    }

    @ReactProp(name = "EnableHeaderTranslationContent")
    public void EnableHeaderTranslationContent(SmartRefreshLayout refreshLayout, boolean EnableHeaderTranslationContent) {
        refreshLayout.setEnableHeaderTranslationContent(EnableHeaderTranslationContent);
    }

    @ReactProp(name = "DisableContentWhenRefresh")
    public void DisableContentWhenRefresh(SmartRefreshLayout refreshLayout, boolean DisableContentWhenRefresh) {
        refreshLayout.setDisableContentWhenRefresh(DisableContentWhenRefresh);
    }

    @ReactProp(name = "EnablePureScrollMode")
    public void EnablePureScrollMode(SmartRefreshLayout refreshLayout, boolean EnablePureScrollMode) {
        refreshLayout.setEnablePureScrollMode(EnablePureScrollMode);
    }

    @ReactProp(name = "EnableNestedScroll")
    public void EnableNestedScroll(SmartRefreshLayout refreshLayout, boolean EnableNestedScroll) {
        refreshLayout.setEnableNestedScroll(EnableNestedScroll);
    }
}
