/*
 * Carries the checked inputs for placing a seal on one PDF page and signing it, and it can only be
 * built through the nested Builder. Builder setters just store values, except that setSignArea
 * copies the Rect and setSignHandle wraps the function in a SignatureHandle. create() checks the
 * paths, zone and signature type, rescales the seal image for free-zone placement, fills defaults
 * for reason, location and contact, and then passes itself to the private constructor. The int
 * constants are the only values create accepts for freeZone and signType.
 */
package com.lorvatix.mobile.pdfreader.signature;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lorvatix.mobile.pdfreader.util.BitmapUtils;
import com.lorvatix.mobile.pdfreader.util.DisplayUtil;
import com.lorvatix.mobile.pdfreader.util.FloatUtils;
import com.lorvatix.mobile.pdfreader.util.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 签名参数
 */
public class SealParameter {

    /**
     * 在规定区域内给PDF文件添加印章
     */
    public static final int IN_FIXED_ZONE = 2;
    /**
     * 在自由区域中给PDF文件添加印章
     */
    public static final int IN_FREE_ZONE = 1;

    /**
     * RSA_WITH_SHA1非国密（RSA）
     */
    public static final int RSA_WITH_SHA1 = 1;
    /**
     * RSA_WITH_SHA256非国密（RSA)
     */
    public static final int RSA_WITH_SHA256 = 2;
    /**
     * SM2_WITH_SM3国密（SM2)
     */
    public static final int SM2_WITH_SM3 = 3;

    /**
     * 添加签章区域
     */
    private final Rect signArea;
    /**
     * 原文件
     */
    private final String srcFile;
    /**
     * 目标文件
     */
    private final String destFile;
    /**
     * 原因
     */
    private final String reason;
    /**
     * 地址
     */
    private final String location;
    /**
     * 联系方式
     */
    private final String contact;
    /**
     * 添加签章的是自由区域 还是 签名区域
     */
    private final int freeZone;
    /**
     * 添加签章的类型
     */
    private final int signType;
    /**
     * 添加签章页码
     */
    private final int page;
    /**
     * 添加签章图片
     */
    private final byte[] sealImage;
    /**
     * 国密签名时必须提供
     */
    private final byte[] zValue;
    /**
     * 可选参数
     */
    private final SignatureHandle signHandle;

    /**
     * Copies each builder field as it stands, and only create() calls it, so the values are
     * already checked and defaulted. The Rect and the byte arrays are shared with the builder.
     */
    private SealParameter(Builder builder) {
        this.srcFile = builder.srcFile;
        this.destFile = builder.destFile;
        this.reason = builder.reason;
        this.location = builder.location;
        this.contact = builder.contact;
        this.freeZone = builder.freeZone;
        this.signType = builder.signType;
        this.page = builder.page;
        this.signArea = builder.signArea;
        this.sealImage = builder.sealImage;
        this.zValue = builder.zValue;
        this.signHandle = builder.signHandle;
    }

    public String getContact() {
        return contact;
    }

    public String getDestFile() {
        return destFile;
    }

    public int getFreeZone() {
        return freeZone;
    }

    public String getLocation() {
        return location;
    }

    public int getPage() {
        return page;
    }

    public String getReason() {
        return reason;
    }

    public byte[] getSealImage() {
        return sealImage;
    }

    public Rect getSignArea() {
        return signArea;
    }

    public SignatureHandle getSignHandle() {
        return signHandle;
    }

