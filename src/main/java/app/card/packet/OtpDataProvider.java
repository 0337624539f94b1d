/*
 * Hands a public key and an extra value to ACExternalCore's getOTPData and returns its long
 * result. Access goes through one lazily created shared instance.
 */
package app.card.packet;

import com.belrevo.android.libsupremaac.utils.ACExternalCore;

public class OtpDataProvider {

    public static OtpDataProvider instance;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static OtpDataProvider getInstance() {
        if (instance == null) {
            instance = new OtpDataProvider();
        }

        return instance;
    }

    /**
     * provide otp data from the native core
     */
    public long getOtpData(byte[] publicKey, long extraData) {
        return ACExternalCore.a().getOTPData(publicKey, extraData);
    }
}
