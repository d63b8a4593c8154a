/*
 * User gender; BleCenterUser.isMan tests for MALE.
 */
package com.dravanex.blecenter.constant;

public enum Gender {

    MALE,
    FEMALE

}
