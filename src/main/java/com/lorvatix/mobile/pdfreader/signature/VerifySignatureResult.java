/*
 * Describes one verified signature: its reason, location, sign time, contact, two validity flags,
 * the signer certificate and the raw signature. The package-private setters and the public
 * setReason fill it from raw bytes, decoding text as UTF-16, the sign time as UTF-8 and the
 * certificate from DER. A decoding failure leaves an empty string or a null certificate instead of
 * throwing. It is passed between components as a Parcelable whose read and write orders mirror
 * each other.
 */
package com.lorvatix.mobile.pdfreader.signature;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvatix.mobile.pdfreader.signature.impl.CFCACertificateImpl;
import com.lorvatix.mobile.pdfreader.util.DisplayUtil;
import com.lorvatix.mobile.pdfreader.util.HashUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验签的结果说明、参数和验证后对应的一些数据
 */
public class VerifySignatureResult implements Parcelable {
    /**
     * 签章理由
     */
    private String reason;
    /**
     * 签章地址
     */
    private String location;
    /**
     * 签章时间
     */
    private String signTime;
    /**
     * 签名有效性
     */
    private int sign_validate;
    /**
     * 证书有效性
     */
    private int cert_validate;
    /**
     * 签字者联系方式
     */
    private String autherContact;
    /**
     * 签名使用的证书信息
     */
    private CFCACertificate certificate;
    /**
     * 签名内容
     */
    private byte[] signatureContent;

    /**
     * Group 1 takes the text between the first colon and the next plus sign, and group 2 takes
     * everything after that plus. For "X:<14 digits>+<zone>" they are the digits and the zone
     * text.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile(":(.*?)\\+(.*)");

    public static final Creator<VerifySignatureResult> CREATOR = new Creator<VerifySignatureResult>() {
        @Override
        public VerifySignatureResult createFromParcel(Parcel in) {
            return new VerifySignatureResult(in);
        }

        @Override
        public VerifySignatureResult[] newArray(int size) {
            return new VerifySignatureResult[size];
        }
    };

    public VerifySignatureResult() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so reordering only one side
     * corrupts every later field.
     */
    protected VerifySignatureResult(Parcel in) {
        reason = in.readString();
        location = in.readString();
        signTime = in.readString();
        sign_validate = in.readInt();
        cert_validate = in.readInt();
        autherContact = in.readString();
        signatureContent = in.createByteArray();
        certificate = in.readParcelable(CFCACertificate.class.getClassLoader());
    }

    public String getAutherContact() {
        return autherContact;
    }

    /**
     * 签名证书信息.
     */
    public CFCACertificate getCertificate() {
        return certificate;
    }

    /**
     * 签名地点.
     */
    public String getLocation() {
        return location;
    }

    /**
     * 签名原因.
     */
    public String getReason() {
        return reason;
    }

    /**
     * 取出证书的主体别名.
     */
    public String getSignAuther() {
        // Returns an empty string, not null, when no certificate was parsed.
        return certificate != null ? certificate.getSubjectDN() : "";
    }

    /**
     * 获取签名时间.
     */
    public String getSignTime() {
        return signTime;
    }

    /**
     * 签名内容.
     */
    public byte[] getSignatureContent() {
        return signatureContent;
    }

    /**
     * 获取当前签名所使用的证书是否有效.
     *
     * @return true 证书有效 false 证书无效
     */
    public boolean isCertificateValid() {
        // Only the exact value 1 counts. Any other code, including 0 on a result whose flag was
        // never set, reads as invalid.
        return this.cert_validate == 1;
    }

    /**
     * 获取当前签名是否有效.
     *
     * @return true 签名有效 false 签名无效
     */
    public boolean isSignatureValid() {
        return this.sign_validate == 1;
    }

    @SuppressWarnings("SameParameterValue")
    void setCertificate(byte[] derCert) {
        // Malformed DER is swallowed and leaves certificate null, which makes getSignAuther return
        // an empty string.
        try {
            certificate = new CFCACertificateImpl(derCert);
        } catch (Exception e) {
            certificate = null;
        }
    }

    @SuppressWarnings("SameParameterValue")
    void setAutherContact(byte[] encodedContact) {
        try {
            // The parameter holds UTF-16 text bytes. Java's UTF-16 decoder
            // honours a byte-order mark and assumes big-endian without one.
            autherContact = new String(encodedContact, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            autherContact = "";
        }
    }

    /**
     * Public, unlike the other setters, but decodes the same way: the bytes FE FF 00 41 give "A".
     * A null array throws NullPointerException, which the catch does not handle.
     */
    public void setReason(byte[] encodedReason) {
        try {
            reason = new String(encodedReason, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            reason = "";
        }
    }

    void setLocation(byte[] encodedLocation) {
        try {
            location = new String(encodedLocation, "UTF-16");
        } catch (UnsupportedEncodingException e) {
            location = "";
        }
    }

    @SuppressWarnings("SameParameterValue")
    void setSignatureContent(byte[] signatureContent) {
        this.signatureContent = signatureContent;
    }

    void setSignTime(byte[] encodedSignTime) {
        try {
            // The sign time is the only field decoded as UTF-8 instead of UTF-16.
            String origSignTime = new String(encodedSignTime, "UTF-8");
            Matcher matcher = TIME_PATTERN.matcher(origSignTime);
            // Uses find() rather than matches(), so text before the first colon is ignored. A
            // string without a colon followed by a plus leaves signTime empty.
            if (matcher.find()) {
                String time = matcher.group(1);
                String zone = matcher.group(2);
                // The captured digits are parsed as yyyyMMddHHmmss and printed again as yyyy/MM/dd
                // HH:mm:ss, followed by " +" and the unchanged zone text. Any exception from
                // parsing or formatting yields an empty string.
                signTime = DisplayUtil.formatDate(DisplayUtil.parseDate(time, "yyyyMMddHHmmss"), "yyyy/MM/dd HH:mm:ss") + " +" + zone;
            } else {
                signTime = "";
            }
        } catch (Exception e) {
            signTime = "";
        }
    }

    @SuppressWarnings("SameParameterValue")
    void setCertValidate(int cert_validate) {
        this.cert_validate = cert_validate;
    }

    @SuppressWarnings("SameParameterValue")
    void setSignValidate(int sign_validate) {
        this.sign_validate = sign_validate;
    }

    @Override
    public String toString() {
        // The certificate is printed as its PEM text and the signature as hex, so the string can
        // be long.
        return "VerifySignatureResult{" +
                ", reason='" + reason + '\'' +
                ", location='" + location + '\'' +
                ", signTime='" + signTime + '\'' +
                ", sign_validate=" + sign_validate +
                ", cert_validate=" + cert_validate +
                ", autherContact='" + autherContact + '\'' +
                ", certificate='" + (certificate != null ? certificate.getCertEncode() : "null") + '\'' +
                ", signatureContent='" + (signatureContent != null ? HashUtils.toHexString(signatureContent, false) : "null") + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reason);
        dest.writeString(this.location);
        dest.writeString(this.signTime);
        dest.writeInt(this.sign_validate);
        dest.writeInt(this.cert_validate);
        dest.writeString(this.autherContact);
        // A null array is written as such and read back as null by createByteArray.
        dest.writeByteArray(this.signatureContent);
        // Written last to match the constructor, which reads it with CFCACertificate's class
        // loader.
        dest.writeParcelable(this.certificate, flags);
    }
}
