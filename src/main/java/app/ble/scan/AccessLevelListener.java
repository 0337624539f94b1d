package app.ble.scan;

import app.logupload.AppLogger;

import com.belrevo.android.libsupremaac.rest.RestApiRequest;

/**
 * The server's answer when the local access level refuses a connect (doConnect). Status 0 allows
 * it, and the floors it sends are answered on the reader's next read (pendingResponse). Any other
 * status refuses with the server's code, or with the local level when the request failed (-1).
 */
public class AccessLevelListener implements RestApiRequest.RestApiStatusListenerWithResponseData<byte[]> {
    public final BleScanManager manager;
    public final int accessLevel;
    public final String cardType;
    public final BleScanManager.AccessCheckCallback callback;

    public AccessLevelListener(BleScanManager manager, int accessLevel, String cardType, BleScanManager.AccessCheckCallback callback) {
        this.manager = manager;
        this.accessLevel = accessLevel;
        this.cardType = cardType;
        this.callback = callback;
    }

    @Override
    public void onProcess(int status, byte[] floors, String message) {
        int level = accessLevel;
        if (status == 0) {
            if (floors != null && floors.length > 0) {
                manager.pendingResponse = floors;
            }
            level = 1;
        } else if (status != -1) {
            level = status;
        }
        BleScanManager.bleStatusMap.put("ACCESS_LEVEL_STATUS2", level);
        if (level != 1 && "2".equals(cardType)) {
            AppLogger.getInstance().addErrorCode(level);
        }
        callback.onAccessResult(level);
    }
}
