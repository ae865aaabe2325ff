/*
 * Calls StorageModule directly, as the JavaScript bridge would, with each callback's arguments
 * recorded by JsRecorder for the assertions. One test stores a login user, reads it back from the
 * module and from the preferences file, and checks the mobile number handed to Bugly as the
 * crash-report user; the other reads the server address before and after a value is stored under
 * kServerUrlKey.
 */
package com.zensanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.bugly.crashreport.CrashReport;
import com.zensanex.module.StorageModule;
import com.zensanex.module.StoragePackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * StorageModule as JavaScript calls it: values kept in the "CarRentFileCache" preferences, and the
 * server address that the same store holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private StorageModule storage;

    @Before
    public void setUp() {
        // The module under test is the first one StoragePackage creates, so reordering the
        // package's modules breaks this cast.
        storage = (StorageModule) new StoragePackage().createNativeModules(JsRecorder.install()).get(0);
    }

    @Test
    public void keepsValuesAndTagsCrashReportsWithTheLoginUsersMobile() {
        String user = "{\"token\":\"t1\",\"personalInfo\":{\"mobile\":\"13800000000\"}}";
        JsRecorder.Calls set = new JsRecorder.Calls();
        storage.setValue("loginUser", user, set);
        // A successful store answers its callback with no arguments.
        assertEquals(0, set.last().length);
        assertEquals(user, RuntimeEnvironment.getApplication().getSharedPreferences("CarRentFileCache", 0)
                .getString("loginUser", null));
        // The crash-report user id is taken from personalInfo.mobile inside the stored JSON.
        assertEquals("13800000000", CrashReport.getUserId());

        JsRecorder.Calls got = new JsRecorder.Calls();
        storage.getValue("loginUser", got);
        assertEquals(user, got.last()[0]);
        storage.getValue("neverSet", got);
        // A key never stored answers null, not an empty string.
        assertNull(got.last()[0]);

        // a login user without personalInfo is still stored; the crash reports keep the last mobile
        storage.setValue("loginUser", "{}", set);
        storage.getValue("loginUser", got);
        assertEquals("{}", got.last()[0]);
        // Two stores, two callback invocations: each setValue answers exactly once.
        assertEquals(2, set.calls.size());
        assertEquals("13800000000", CrashReport.getUserId());
    }

    @Test
    public void serverUrlIsTheStoredAddressOrTheBuiltInOne() {
        JsRecorder.Calls url = new JsRecorder.Calls();
        storage.getServerUrl(url);
        // Nothing is stored under kServerUrlKey yet, so the built-in address is answered.
        assertEquals("https://api.carrent.example/", url.last()[0]);
        // the debug panel stores the address under kServerUrlKey
        storage.setValue("kServerUrlKey", "http://127.0.0.1:8080/", new JsRecorder.Calls());
        storage.getServerUrl(url);
        assertEquals("http://127.0.0.1:8080/", url.last()[0]);
    }
}
