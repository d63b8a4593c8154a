/*
 * Holds one GATT service UUID and two characteristic UUIDs, the 16-bit short forms fff0, fff1 and
 * fff2 expanded on the standard Bluetooth base UUID.
 */
package com.dravanex.vascale.constant;

import java.util.UUID;

/**
 * UUID
 */
public enum VaScaleUUID {

    VA_SCALE_SERVICE_FFF0(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")),
    VA_SCALE_CHARACTERISTIC_FFF1(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")),
    VA_SCALE_CHARACTERISTIC_FFF2(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));

    private final UUID uuid;

    VaScaleUUID(UUID value) {
        this.uuid = value;
    }

    public UUID getUUID() {
        return uuid;
    }

}
