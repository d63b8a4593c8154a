package com.dravanex.blecenter.model;

import com.dravanex.blecenter.constant.WeightUnitEnum;

/**
 * What the app asks of a connection: the weight unit the scale shows.
 */
public class Operation {

    private WeightUnitEnum weightUnit;

    public WeightUnitEnum getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(WeightUnitEnum weightUnit) {
        this.weightUnit = weightUnit;
    }

}
