/*
 * Declares the device-targeted form of the scale operations. Each method takes the same values as
 * the matching call in the outside-control interface, plus the VaScaleDevice to act on, and
 * returns a boolean. None of these parameters carry non-null marks.
 */
package com.dravanex.vascale.abstraction.manage;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

public interface VaOutsideManage {

    boolean registerOrVisitUser(VaScaleUser user, VaScaleDevice scaleDevice);

    boolean deleteUserList(List<Integer> userIdList, VaScaleDevice scaleDevice);

    boolean setScaleUnit(WeightUnitEnum unitEnum, VaScaleDevice scaleDevice);

    boolean overwriteEightResistance(EightResistanceData eightResistanceData, VaScaleDevice scaleDevice);

    boolean sendAdjustVisitorData(VaScaleData adjustVisitorData, VaScaleDevice scaleDevice);

    /**
     * Pairs with setMeasureFatControl under another name, with its two flags in the same order.
     */
    boolean setMeasureFatMode(boolean isEnableFatMeasure, boolean useVaCalc, VaScaleDevice scaleDevice);

    boolean updateUserInfoWithoutVisit(VaScaleUser user, VaScaleDevice scaleDevice);

    boolean identifyWeight(Double weight, VaScaleDevice scaleDevice);

}
