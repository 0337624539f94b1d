package app.listeners;

import android.content.DialogInterface;

import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.scene.DeviceGroupList;

// DeviceGroupList 다이얼로그 리스너
public class DeviceGroupDialogListener implements DialogInterface.OnClickListener {
    public final DeviceGroupList list;
    public final Device callback;

    public DeviceGroupDialogListener(DeviceGroupList list, Device callback) {
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both checks must pass. Otherwise C() picks the message, and 0 gives the offline notice.
        if (!list.isNetworkConnected() || !SupremaAc.j0().O()) {
            int networkStatus = SupremaAc.j0().C();
            if (networkStatus == 0) {
                list.showOfflinePopup();
            } else {
                list.showScanWaitingPopup();
            }
        } else if (which == 0) {
            SupremaAc.j0().a(list.unregisterListener);
            list.startRegisterTimeout(callback);
            SupremaAc.j0().F().b(callback);
            SupremaAc.j0().d(true);
            SupremaAc.j0().a(SupremaAc.s);
        }
    }
}
