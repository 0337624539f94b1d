package lib.access.sdk.core;

import access.sdk.mobile.core.EventListener;

/**
 * Event listener that a registering screen hands to SupremaAc.setEventListener.
 */
public interface DeviceDataCallback extends EventListener {
}
