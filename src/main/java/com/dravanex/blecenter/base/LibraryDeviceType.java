package com.dravanex.blecenter.base;

/**
 * The kind of device a scan result was recognised as.
 */
public enum LibraryDeviceType {

    NOT_COMPANY,
    VA_SCALE,
    VA_TN_SCALE,
    VA_EIGHT_SCALE

}
