package com.dravanex.vascale.constant;

/**
 * 常量类
 */
public final class VaScaleConstant {

    /**
     * 日志TAG
     */
    public static final String VA_TAG = "VaScale";

}
