/*
 * Receives the result of a REST request that an NFC card flow waits on through a CountDownLatch.
 * On success it stores a non-empty response in CardApduHandler's shared cache and sets results[0].
 * On failure it passes an error code to the handler's callback, logs it when deviceType is "2",
 * and resets the handler. On both paths it writes the code into AcNFCService's attributes and
 * counts the latch down last, so the released thread sees those writes.
 */
package nfc.apdu;

import app.logupload.AppLogger;

import com.belrevo.android.libsupremaac.nfc.AcNFCService;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

import java.util.concurrent.CountDownLatch;

public class StatusListener implements RestApiRequest.RestApiStatusListenerWithResponseData<byte[]> {
    public final CardApduHandler owner;
    public final int accessLevel;
    /**
     * Shared with the waiting thread, which reads index 0 after the latch releases. Only index 0
     * is written.
     */
    public final boolean[] results;
    public final String deviceType;
    public final CountDownLatch latch;


    public StatusListener(CardApduHandler owner, int accessLevel, boolean[] results, String deviceType, CountDownLatch latch) {
        this.owner = owner;
        this.accessLevel = accessLevel;
        this.results = results;
        this.deviceType = deviceType;
        this.latch = latch;
    }

    @Override
    public void onProcess(int status, byte[] response, String message) {
        byte[] bytes = response;
        // A status of -1 reports the constructor's accessLevel, and any other nonzero status
        // becomes the code. Example: status 5 reports 5, while status -1 with accessLevel 3
        // reports 3. On success the stored value stays accessLevel.
        int localAccessLevel = accessLevel;
        String statusKey = "ACCESS_LEVEL_STATUS2";
        if (status != 0) {
            if (status != -1) {
                localAccessLevel = status;
            }
            if (CardApduHandler.getCallback(owner) != null) {
                CardApduHandler.getCallback(owner).onError(localAccessLevel);
            }
            if (deviceType.equals("2")) {
                AppLogger.getInstance().addErrorCode(localAccessLevel);
            }
            CardApduHandler.resetHandler(owner);
        } else {
            // A null or empty response keeps the previously cached bytes.
            if (bytes != null && bytes.length > 0) {
                CardApduHandler.cachedResponse = bytes;
            }
            results[0] = true;
        }
        AcNFCService.getInstance();
        AcNFCService.attributes.put(statusKey, localAccessLevel);
        // This must stay last and run on every path. Otherwise the awaiting thread is never
        // released, unless it waits with a timeout.
        latch.countDown();
    }
}
