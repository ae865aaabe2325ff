package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.util.Result;

import java.util.ArrayList;

/**
 * 验证签章回调.
 */
public interface OnVerifySignatureListener {

    /**
     * 验证完毕回调.
     *
     * @param result 验证结果
     */
    void onVerified(Result<ArrayList<VerifySignatureResult>> result);

}
