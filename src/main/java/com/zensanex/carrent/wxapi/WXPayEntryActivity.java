/*
 * Receives WeChat callbacks after a payment request and turns each pay response into a
 * WxPayEventVO posted on the default EventBus. Both onCreate and onNewIntent hand the incoming
 * intent to the shared MainApplication.iwxapi, which calls back into onReq or onResp on this
 * activity. onResp maps the WeChat error code to the app's own code and message, then closes the
 * activity.
 */
package com.zensanex.carrent.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zensanex.MainApplication;
import com.zensanex.carrent.R;
import com.zensanex.eventbus.WxPayEventVO;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        MainApplication.iwxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest WeChat callback
        // rather than the one that started the activity.
        setIntent(intent);
        MainApplication.iwxapi.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){
            WxPayEventVO payEventVO = new WxPayEventVO();
            // Mapping: errCode 0 becomes code 0, -2 (user cancelled) becomes code 1, and any other
            // value, for example -1, becomes code -1.
            switch (resp.errCode) {
                case 0:
                    payEventVO.code = 0;
                    payEventVO.message = "支付成功";
                    break;
                case -2:
                    payEventVO.code = 1;
                    payEventVO.message = "用户取消支付";
                    break;
                default:
                    payEventVO.code = -1;
                    payEventVO.message = "支付失败";
                    break;
            }
            EventBus.getDefault().post(payEventVO);
            // Only pay responses finish the activity; responses of other types leave it open.
            finish();
        }
    }
}
