// Stands in for the CFCA signing kernel (libcfcaMLog, libsmkernel, libcfcaSign, not to be had) behind
// SignatureHelper's native methods: a Robolectric shadow that skips the System.loadLibrary block and
// answers plainly: no SM2 certificate in the PFX, no signature.
package stubs.pdfkernel;

import com.lorvatix.mobile.pdfreader.signature.SignatureHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SignatureHelper.class, isInAndroidSdk = false)
public class ShadowSignatureHelper {

    @Implementation
    protected static void __staticInitializer__() {
        // the native libraries are not loaded
    }

    @Implementation
    protected static byte[] getSM2PublicCertificate(String pfxPath) {
        return null;
    }

    @Implementation
    protected static byte[] signHashPKCS7WithPFX(String pfxPath, String password, byte[] hash, int hashType) {
        return null;
    }
}
