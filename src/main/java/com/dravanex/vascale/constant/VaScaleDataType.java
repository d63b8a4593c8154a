/*
 * Kinds of reading a VaScaleData record can be tagged with.
 */
package com.dravanex.vascale.constant;

/**
 * 数据类型
 */
public enum VaScaleDataType {

    REAL_TIME_WEIGHT,
    MEASURING_FAT,
    MEASURE_END,
    STORAGE

}
