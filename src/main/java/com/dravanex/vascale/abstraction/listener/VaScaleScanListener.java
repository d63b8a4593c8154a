package com.dravanex.vascale.abstraction.listener;

import com.dravanex.vascale.model.VaScaleDevice;

/**
 * Hears the VA scales the scan finds.
 */
public interface VaScaleScanListener {

    void onDeviceAppear(VaScaleDevice device);

}
