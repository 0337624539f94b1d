/*
 * Binder base that attaches itself under a given interface descriptor and routes incoming
 * transactions. Framework codes go to Binder's default handling. Other codes must carry a matching
 * descriptor and are then offered to dispatchTransaction, which here returns false for every call.
 */
package com.google.android.gms.internal.firebase_dynamic_links;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    public static zzd zzc_2;

    public zzb(String str) {
        // After this call, queryLocalInterface with the same descriptor returns this object.
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are framework transactions.
        if (code > 16777215) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the caller wrote a different descriptor, so mismatched
            // calls never reach dispatchTransaction.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
