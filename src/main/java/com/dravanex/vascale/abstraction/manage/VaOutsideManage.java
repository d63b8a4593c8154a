package com.dravanex.vascale.abstraction.manage;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

/**
 * Same operations as VaOutsideControl, but each also takes the target VaScaleDevice as its last
 * argument. No parameter here is marked non-null.
 */
public interface VaOutsideManage {

    LibResponse registerOrVisitUser(VaScaleUser user, VaScaleDevice scaleDevice);

    LibResponse deleteUsers(List<Integer> userIdList, VaScaleDevice scaleDevice);

    LibResponse setScaleUnit(WeightUnitEnum unitEnum, VaScaleDevice scaleDevice);

    LibResponse overwriteEightResistance(EightResistanceData eightResistanceData, VaScaleDevice scaleDevice);

    LibResponse sendAdjustVisitorData(VaScaleData adjustVisitorData, VaScaleDevice scaleDevice);

    /**
     * Counterpart of setMeasureFatControl under a different name, with the two flags in the same
     * order.
     */
    LibResponse setMeasureFatMode(boolean isEnableFatMeasure, boolean useVaCalc, VaScaleDevice scaleDevice);

    LibResponse updateUserInfoWithoutVisit(VaScaleUser user, VaScaleDevice scaleDevice);

    LibResponse identifyWeight(Double weight, VaScaleDevice scaleDevice);

}
