package com.lorvatix.mobile.pdfreader.signature;

/**
 * 证书用法类型.
 */
public enum KEY_USAGE {
    /**
     * A certificate usable for signing carries USAGE_SIGN or USAGE_SIGN_AND_ENCRYPT.
     */
    USAGE_NONE,//无
    USAGE_SIGN,//签名
    USAGE_ENCRYPT,//加密
    USAGE_SIGN_AND_ENCRYPT;//签名加密

    private KEY_USAGE() {
    }
}
