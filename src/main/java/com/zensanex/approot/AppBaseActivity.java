/*
 * Base activity that gives each screen portrait orientation, keyboard resize, status bar setup,
 * EventBus registration and tracking in ActivityCollector. onDestroy undoes the registration and
 * tracking and cancels pending BaseService requests. setupViews must run before setupListeners,
 * which wires the shared main view and CustomNavBar buttons to keyboard hiding and to onBackAction
 * or onCloseAction. serviceSuccess and serviceFailed dismiss the single loading dialog held in
 * customHintView, then turn result codes into toasts or alerts. Helpers cover keyboard control,
 * date formatting and reflective view injection through InjectView.
 */
package com.zensanex.approot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensanex.R;
import com.zensanex.common.network.baseservice.BaseService;
import com.zensanex.common.network.requestresult.RequestResult;
import com.zensanex.common.utility.MyLogger;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.common.utility.SystemBarCompat;
import com.zensanex.common.utility.SystemBarUtils;
import com.zensanex.control.CommitLoadingDialog;
import com.zensanex.control.CustomAlertDialog;
import com.zensanex.control.InjectView;
import com.zensanex.eventbus.LoginEvent;
import com.zensanex.view.CustomNavBar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppBaseActivity extends AppCompatActivity {

    protected MyLogger mLogger;
    /**
     * This class sets it true only in onCreate and false in onPause; onResume does not set it
     * back.
     */
    public boolean isMovingToWindow;
    private View mMainView;
    protected int currentSelected = -1;

    /**
     * The one loading dialog per activity; show methods dismiss any previous one before creating
     * another.
     */
    public CommitLoadingDialog customHintView;
    public ImageView loadingImgView;
    public CustomNavBar customNavBar;
    /**
     * Formats as month-day hour:minute, e.g. 3 March 14:05 gives "03-03 14:05".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStatusBarColor();
        isMovingToWindow = true;

        mLogger = MyLogger.getLogger(this.getClass().getName());
        try {
            // Registration can succeed for every subclass because this class declares the
            // @Subscribe method onLoginEvent; any exception, such as registering twice, is
            // swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
        }

        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);


        SystemBarCompat.setTranslucentStatusOnKitkat(this);
        SystemBarCompat.setTranslucentStatusAfterKitkat(this);
        SystemBarUtils.setStatusTextColor(false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollector.removeActivity(this);
        // Dismisses a dialog still showing so it does not outlive the destroyed window.
        hideCommitLoading();

        // Uses this activity's hashCode() as the key for cancelling requests.
        BaseService.cancelAll(hashCode());

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        try {
            // Exceptions from the superclass resume are swallowed so the screen keeps running.
            super.onResume();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isMovingToWindow = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results go to the shared PermissionManager, which matches them by requestCode.
        PermissionManager.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The empty body means the superclass does not save view or fragment state here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Returns the first visible fragment; a null entry in the list ends the search with null, even
     * if a later fragment is visible.
     */
    protected Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null) return null;
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    protected void setupViews() {
        // Both lookups return null when the layout lacks those ids, and setupListeners then skips
        // them.
        mMainView = findViewById(R.id.main_view);
        customNavBar = (CustomNavBar) findViewById(R.id.custom_nav_bar);
    }

    /**
     * Depends on setupViews having filled mMainView and customNavBar; called first, it registers
     * nothing.
     */
    protected void setupListeners() {
        if (mMainView != null) {
            mMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the background hides the keyboard of whichever view has focus.
                    hideKeyBoard(getCurrentFocus());
                }
            });
        }

        if (customNavBar != null) {
            customNavBar.btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction();
                }
            });

            customNavBar.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseAction();
                }
            });
        }
    }

    protected void onBackAction() {
        finish();
        // The keyboard is hidden through mMainView's window token, after finish has been
        // requested.
        hideKeyBoard(mMainView);
    }

    protected void onCloseAction() {
        finish();
        hideKeyBoard(mMainView);
    }

    public void showCommitLoading() {
        try {
            // showEmbedRefreshing also hides first, so at most one dialog exists; if anything
            // throws, the reference is dropped.
            hideCommitLoading();
            showEmbedRefreshing();
        } catch (Exception ex) {
            customHintView = null;

        }

    }

    public void showCommitInvestLoading() {
    }

    public void hideCommitLoading() {
        try {
            // The finally block clears customHintView even when dismiss throws, so the next show
            // starts fresh.
            if (customHintView != null) {
                customHintView.dismiss();

                customHintView = null;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            customHintView = null;

        }
    }

    public void showEmbedLoading() {
        showCommitLoading();
    }

    protected void showEmbedLoadingData() {
    }

    protected void showEmbedRefreshing() {
        try {
            hideCommitLoading();
            Activity context = this;
            // A child activity inside an activity group shows the dialog on its parent, whose
            // window can host it.
            if (isChild()) {
                context = getParent();
            }
            customHintView = new CommitLoadingDialog(context);
            customHintView.show();
        } catch (Exception ex) {
            customHintView = null;
        }
    }

    protected void onRetry() {
    }

    protected void onRefresh() {
    }

    protected void onLoadMore() {
    }

    public void serviceSuccess(BaseService service, RequestResult result) {
        serviceSuccess(service, result, false);
    }

    /**
     * Dismisses the loading dialog, then maps result.code: empty gives a server error toast, 0
     * means success with no message, and known error codes get fixed texts or the server message;
     * a non-numeric code throws NumberFormatException from parseInt.
     */
    public void serviceSuccess(BaseService service, RequestResult result, Boolean customAlert) {
        hideCommitLoading();

        if (TextUtils.isEmpty(result.code)) {
            showToast("服务器错误");
            return;
        }

        if (Integer.parseInt(result.code) == 0) return;

        if (Integer.parseInt(result.code) == AppDef.TTErrorCodeServerError) {
            showToast("服务器错误");
        } else if (Integer.parseInt(result.code) == AppDef.TTErrorCodeNeedLogin) {
            showToast("请重新登录");
        } else if (Integer.valueOf(result.code) == AppDef.TTErrorCodeAccountIsLocked) {
            showToast(result.message);
        } else if (Integer.valueOf(result.code) == AppDef.TTErrorCodeNeedCaptcha || Integer.valueOf(result.code) == AppDef.TTErrorCodeNoPwdInvestAuthorized) {
            // codes 77 and 88 are not reported to the user
        } else {
            // For codes not matched above, customAlert picks a blocking CustomAlertDialog instead
            // of a short toast.
            if (!customAlert) {
                showToast(result.message);
            } else {
                CustomAlertDialog dialog = new CustomAlertDialog(this, result.message);
                dialog.show();
            }
        }

    }

    public void serviceFailed(int errorCode, String errorMessage) {
        hideCommitLoading();
        // Cancelled requests are only logged, so closing a screen does not pop an error.
        if (errorCode != AppDef.TTErrorCodeRequestCancel) {
            showToast(errorMessage);
        } else {
            mLogger.d("request canceled");
        }
    }

    public void showToast(String text) {
        // Null or empty text is ignored; the application context lets the toast outlive this
        // activity.
        if (text != null && text.length() > 0) {
            try {
                Toast.makeText(this.getApplicationContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * @param view components such as EditText
     */
    protected void hideKeyBoard(View view) {
        if (view != null) {
            try {
                InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showKeyBoard(View view) {
        if (view != null) {
            try {
                InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // Hides first and then forces the keyboard open on the given view.
                m.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                m.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showKeyBoarDelayed(final View view) {
        if (view != null) {

            // Shows the keyboard after a 200 ms delay, on the UI thread. Failures are ignored.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Flag 0 is a plain request rather than SHOW_FORCED as in showKeyBoard.
                        inputManager.showSoftInput(view, 0);
                    } catch (Exception ex) {
                    }
                }
            }, 200);
        }
    }

    protected String formatDateTime(long time) {
        return mDateFormat.format(new Date(time));
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.isLogin()) {

        }
    }

    protected void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }


    /**
     * Assigns views to fields annotated with {@link InjectView} by their id.
     */
    protected void autoInjectAllFields() {
        // getDeclaredFields covers only the runtime subclass, so annotated fields declared in
        // superclasses are not injected; call after setContentView or findViewById returns null.
        Class<?> clazz = getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(InjectView.class)) {
                InjectView inject = field.getAnnotation(InjectView.class);
                int id = inject.id();
                // Ids of zero or below are skipped; a failed assignment is logged and the loop
                // continues.
                if (id > 0) {
                    field.setAccessible(true);
                    try {
                        field.set(this, findViewById(id));
                    } catch (Exception ex) {
                        mLogger.d("autoInjectAllFields failed; " + ex);
                    }
                }
            }
        }
    }
}
