/*
 * Tests push handling by broadcasting the push receive action to the app's own package, so the
 * receiver the manifest registers gets it, then idling the main looper so it runs before the
 * checks. Results are read from the started activity, from the preferences file where the last
 * payload is stored, and from the events JsRecorder saw sent to JS. The overlay test finds
 * floating windows through the shadow WindowManager's view list and clicks the floating button and
 * panel buttons as a user would.
 */
package com.zensanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zensanex.common.datacontroller.DataController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/** Push messages through the manifest's receiver, and the debug server overlay. */
@RunWith(RobolectricTestRunner.class)
public class PushAndDebugOverlayTest {

    private Application app;
    private JsRecorder js;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installed before each test so events the receiver or activity sends to JS are captured.
        js = JsRecorder.install();
    }

    private void broadcast(String key, Serializable value) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()).putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedPush() {
        // Null when no payload has been stored yet.
        return app.getSharedPreferences("xiaomipushdata", Context.MODE_PRIVATE).getString("receivedMiPushData", null);
    }

    @Test
    public void clickedNotificationOpensTheAppAndKeepsItsExtras() {
        // A message with an extras map opens MainActivity, stores the map as JSON and sends the
        // same JSON to JS.
        broadcast("key_message", new MiPushMessage(false, Collections.singletonMap("nameVC", "Order")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"nameVC\":\"Order\"}", storedPush());
        assertEquals("{\"nameVC\":\"Order\"}", js.payloads("receivedMiPushData").get(0));

        broadcast("key_message", new MiPushMessage(false, null));
        // Null extras are stored as the string "null", not as a missing value.
        assertEquals("null", storedPush());
    }

    @Test
    public void onlyASuccessfulRegistrationAsksJsToSetTheAlias() {
        // A register command with a nonzero result code must not ask JS to set the alias; with
        // code 0 it asks exactly once.
        broadcast("key_command", new MiPushCommandMessage("register", Collections.singletonList("regid"), 70000001L));
        assertTrue(js.payloads("setMiPushAlias").isEmpty());
        broadcast("key_command", new MiPushCommandMessage("register", Collections.singletonList("regid"), 0L));
        assertEquals(1, js.payloads("setMiPushAlias").size());
    }

    private List<View> overlays() {
        // Every view added to the window manager, which includes the floating button and the
        // settings panel.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The window that holds the view with this id. */
    private View window(int id) {
        // Returns the first window whose tree holds the id, or null, which is how the tests check
        // that a panel was closed.
        for (View view : overlays()) if (view.findViewById(id) != null) return view;
        return null;
    }

    /**
     * Depth-first search for the first view of the type. A text match casts to Button, so text
     * must be null unless the type is Button or a subclass.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void debugOverlayPicksAndStoresTheServerAddress() {
        // Stored before the activity is created, so the panel's field starts with this address.
        DataController.setServerAddress("http://127.0.0.1:8080/");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View button = window(R.id.float_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.findViewById(R.id.float_id).performClick();

        View panel = window(R.id.settings_ok);
        EditText field = find(panel, EditText.class, null);
        assertEquals("http://127.0.0.1:8080/", field.getText().toString());
        LinearLayout rows = panel.findViewById(R.id.button_container);
        // The panel lists six preset rows; the first row's "release server" button replaces the
        // field's text with the release address.
        assertEquals(6, rows.getChildCount());
        find(rows.getChildAt(0), Button.class, "release server").performClick();
        assertEquals("https://api.app-backend.example/", field.getText().toString());

        field.setText("http://127.0.0.1:9090/");
        // OK stores the field's text as the server address, sends serverAddressUpdate to JS once
        // and removes the panel.
        panel.findViewById(R.id.settings_ok).performClick();
        assertEquals("http://127.0.0.1:9090/", DataController.getServerAddress());
        assertEquals(1, js.payloads("serverAddressUpdate").size());
        assertNull(window(R.id.settings_ok));

        button.findViewById(R.id.float_id).performClick();
        View second = window(R.id.settings_ok);
        // Cancel removes a second panel without changing the stored address.
        second.findViewById(R.id.settings_cancel).performClick();
        assertNull(window(R.id.settings_ok));
        assertEquals("http://127.0.0.1:9090/", DataController.getServerAddress());

        // Pausing and stopping hides the floating button as GONE rather than removing its window.
        controller.pause().stop();
        assertEquals(View.GONE, button.getVisibility());
        controller.destroy();
    }
}
