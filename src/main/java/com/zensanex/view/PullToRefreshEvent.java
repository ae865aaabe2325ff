/*
 * A refresh event for one view. It is built with the React tag of the released view and dispatched
 * under topRefresh. It carries an empty payload map, so the JS handler receives no fields.
 */
package com.zensanex.view;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The direct event "topRefresh" that reaches JS as onRefreshReleased.
 */
public class PullToRefreshEvent extends Event<PullToRefreshEvent> {

    static final String EVENT_NAME = "topRefresh";

    public PullToRefreshEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
