/*
 * Loads three native libraries when the class is first initialised, and exposes native routines
 * that read an SM2 certificate from a PFX file and sign a hash as PKCS#7.
 */
package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;

public class SignatureHelper {

    static {
        System.loadLibrary("cfcaMLog");
        System.loadLibrary("smkernel");
        System.loadLibrary("cfcaSign");
    }

    /**
     * 通过pfx文件路径获取国密证书
     */
    public native static byte[] getSM2PublicCertificate(String pfxPath);

    /**
     * 使用pfx文件对哈希值进行PKCS7签名
     */
    public native static byte[] signHashPKCS7WithPFX(String pfxPath, String password, byte[] hash, int hashType);

    /**
     * Wraps the DER bytes from the native call in CFCACertificateImpl, and turns a null return
     * into IllegalArgumentException.
     */
    public static CFCACertificate sm2PublicCertificate(String pfxPath) {
        byte[] dercode = SignatureHelper.getSM2PublicCertificate(pfxPath);
        if (dercode != null) {
            return new CFCACertificateImpl(dercode);
        } else {
            throw new IllegalArgumentException("Illegal sm2 pfx");
        }
    }
}
