/*
 * Wraps one DER-encoded X.509 certificate. The constructor copies the bytes and parses them once
 * with the platform CertificateFactory, and the name, date, serial and key-usage getters read from
 * that parsed certificate. The PEM text, the DER copy and the parcel are all built from the stored
 * bytes, and CREATOR re-parses those bytes on the receiving side. getCert looks at the public key:
 * RSA keys are sorted by modulus length, and other keys are searched for the SM2 curve OID.
 */
package com.lorvatix.mobile.pdfreader.signature.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.lorvatix.mobile.pdfreader.signature.CERT_TYPE;
import com.lorvatix.mobile.pdfreader.signature.CFCACertificate;
import com.lorvatix.mobile.pdfreader.signature.KEY_USAGE;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

/**
 * An X.509 certificate read from its DER encoding.
 */
public class CFCACertificateImpl implements CFCACertificate {

    /**
     * OID 1.2.156.10197.1.301, the SM2 curve, as DER content bytes.
     */
    private static final byte[] SM2_CURVE_OID = {0x2A, (byte) 0x81, 0x1C, (byte) 0xCF, 0x55, 0x01, (byte) 0x82, 0x2D};

    /**
     * Cloned before parsing, so later writes to the caller's array change neither these bytes nor
     * the certificate; getDercode hands out clones as well.
     */
    private final byte[] dercode;

    private final X509Certificate certificate;

    /**
     * @throws IllegalArgumentException when the bytes are no X.509 certificate.
     */
    public CFCACertificateImpl(byte[] dercode) {
        this.dercode = dercode.clone();
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(this.dercode));
        } catch (CertificateException e) {
            // The checked CertificateException is turned into an unchecked one, so CREATOR also
            // throws it when a parcel holds bytes that are not a certificate.
            throw new IllegalArgumentException("Not an X.509 certificate", e);
        }
    }

    @Override
    public String getSubjectDN() {
        // getName() with no argument gives the RFC 2253 form, for example "CN=signer,O=org,C=CN",
        // which getSubjectCN splits.
        return certificate.getSubjectX500Principal().getName();
    }

    /**
     * The CN of the subject, or "" when it has none.
     */
    @Override
    public String getSubjectCN() {
        String dn = getSubjectDN();
        int start = 0;
        // The loop runs to i == length so the last attribute is also checked. For
        // "CN=signer,O=org" the comma at index 9 cuts "CN=signer", and "signer" is returned.
        for (int i = 0; i <= dn.length(); i++) {
            // RFC 2253: attributes are split by commas that no backslash escapes.
            if (i == dn.length() || (dn.charAt(i) == ',' && i > 0 && dn.charAt(i - 1) != '\\')) {
                String attribute = dn.substring(start, i).trim();
                // Case-insensitive, so "cn=" also matches; an escaped comma stays inside the
                // returned value with its backslash.
                if (attribute.regionMatches(true, 0, "CN=", 0, 3)) {
                    return attribute.substring(3);
                }
                start = i + 1;
            }
        }
        return "";
    }

    @Override
    public String getIssuerDN() {
        return certificate.getIssuerX500Principal().getName();
    }

    /**
     * Upper-case hex.
     */
    @Override
    public String getSerialNumber() {
        // BigInteger.toString(16) adds no leading zeros, so a serial of 0x0A1B gives "A1B".
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    @Override
    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    @Override
    public Date getNotAfter() {
        return certificate.getNotAfter();
    }

    @Override
    public String getCertEncode() {
        // Base64.DEFAULT breaks lines at 76 characters and ends with a newline, so the END line
        // starts on a line of its own.
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.encodeToString(dercode, Base64.DEFAULT)
                + "-----END CERTIFICATE-----\n";
    }

    @Override
    public byte[] getDercode() {
        return dercode.clone();
    }

    @Override
    public KEY_USAGE getKeyUsage() {
        boolean[] usage = certificate.getKeyUsage();
        if (usage == null) {
            return KEY_USAGE.USAGE_NONE;
        }
        // digitalSignature, nonRepudiation; keyEncipherment, dataEncipherment
        boolean sign = usage[0] || usage[1];
        // A usage array of three or fewer entries counts as no encryption use; for example,
        // digitalSignature together with keyEncipherment gives USAGE_SIGN_AND_ENCRYPT.
        boolean encrypt = usage.length > 3 && (usage[2] || usage[3]);
        if (sign && encrypt) {
            return KEY_USAGE.USAGE_SIGN_AND_ENCRYPT;
        } else if (sign) {
            return KEY_USAGE.USAGE_SIGN;
        } else if (encrypt) {
            return KEY_USAGE.USAGE_ENCRYPT;
        }
        return KEY_USAGE.USAGE_NONE;
    }

    /**
     * null for a key of another kind.
     */
    @Override
    public CERT_TYPE getCert() {
        PublicKey key = certificate.getPublicKey();
        if (key instanceof RSAPublicKey) {
            // A modulus of 1024 bits or fewer gives RSA1024, and any larger one, 4096 bits for
            // example, is reported as RSA2048.
            return ((RSAPublicKey) key).getModulus().bitLength() <= 1024 ? CERT_TYPE.RSA1024 : CERT_TYPE.RSA2048;
        }
        // getEncoded returns the SubjectPublicKeyInfo bytes; a null encoding finds no match and
        // yields null.
        return contains(key.getEncoded(), SM2_CURVE_OID) ? CERT_TYPE.SM2 : null;
    }

    /**
     * The SM2 Z value needs the SM3 digest, which the platform does not offer: null.
     */
    @Override
    public byte[] getzValue() {
        return null;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; data != null && i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    // A mismatch moves the search on to the next start position.
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(dercode);
    }

    public static final Creator<CFCACertificateImpl> CREATOR = new Creator<CFCACertificateImpl>() {
        @Override
        public CFCACertificateImpl createFromParcel(Parcel in) {
            // Rebuilds the certificate from the DER bytes that writeToParcel wrote.
            return new CFCACertificateImpl(in.createByteArray());
        }

        @Override
        public CFCACertificateImpl[] newArray(int size) {
            return new CFCACertificateImpl[size];
        }
    };
}
