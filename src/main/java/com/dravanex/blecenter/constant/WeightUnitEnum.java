/*
 * Units a scale can show; Operation carries the app's choice.
 */
package com.dravanex.blecenter.constant;

public enum WeightUnitEnum {

    UNIT_KG,
    UNIT_LB,
    UNIT_JIN,
    UNIT_ST_LB,
    UNIT_ST

}
