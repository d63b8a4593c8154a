/*
 * Declares the scale-setup and user operations a flow must offer. Only identifyWeight and
 * overwriteEightResistance return a result, which VaScaleProfileExecutorImpl passes straight back
 * to its caller.
 */
package com.dravanex.vascale.abstraction.flow;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

/**
 * The frames the flow sends to set up the scale and its users.
 */
public interface VaSettingControl {

    void syncScaleTime();

    void setScaleUnit(WeightUnitEnum targetWeightUnit);

    void setMeasureFatControl(boolean measureFat, boolean disposable);

    /**
     * Sets the unit together with the two flags that setMeasureFatControl sets on their own.
     */
    void setScaleConfig(WeightUnitEnum targetWeightUnit, boolean measureFat, boolean disposable);

    void registerOrVisitUser(VaScaleUser vaScaleUser);

    void deleteUsers(List<Integer> indexes);

    void updateUserInfoWithoutVisit(VaScaleUser vaScaleUser);

    boolean identifyWeight(Double weight);

    boolean overwriteEightResistance(EightResistanceData eightResistanceData);

    void sendVaAdjustVisitorData(VaScaleData scaleData);

}
