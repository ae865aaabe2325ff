/*
 * Drives CarRentModule's dialog methods under Robolectric the way JavaScript calls them, then
 * taps, types into or drags the views of whichever dialog appears and checks what reaches the
 * recorder cb. setUp starts MainActivity and builds a fresh module before every test. The helpers
 * shown, tap and turn each run the main looper's pending work, so dialogs have appeared and clicks
 * have taken effect before any assertion. Answers are read from cb.calls, one Object array per
 * callback, through answers (first argument only) or dates (all arguments). The no-password
 * payment test points DataController at a MockWebServer and scripts its replies in order.
 */
package com.zensanex;

import static android.os.Looper.getMainLooper;
import static com.zensanex.JsRecorder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.wheelpicker.WheelView;
import com.zensanex.control.CommitLoadingDialog;
import com.zensanex.control.CustomAlertDialog;
import com.zensanex.control.DialDialog;
import com.zensanex.control.ImageSelectMenuDialog;
import com.zensanex.control.NoPwdInvestAlertDialog;
import com.zensanex.control.TTEditText;
import com.zensanex.control.WheelDatePickerDialog;
import com.zensanex.control.WheelDatePickerIIDialog;
import com.zensanex.control.WheelDoublePickerDialog;
import com.zensanex.control.WheelDoublePickerIndexDialog;
import com.zensanex.control.WheelSinglePickerDialog;
import com.zensanex.module.CarRentModule;
import com.zensanex.module.CarRentPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * CarRentModule's dialog jobs, called as JavaScript calls them, with MainActivity as the current
 * activity; the dialogs' own views are tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class CarRentDialogsTest {
    /**
     * Built anew in setUp; JUnit creates a new test instance per test method, so no module state
     * carries over between tests.
     */
    private CarRentModule module;
    /**
     * Per-instance like module, so each test begins with its own recorder and asserts on cb.calls
     * from an empty start.
     */
    private final JsRecorder.Calls cb = new JsRecorder.Calls();

    @Before
    public void setUp() {
        // MainActivity asks the server for updates as it starts: loopback, not the preset public host.
        DataController.setServerAddress("http://127.0.0.1:9/");
        // The last test reads MainActivity.instance, which is available once this activity has
        // been built and set up.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advancing the clock one second lets delayed startup tasks on the main looper run before
        // the test's own dialogs appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first module in the package's list is taken to be CarRentModule; the cast fails if
        // that order changes.
        module = (CarRentModule) new CarRentPackage().createNativeModules(new JsRecorder()).get(0);
    }

    @Test
    public void alertAnswersZeroOnAffirm() {
        // Cancel closes the dialog without calling cb at all; only the affirm tap on the second
        // dialog adds an answer.
        module.showAlertView("{\"title\":\"T\",\"message\":\"M\",\"cancelText\":\"不\",\"confirmText\":\"好\"}", cb);
        Dialog d = shown();
        assertEquals("M", text(d, R.id.dialog_content));
        assertEquals("不", text(d, R.id.dialog_button_cancel));
        tap(d, R.id.dialog_button_cancel);
        assertFalse(d.isShowing());
        assertTrue(cb.calls.isEmpty());
        // No title key here; the dialog still shows, and affirm answers 0.
        module.showAlertView("{\"message\":\"M\",\"cancelText\":\"不\",\"confirmText\":\"好\"}", cb);
        tap(shown(), R.id.dialog_button_affirm);
        assertEquals(Collections.singletonList(0), answers());

        // One button: the cancel text moves to the affirm button, which answers 0.
        module.showAlertView("{\"message\":\"M\",\"cancelText\":\"知道了\"}", cb);
        d = shown();
        assertEquals(View.GONE, d.findViewById(R.id.dialog_button_cancel).getVisibility());
        assertEquals("知道了", text(d, R.id.dialog_button_affirm));
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList(0, 0), answers());
    }

    /**
     * The captcha must be six digits before anything is posted; the server's code decides between
     * a toast and an answer.
     */
    @Test
    public void noPasswordPaymentPostsTheCaptchaAndAnswersByTheServerCode() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            // Redirects the module's HTTP calls to the mock server for this block only; the later
            // dialog outside the try posts nothing.
            DataController.setServerAddress(server.url("/").toString());
            module.showOpenNoPWDInvestAlertView("{\"api\":\"/v2/nopwd/open\",\"token\":\"tk\",\"userId\":\"u1\","
                    + "\"sudaiAppVersion\":\"9.9\",\"phoneNum\":\"13812345678\"}", cb);
            Dialog d = shown();
            // The phone number's middle four digits are masked: 13812345678 is shown as
            // 138****5678.
            assertEquals("向138****5678发送验证码", text(d, R.id.tuotian_message));
            TTEditText captcha = d.findViewById(R.id.dialog_verification_code);

            // Five digits and then six characters including a letter are both rejected. Neither is
            // posted, since the takeRequest below would otherwise return that earlier request
            // instead of the one holding 123456.
            captcha.setText("12345");
            tap(d, R.id.tuotian_message_go);
            captcha.setText("1234a6");
            tap(d, R.id.tuotian_message_go);
            assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());

            // Consumed in order, one per POST: first a wrong-code reply, then success. The final
            // isEmpty check proves exactly two posts reached this path.
            Deque<String> replies = new ArrayDeque<>(Arrays.asList(
                    "{\"code\":\"1\",\"message\":\"验证码错误\"}", "{\"code\":\"0\",\"message\":\"ok\"}"));
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Any other path gets 404, so a stray request cannot consume a scripted reply.
                    return request.getPath().equals("/v2/nopwd/open") ? new MockResponse().setBody(replies.poll())
                            : new MockResponse().setResponseCode(404);
                }
            });
            captcha.setText("123456");
            tap(d, R.id.tuotian_message_go);
            // The POST is made off the test thread, so this waits up to five seconds for it to
            // arrive.
            RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("POST /v2/nopwd/open HTTP/1.1", sent.getRequestLine());
            JSONObject body = new JSONObject(sent.getBody().readUtf8());
            assertEquals("123456", body.getString("captcha"));
            JSONObject base = body.getJSONObject("baseParam");
            // The server-facing appVersion comes from the sudaiAppVersion key of the JavaScript
            // argument.
            assertEquals("9.9 13812345678 tk u1", base.getString("appVersion") + " " + base.getString("phoneNum")
                    + " " + base.getString("token") + " " + base.getString("userId"));
            // The reply arrives asynchronously. Code "1" shows the server's message as a toast,
            // leaves the dialog open and sends no answer.
            await("wrong-code toast", () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertTrue(cb.calls.isEmpty());
            assertTrue(d.isShowing());

            // The same captcha is resubmitted. Code "0" answers 0, but the dialog stays open until
            // closeOpenNOPWDInvestAlert is called.
            tap(d, R.id.tuotian_message_go);
            await("answer", () -> !cb.calls.isEmpty());
            assertEquals(Collections.singletonList(0), answers());
            assertTrue(d.isShowing());
            module.closeOpenNOPWDInvestAlert();
            idle();
            assertFalse(d.isShowing());
            assertTrue(replies.isEmpty());
        }
        // Cancel both closes the dialog and answers 1, after the earlier 0.
        module.showOpenNoPWDInvestAlertView("{\"phoneNum\":\"13812345678\"}", cb);
        Dialog d = shown();
        tap(d, R.id.tuotian_message_cancel);
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(0, 1), answers());
    }

    /** The SMS request goes to a fixed public URL, which the test run's proxy setting (pom) refuses. */
    @Test
    public void smsRequestFailureReenablesSendAndToasts() throws Exception {
        module.showOpenNoPWDInvestAlertView("{\"phoneNum\":\"13812345678\"}", cb);
        TextView send = shown().findViewById(R.id.dialog_count_down);
        // The send button is disabled while the request runs. After the failure it is enabled
        // again, a toast is shown and the label reads 发送.
        send.performClick();
        assertFalse(send.isEnabled());
        await("send enabled again", send::isEnabled);
        assertEquals("发送验证码失败", ShadowToast.getTextOfLatestToast());
        assertEquals("发送", send.getText().toString());
    }

    @Test
    public void dialShowsTheTitleOnAffirmAndAnswersZero() {
        // The phone number becomes the affirm button's text; affirm closes the dialog and answers
        // 0.
        module.showDialView("400-800-1234", cb);
        Dialog d = shown();
        assertInsideWindow(d, R.id.dialog_button_affirm, R.id.dialog_button_cancel);
        assertEquals("400-800-1234", text(d, R.id.dialog_button_affirm));
        tap(d, R.id.dialog_button_affirm);
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList(0), answers());
    }

    @Test
    public void loadingSpinsUntilHidden() {
        module.showLoadingView();
        Dialog d = shown();
        // The loading image's background is an AnimationDrawable: it runs while the dialog shows
        // and is stopped once the dialog is hidden.
        AnimationDrawable spinner = (AnimationDrawable) d.findViewById(R.id.loading_imgView).getBackground();
        assertTrue(spinner.isRunning());
        module.hideLoadingView();
        // Idles first so any work hideLoadingView leaves on the main looper has run before the
        // checks.
        idle();
        assertFalse(d.isShowing());
        assertFalse(spinner.isRunning());
    }

    @Test
    public void toastShowsTextButNotEmptyText() {
        module.showToast("已保存");
        // The empty string produces no toast, so after both calls have been processed the count
        // stays at one.
        module.showToast("");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageMenuAnswersAlbumZeroCameraOne() {
        // Library answers 0 and camera answers 1. Cancel adds nothing, which is why only two
        // answers are recorded for three taps.
        module.showSelectImageMenu(cb);
        Dialog menu = shown();
        assertInsideWindow(menu, R.id.dialog_button_library, R.id.dialog_button_camera, R.id.dialog_button_cancel);
        tap(menu, R.id.dialog_button_library);
        module.showSelectImageMenu(cb);
        tap(shown(), R.id.dialog_button_camera);
        module.showSelectImageMenu(cb);
        tap(shown(), R.id.dialog_button_cancel);
        assertEquals(Arrays.asList(0, 1), answers());
    }

    @Test
    public void singlePickerAnswersTheTurnedRowAndCancelsSilently() {
        // Turning two rows from the first lands on 保密, index 2. Tapping the empty area above the
        // wheel then closes the second dialog without an answer.
        module.showSingleWheelPicker("{\"titles\":[\"男\",\"女\",\"保密\"]}", cb);
        Dialog d = shown();
        turn(d.findViewById(R.id.gender_picker_wheel), 2);
        tap(d, R.id.dialog_button_affirm);
        module.showSingleWheelPicker("{\"titles\":[\"男\",\"女\"]}", cb);
        d = shown();
        tap(d, R.id.whell_top_empty);
        assertFalse(d.isShowing());
        assertEquals(Collections.singletonList(2), answers());
    }

    @Test
    public void doublePickerRanksProvincesAndTheRightWheelFollows() {
        // With no turning, affirm answers 北京/东城, so 北京 is left row 0 and 上海 row 1. Turning the
        // right wheel nine rows stops at 上海's last city, 静安.
        String cities = "{\"广东\":[\"广州\",\"深圳\"],\"上海\":[\"浦东\",\"徐汇\",\"静安\"],\"北京\":[\"东城\"]}";
        module.showDoubleWheelPicker(cities, cb);
        tap(shown(), R.id.dialog_button_affirm);
        module.showDoubleWheelPicker(cities, cb);
        Dialog d = shown();
        ((WheelView) d.findViewById(R.id.left_picker_wheel)).setCurrentItem(1);
        turn(d.findViewById(R.id.right_picker_wheel), 9);
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList("北京", "东城"), Arrays.asList(cb.calls.get(0)));
        assertEquals(Arrays.asList("上海", "静安"), Arrays.asList(cb.calls.get(1)));

        // Bad JSON: shown empty, no crash; cancel closes it.
        module.showDoubleWheelPicker("not json", cb);
        d = shown();
        tap(d, R.id.dialog_button_cancel);
        assertFalse(d.isShowing());
        assertEquals(2, cb.calls.size());

        // A province with no cities answers no city, first or turned to.
        module.showDoubleWheelPicker("{\"上海\":[\"浦东\"],\"北京\":[]}", cb);
        d = shown();
        ((WheelView) d.findViewById(R.id.left_picker_wheel)).setCurrentItem(1);
        ((WheelView) d.findViewById(R.id.left_picker_wheel)).setCurrentItem(0);
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList("北京", null), Arrays.asList(cb.last()));
    }

    @Test
    public void doubleIndexPickerAnswersPositions() {
        // Answers are row positions as strings. Left row 1 is the element keyed a, and turning
        // right two rows gives a3, so the answer is "1","2".
        module.showDoubleWheelIndexPicker("[{\"b\":[\"b1\"]},{\"a\":[\"a1\",\"a2\",\"a3\"]}]", cb);
        Dialog d = shown();
        ((WheelView) d.findViewById(R.id.left_picker_wheel)).setCurrentItem(1);
        turn(d.findViewById(R.id.right_picker_wheel), 2);
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(cb.last()));
        // An element with no key shows too.
        module.showDoubleWheelIndexPicker("[{\"b\":[\"b1\"]},{}]", cb);
        tap(shown(), R.id.dialog_button_affirm);
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(cb.last()));
    }

    @Test
    public void datePickerRunsFromFifteenYearsAgoToToday() {
        // Read once before any dialog; the expected dates below are built from it.
        LocalDate today = LocalDate.now();
        // Four affirmed dates are compared at the end. An untouched wheel answers January 1 of
        // this year, and turning month and day fully forward stops at today.
        module.showDateWheelPicker("", cb);
        Dialog d = shown();
        tap(d, R.id.dialog_button_affirm);
        module.showDateWheelPicker("", cb);
        d = shown();
        turn(d.findViewById(R.id.month_picker_wheel), 99);
        turn(d.findViewById(R.id.day_picker_wheel), 99);
        tap(d, R.id.dialog_button_affirm);
        module.showDateWheelPicker("", cb);
        d = shown();
        // The year wheel starts fifteen years back: in 2025, for example, first is 2010.
        int first = today.getYear() - 15;
        turn(d.findViewById(R.id.year_picker_wheel), -99);
        // The day goes to its end (31 in January). Moving to February then resets it to 01, giving
        // first-02-01.
        turn(d.findViewById(R.id.day_picker_wheel), 99);
        // A shorter month brings the day back to its first one and shortens the day wheel.
        turn(d.findViewById(R.id.month_picker_wheel), 1);
        tap(d, R.id.dialog_button_affirm);
        module.showDateWheelPicker("", cb);
        d = shown();
        // Cancel closes without an answer, so no fifth date is recorded.
        tap(d, R.id.dialog_button_cancel);
        assertFalse(d.isShowing());
        module.showDateWheelPicker("", cb);
        d = shown();
        // Choosing February before turning the day lets the day reach February's true last day:
        // 28, or 29 in a leap year.
        turn(d.findViewById(R.id.year_picker_wheel), -99);
        turn(d.findViewById(R.id.month_picker_wheel), 1);
        turn(d.findViewById(R.id.day_picker_wheel), 99);
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList(
                Arrays.asList("" + today.getYear(), "01", "01"),
                Arrays.asList("" + today.getYear(), mm(today.getMonthValue()), mm(today.getDayOfMonth())),
                Arrays.asList("" + first, "02", "01"),
                Arrays.asList("" + first, "02", mm(LocalDate.of(first, 2, 1).lengthOfMonth()))), dates());
    }

    @Test
    public void futureDatePickerRunsFromTomorrowToFifteenYearsOn() {
        // Untouched, the picker answers tomorrow. Turned fully forward, it answers December 31 of
        // tomorrow's year plus fifteen.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        module.showFutureDateWheelPicker("", cb);
        tap(shown(), R.id.dialog_button_affirm);
        module.showFutureDateWheelPicker("", cb);
        Dialog d = shown();
        turn(d.findViewById(R.id.year_picker_wheel), 99);
        turn(d.findViewById(R.id.month_picker_wheel), 99);
        turn(d.findViewById(R.id.day_picker_wheel), 99);
        tap(d, R.id.dialog_button_affirm);
        assertEquals(Arrays.asList(
                Arrays.asList("" + tomorrow.getYear(), mm(tomorrow.getMonthValue()), mm(tomorrow.getDayOfMonth())),
                Arrays.asList("" + (tomorrow.getYear() + 15), "12", "31")), dates());
    }

    /**
     * Each dialog object shows its content again after its window closed; the two-wheel pickers
     * start again at their first rows.
     */
    @Test
    public void eachDialogShowsAgainOnTheSameObject() throws Exception {
        // Set once setUp has built MainActivity; every dialog below is built on it directly,
        // without the module.
        MainActivity a = MainActivity.instance;
        CommitLoadingDialog loading = new CommitLoadingDialog(a);
        NoPwdInvestAlertDialog noPwd = new NoPwdInvestAlertDialog(a, null, true);
        CustomAlertDialog alert = new CustomAlertDialog(a, "M");
        DialDialog dial = new DialDialog(a);
        ImageSelectMenuDialog menu = new ImageSelectMenuDialog(a);
        WheelSinglePickerDialog single = new WheelSinglePickerDialog(a);
        WheelDatePickerDialog date = new WheelDatePickerDialog(a);
        WheelDatePickerIIDialog future = new WheelDatePickerIIDialog(a);
        WheelDoublePickerDialog two = new WheelDoublePickerDialog(a);
        WheelDoublePickerIndexDialog index = new WheelDoublePickerIndexDialog(a);
        // Each dialog is shown, dismissed and shown again. The content view must then hold a
        // single child, so reshowing does not add the layout a second time.
        for (Runnable show : Arrays.<Runnable>asList(loading::show, noPwd::show, alert::show, () -> dial.show(cb),
                () -> menu.show(cb), () -> single.show(cb), () -> date.show(cb), () -> future.show(cb),
                () -> two.show(cb), () -> index.show(cb))) {
            show.run();
            shown().dismiss();
            show.run();
            assertEquals(1, ((ViewGroup) shown().findViewById(android.R.id.content)).getChildCount());
        }
        // Cancelling with left row 1 selected and reshowing must start again at row 0. One row
        // turned then gives row 1: 上海 with its only city 浦东, and indexes "1","0".
        two.setObjectInfo(new JSONObject("{\"上海\":[\"浦东\"],\"北京\":[\"东城\"]}"));
        index.setObjectInfo(new JSONArray("[{\"b\":[\"b1\"]},{\"a\":[\"a1\"]}]"));
        for (Runnable show : Arrays.<Runnable>asList(() -> two.show(cb), () -> index.show(cb))) {
            show.run();
            ((WheelView) shown().findViewById(R.id.left_picker_wheel)).setCurrentItem(1);
            tap(shown(), R.id.dialog_button_cancel);
            show.run();
            turn(shown().findViewById(R.id.left_picker_wheel), 1);
            tap(shown(), R.id.dialog_button_affirm);
        }
        assertEquals(Arrays.asList(Arrays.asList("上海", "浦东"), Arrays.asList("1", "0")), dates());
    }

    /**
     * Runs the tasks already due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idles first so dialogs shown through posted work exist, then requires the most recent dialog
     * to be on screen.
     */
    private static Dialog shown() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * performClick returns true only when a click listener is set, so tapping a view without one
     * fails the test.
     */
    private static void tap(Dialog d, int id) {
        assertTrue(d.findViewById(id).performClick());
        idle();
    }

    /** After layout, each of these buttons lies wholly inside the dialog's window. */
    private static void assertInsideWindow(Dialog d, int... ids) {
        // Window coordinates run from the decor view's top, so a button fits when its top is at
        // least 0 and its bottom is at most the decor height; a height above 0 rules out an empty
        // button.
        View window = d.getWindow().getDecorView();
        for (int id : ids) {
            View button = d.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getHeight() > 0 && at[1] >= 0 && at[1] + button.getHeight() <= window.getHeight());
        }
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Drags the wheel by that many rows (negative: towards the first), holds, lifts, lets it settle. */
    private static void turn(WheelView wheel, int rows) {
        // One row is taken as a fifth of the wheel's height. On a 500 px wheel, rows = 2 gives dy
        // = 200, so the finger drags up from 5000 to 4800; negative rows drag down.
        float dy = rows * wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 5000 - dy, 0));
        // The second move repeats the same point about five seconds later, so the lift comes after
        // a pause rather than mid-swipe.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_MOVE, 0, 5000 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 0, 5000 - dy, 0));
        // One second of looper time lets the wheel finish settling before its row is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Keeps only each callback's first argument, the numeric answer of single-value dialogs.
     */
    private List<Object> answers() {
        List<Object> result = new ArrayList<>();
        for (Object[] call : cb.calls) result.add(call[0]);
        return result;
    }

    /**
     * Keeps every argument of each callback, in call order, for pickers that answer several
     * values.
     */
    private List<List<Object>> dates() {
        List<List<Object>> result = new ArrayList<>();
        for (Object[] call : cb.calls) result.add(Arrays.asList(call));
        return result;
    }

    /**
     * Pads to two digits to match the pickers' answers: 3 becomes "03", 12 stays "12".
     */
    private static String mm(int n) {
        return String.format("%02d", n);
    }
}