    public int getSignType() {
        return signType;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public byte[] getzValue() {
        return zValue;
    }

    /**
     * All fields start null or zero, and zero is neither a zone nor a signature type, so
     * setFreeZone and setSignType must be called before create() or it fails. The page is never
     * checked.
     */
    public static class Builder {
        private Rect signArea;
        private String srcFile;
        private String destFile;
        private String reason;
        private String location;
        private String contact;
        private int freeZone;
        private int signType;
        private int page;
        private byte[] sealImage;
        private byte[] zValue;
        private SignatureHandle signHandle;

        /**
         * 生成 添加签名所需参数.
         */
        public SealParameter create() {
            // Both paths must be non-empty by DisplayUtil.isEmpty's test, and each check's message
            // names the field or setter at fault.
            Preconditions.checkArgument(!DisplayUtil.isEmpty(srcFile), "srcFile is empty");
            Preconditions.checkArgument(!DisplayUtil.isEmpty(destFile), "destFile is empty");
            Preconditions.checkArgument((freeZone == IN_FREE_ZONE || freeZone == IN_FIXED_ZONE), "Please call method setFreeZone and pass in the correct values");
            Preconditions.checkArgument((signType == RSA_WITH_SHA1 || signType == RSA_WITH_SHA256 || signType == SM2_WITH_SM3), "Please call method setSignType and pass in the correct values");
            // The Z value is required only for SM2_WITH_SM3, and the two RSA types accept a null
            // zValue.
            Preconditions.checkArgument(!(signType == SM2_WITH_SM3 && zValue == null), "SM2 signature should pass zValue");
            // Only a free-zone seal with an image is rescaled, and only then is signArea required.
            // A fixed-zone image is kept byte for byte.
            if (sealImage != null && freeZone == IN_FREE_ZONE) {
                Preconditions.checkNotNull(signArea, "signArea is null");
                Bitmap srcBitmap = null;
                try {
                    // 按 96/72 的比例将签章区域换算为像素尺寸后缩放图片
                    srcBitmap = BitmapUtils.decodeBitmap(sealImage, FloatUtils.round(1.0F * 96.0F * this.signArea.width() / 72F), FloatUtils.round(1.0F * 96.0F * this.signArea.height() / 72F));
                    // This replaces the builder's own field, so calling create() a second time
                    // rescales the already re-encoded bytes, not the caller's original ones.
                    this.sealImage = BitmapUtils.compressToBytes(srcBitmap);
                } catch (Exception e) {
                    // Any failure while decoding or re-encoding is reported as this
                    // IllegalArgumentException.
                    throw new IllegalArgumentException("SealImage cannot convert to bitmap, please check whether is is a valid image file");
                } finally {
                    // Runs on success and on failure. The null check covers a decode that threw
                    // before the assignment, and recycling is possible here because the bytes have
                    // already been taken.
                    if (srcBitmap != null) {
                        srcBitmap.recycle();
                    }

                }
            }

            // Defaults are written back into the builder after validation, so a reason, location
            // or contact that DisplayUtil.defaultIfEmpty treats as empty becomes the fixed text.
            reason = DisplayUtil.defaultIfEmpty(reason, "我同意");
            location = DisplayUtil.defaultIfEmpty(location, "中国");
            contact = DisplayUtil.defaultIfEmpty(contact, "Acme");
            return new SealParameter(this);
        }

        /**
         * 联系方式
         */
        public Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }

        /**
         * 目标文件
         */
        public Builder setDestFile(String destFile) {
            this.destFile = destFile;
            return this;
        }

        /**
         * 添加签章的是自由区域 还是 签名区域
         */
        public Builder setFreeZone(@SealParameter.FreeZone int freeZone) {
            this.freeZone = freeZone;
            return this;
        }

        /**
         * 地址
         */
        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * 添加签章的对应页码
         */
        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        /**
         * 签章理由
         */
        public Builder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        /**
         * 签章图片
         */
        public Builder setSealImage(byte[] sealImage) {
            this.sealImage = sealImage;
            return this;
        }

        /**
         * 添加签章区域
         */
        public Builder setSignArea(Rect rect) {
            // Copies the caller's Rect, so changing that Rect after this call does not move the
            // sign area.
            this.signArea = new Rect(rect);
            return this;
        }

        /**
         * 签名方法
         */
        public Builder setSignHandle(SignatureFunction signatureFunction) {
            // Each call creates a new SignatureHandle, which makes the callback-based function
            // block until it answers.
            this.signHandle = new SignatureHandle(signatureFunction);
            return this;
        }

        /**
         * 添加签章的类型
         */
        public Builder setSignType(@SealParameter.SignType int signType) {
            this.signType = signType;
            return this;
        }

        /**
         * 原文件
         */
        public Builder setSrcFile(String srcFile) {
            this.srcFile = srcFile;
            return this;
        }

        /**
         * 国密sm2 Z值
         */
        public Builder setzValue(byte[] zValue) {
            this.zValue = zValue;
            return this;
        }

        public Builder() {
        }
    }

    /**
     * Kept only in source. It marks setFreeZone's int parameter but declares no allowed values, so
     * the real check is in create().
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FreeZone {
    }

    /**
     * Source-only marker for setSignType's parameter. create() enforces the three accepted values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SignType {
    }
}
