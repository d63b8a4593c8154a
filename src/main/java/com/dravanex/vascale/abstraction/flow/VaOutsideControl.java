package com.dravanex.vascale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

/**
 * Each operation returns whether it went to the scale. Every object parameter is marked
 * non-null except the weight in identifyWeight.
 */
public interface VaOutsideControl {

    boolean registerOrVisitUser(@NonNull VaScaleUser user);

    boolean deleteUserList(@NonNull List<Integer> userIdList);

    boolean setScaleUnit(@NonNull WeightUnitEnum unitEnum);

    boolean overwriteEightResistance(@NonNull EightResistanceData eightResistanceData);

    boolean sendAdjustVisitorData(@NonNull VaScaleData adjustVisitorDataModel);

    boolean setMeasureFatControl(boolean isFatMeasure, boolean allowCalc);

    boolean updateUserInfoWithoutVisit(@NonNull VaScaleUser user);

    boolean identifyWeight(Double weight);

}
