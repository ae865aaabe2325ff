package com.lorvatix.mobile.pdfreader.signature;

import android.os.Parcelable;

import java.util.Date;

/**
 *  证书对象描述.
 */
public interface CFCACertificate extends Parcelable {

    /**
     * 获取证书的使用者主体别名.
     */
    String getSubjectDN();

    /**
     * 获取证书的使用者主题信息.
     */
    String getSubjectCN();

    /**
     * 获取证书的颁发者主体别名.
     */
    String getIssuerDN();

    /**
     * 获取证书的序列号.
     */
    String getSerialNumber();

    /**
     * 获取证书使用有效期的开始时间.
     */
    Date getNotBefore();

    /**
     * 获取证书使用有效期的截至时间.
     */
    Date getNotAfter();

    /**
     * 获取证书PEM编码.
     */
    String getCertEncode();

    /**
     * 获取证书DER编码数据.
     */
    byte[] getDercode();

    /**
     * 获取密钥用法.
     */
    KEY_USAGE getKeyUsage();

    /**
     * 获取证书类型，例如：SM2，RSA1024。
     */
    CERT_TYPE getCert();

    /**
     * 获取证书中的Z值.
     */
    byte[] getzValue();

}
