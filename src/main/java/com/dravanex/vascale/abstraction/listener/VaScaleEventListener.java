/*
 * Each of six operations has one success and one failure callback: delete, register, visit, update
 * without visit, weight identification and eight-resistance overwrite. The unit result alone comes
 * as a single callback with a TaskResponseCode.
 */
package com.dravanex.vascale.abstraction.listener;

import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

/**
 * Hears the scale's answers to the app's operations.
 */
public interface VaScaleEventListener {

    void onDeleteUserSuccess(VaScaleDevice vaScaleDevice);

    void onDeleteUserFail(VaScaleDevice vaScaleDevice);

    /**
     * The register, visit and update callbacks also pass a VaScaleUser; the others pass only the
     * device.
     */
    void onRegisterUserSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void onRegisterUserFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void onVisitUserSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void onVisitUserFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void updateUserInfoWithoutVisitSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void updateUserInfoWithoutVisitFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser);

    void identifyWeightSuccess(VaScaleDevice vaScaleDevice);

    void identifyWeightFail(VaScaleDevice vaScaleDevice);

    void overwriteEightResistanceSuccess(VaScaleDevice vaScaleDevice);

    void overwriteEightResistanceFail(VaScaleDevice vaScaleDevice);

    void onSetUnitResult(TaskResponseCode code, VaScaleDevice vaScaleDevice);

}
