/*
 * A button row that reports its configured server URL to a listener when tapped; setTitle sets the
 * button text and setServerUrl sets the value passed on.
 */
package com.zensanex.approot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zensanex.R;
import com.zensanex.control.BaseFrameLayout;
import com.zensanex.control.InjectView;

/**
 * AppDebugSettingItem handle debug config multi server url
 */
public class AppDebugSettingItem extends BaseFrameLayout implements View.OnClickListener {
    @InjectView(id = R.id.button)
    private Button button;

    private String title;
    private String serverUrl;
    private AppDebugSettingListener listener;

    public AppDebugSettingItem(Context context) {
        this(context, null);
    }

    public AppDebugSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this layout before autoInjectAllFields so the button field can be filled;
        // the click listener below needs it non-null.
        mContentView = LayoutInflater.from(context).inflate(R.layout.float_layout_item, this, true);
        autoInjectAllFields();
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing without a listener; passes serverUrl as last set, or null if setServerUrl
        // was never called.
        if (listener != null)
            listener.onServerUrlSelected(serverUrl);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Calling this before the constructor finishes is impossible, so button is always injected
        // here unless the layout lacks the id.
        button.setText(title);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public AppDebugSettingListener getListener() {
        return listener;
    }

    public void setListener(AppDebugSettingListener listener) {
        this.listener = listener;
    }

    public interface AppDebugSettingListener {
        void onServerUrlSelected(String serverUrl);
    }
}
