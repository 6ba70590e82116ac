package com.peldelia.gamelunesdk.util;

import android.content.Context;

import java.util.UUID;

/**
 * The device's id for guest login: made once and kept in the SDK's preferences.
 */
public class DeviceUuidFactory {
    private static final String PREFS_DEVICE_ID = "device_id";
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        String id = Util.getPara(context, PREFS_DEVICE_ID);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            Util.savePara(context, PREFS_DEVICE_ID, id);
        }
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
