package com.dravanex.vascale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.vascale.model.VaScaleDevice;

/**
 * Hears a scale's connection.
 */
public interface VaScaleStatusListener {

    void onConnected(VaScaleDevice vaScaleDevice);

    void onDisconnected(VaScaleDevice vaScaleDevice);

    void onConnectFail(VaScaleDevice vaScaleDevice);

    /**
     * The handshake is done: the scale takes operations now.
     */
    void onDeviceAllowInteract(TaskResponseCode code, VaScaleDevice vaScaleDevice);

}
