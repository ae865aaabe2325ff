/*
 * Lists the certificate key types: two RSA sizes and SM2.
 */
package com.lorvatix.mobile.pdfreader.signature;

/**
 * 证书类型
 */
public enum CERT_TYPE {
    RSA1024,
    RSA2048,
    SM2;//国密证书

    private CERT_TYPE() {
    }
}
