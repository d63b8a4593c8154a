package com.dravanex.vascale.abstraction.listener;

import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;

import java.util.List;

/**
 * Hears the weighings: the weight while it settles, during the fat measurement, the final result
 * and the records the scale stored.
 */
public interface VaScaleDataListener {

    void onGetRealTimeData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice);

    void onGetMeasuringFatData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice);

    void onGetMeasureEndData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice);

    void onGetStorageData(List<VaScaleData> storageList, VaScaleDevice vaScaleDevice);

}
