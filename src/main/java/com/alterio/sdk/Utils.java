/*
 * Reads the running app's signing certificate and turns its digest into the colon-separated
 * fingerprint form.
 */
package com.alterio.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class Utils {

    /**
     * The digest (algorithm "MD5", "SHA1", ...) of the app's first signing certificate, as upper-case
     * hex pairs joined by ':'.
     */
    @SuppressWarnings("deprecation")
    public static String getCertificateSHA1MD5Fingerprint(Context context, String algorithm) {
        try {
            byte[] certificate = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two upper-case hex digits, with a colon before all but the
            // first: bytes 0x0A, 0xFF give "0A:FF".
            for (byte b : MessageDigest.getInstance(algorithm).digest(certificate)) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // An unknown algorithm, a missing package and a missing signature all end here as one
            // unchecked exception.
            throw new IllegalStateException("no " + algorithm + " fingerprint of the signing certificate", e);
        }
    }
}
