package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;

/**
 * 签名回调.
 */
public interface SignatureFunction {

    /**
     * 使用p7签名（使用与请求的证书匹配的私钥执行），将resultCallback 以同步、异步的方式返回签名.
     *
     * @param data           需要签名的具体数据
     * @param hashAlgorithm  使用的哈希算法
     * @param resultCallback 签名结果回调
     */
    Cancelable signPkcs7WithHash(byte[] data, int hashAlgorithm, Callback<byte[]> resultCallback);
}
