/*
 * Lists the scale task kinds as TaskType values. Each reports its constant name, and only
 * AUTO_SET_SCALE_CONFIG is marked unique.
 */
package com.dravanex.vascale.constant;

import com.dravanex.blecenter.feature.TaskType;

public enum VaTaskType implements TaskType {

    AUTO_SET_SCALE_CONFIG(true),

    SET_SCALE_UNIT(false),

    SET_MEASURE_FAT_CONTROL(false);

    private final boolean unique;

    VaTaskType(boolean unique) {
        this.unique = unique;
    }

    @Override
    public String getName() {
        return this.toString();
    }

    @Override
    public boolean unique() {
        return unique;
    }
}
