/*
 * Turns the callback-based SignatureFunction into a blocking call. startSign requests a PKCS#7
 * signature, waits on a one-shot latch for either callback, and returns the delivered bytes or
 * null.
 */
package com.lorvatix.mobile.pdfreader.signature;

import com.lorvatix.mobile.pdfreader.util.Callback;
import com.lorvatix.mobile.pdfreader.util.Cancelable;
import com.lorvatix.mobile.pdfreader.util.Result;
import com.lorvatix.mobile.pdfreader.util.logging.LoggerFacade;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SignatureHandle {

    public static final int TIMEOUT = 60;

    private final SignatureFunction signatureFunction;

    public SignatureHandle(SignatureFunction signatureFunction) {
        this.signatureFunction = signatureFunction;
    }

    /**
     * Blocks the calling thread for up to TIMEOUT seconds. A timeout or an interrupt returns null,
     * and an error result is logged before its getResult() value is returned.
     */
    public byte[] startSign(byte[] data, int hashAlgorithm) {

        byte[] resultBytes = null;
        final CountDownLatch latch = new CountDownLatch(1);
        // This call's own result: a late callback of an earlier call cannot reach it.
        final AtomicReference<Result<byte[]>> delivered = new AtomicReference<>();

        Cancelable cancelable = signatureFunction.signPkcs7WithHash(data, hashAlgorithm, new Callback<byte[]>() {
            @Override
            public void onError(Exception error) {
                delivered.set(Result.error(error));
                latch.countDown();
            }

            @Override
            public void onResult(byte[] result) {
                delivered.set(Result.success(result));
                latch.countDown();
            }
        });
        try {

            // The boolean from await is not used. A timeout is seen instead as delivered still
            // being null, and a callback that arrives later only writes this call's own reference.
            latch.await(TIMEOUT, TimeUnit.SECONDS);
            Result<byte[]> signature = delivered.get();

            if (signature == null) {
                // 超时未收到签名结果
            } else {
                if (!signature.isSuccess()) {
                    // 签名回调返回了错误
                    LoggerFacade.error("Acme-PDF", "signPkcs7WithHash failed: " + signature.getError().getLocalizedMessage(), signature.getError());
                }
                resultBytes = signature.getResult();
            }

        } catch (InterruptedException e) {
            // 等待时线程被中断
            Thread.currentThread().interrupt();

            // The request is cancelled only on interruption, after the interrupt flag has been
            // restored for the caller. A plain timeout leaves it running.
            if (cancelable != null) {
                cancelable.cancel();
            }
        }

        return resultBytes;
    }

}
