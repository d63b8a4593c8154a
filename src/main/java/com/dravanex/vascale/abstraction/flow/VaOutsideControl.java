package com.dravanex.vascale.abstraction.flow;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

/**
 * Each operation reports its outcome through a LibResponse. Every object parameter is marked
 * non-null except the weight in identifyWeight.
 */
public interface VaOutsideControl {

    LibResponse registerOrVisitUser(@NonNull VaScaleUser user);

    LibResponse deleteUsers(@NonNull List<Integer> userIdList);

    LibResponse setScaleUnit(@NonNull WeightUnitEnum unitEnum);

    LibResponse overwriteEightResistance(@NonNull EightResistanceData eightResistanceData);

    LibResponse sendAdjustVisitorData(@NonNull VaScaleData adjustVisitorDataModel);

    LibResponse setMeasureFatControl(boolean isFatMeasure, boolean allowCalc);

    LibResponse updateUserInfoWithoutVisit(@NonNull VaScaleUser user);

    LibResponse identifyWeight(Double weight);

}
