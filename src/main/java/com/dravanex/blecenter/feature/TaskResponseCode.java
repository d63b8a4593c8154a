/*
 * Task outcomes; anything but SUCCESS drops the rest of a compose task.
 */
package com.dravanex.blecenter.feature;

/**
 * How a task ended.
 */
public enum TaskResponseCode {

    SUCCESS,
    REGISTER_USER_FAIL,
    VISIT_USER_FAIL,
    DELETE_USER_FAIL,
    UPDATE_USERINFO_FAIL,
    IDENTIFY_USER_WEIGHT_FAIL,
    OVERWRITE_RESISTANCE_FAIL

}
