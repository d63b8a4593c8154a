/*
 * Holds capability values reported by a scale and turns individual bits of scaleDivision,
 * scaleDivision2 and scaleDivision3 into weight ratios and feature flags. deviceType, scaleVer,
 * bleVer, bleType and scaleDivision1 are only stored and returned. Each query reads the current
 * field value, so its answer changes as soon as a setter overwrites that field.
 */
package com.dravanex.vascale.model;

/**
 * 秤信息，在搜索的时候也包含
 */
public class VaScaleInfo {

    private int deviceType;
    private int scaleVer;
    private int bleVer;
    private int scaleDivision;
    private int bleType;
    private int scaleDivision1;
    private int scaleDivision2;
    private int scaleDivision3;

    /**
     * Bit 0 of scaleDivision chooses the ratio; for example, 0x02 gives 0.1 and 0x03 gives 0.01.
     */
    public double getWeightRatio() {
        return (scaleDivision & 0x01) == 0 ? 0.1 : 0.01;
    }

    /**
     * True when bit 1 or bit 2 is set. For example, 0x04 gives true here and in isSupportStLb but
     * false in isSupportSt, which needs both bits, as in 0x06.
     */
    public boolean isSupportJin() {
        return ((scaleDivision >> 1) & 0x01) == 1 || ((scaleDivision >> 2) & 0x01) == 1;
    }

    public boolean isSupportStLb() {
        return ((scaleDivision >> 2) & 0x01) == 1;
    }

    public boolean isSupportSt() {
        return ((scaleDivision >> 1) & 0x01) == 1 && ((scaleDivision >> 2) & 0x01) == 1;
    }

    /**
     * Bits 4 and 5 of scaleDivision flag charge and heart support independently; 0x30 sets both.
     */
    public boolean isSupportCharge() {
        return ((scaleDivision >> 4) & 0x01) == 1;
    }

    public boolean isSupportHeart() {
        return ((scaleDivision >> 5) & 0x01) == 1;
    }

    /**
     * Bit 1 of scaleDivision2 selects 0.1 and otherwise the result is 0.2, so a zero field yields
     * 0.2.
     */
    public double getLbWeightRatio() {
        return ((scaleDivision2 >> 1) & 0x01) == 1 ? 0.1 : 0.2;
    }

    /**
     * Bits 4 and 5 of scaleDivision2 and bit 0 of scaleDivision3 are independent flags; a zero
     * field reports every one of these features as unsupported.
     */
    public boolean isSupportMeasureFatControl() {
        return ((scaleDivision2 >> 4) & 0x01) == 1;
    }

    public boolean isSupportAppIdentifyWeight() {
        return ((scaleDivision2 >> 5) & 0x01) == 1;
    }

    public boolean isSupportUpdateUserInfoWithoutVisit() {
        return (scaleDivision3 & 0x01) == 1;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getScaleVer() {
        return scaleVer;
    }

    public void setScaleVer(int scaleVer) {
        this.scaleVer = scaleVer;
    }

    public int getBleVer() {
        return bleVer;
    }

    public void setBleVer(int bleVer) {
        this.bleVer = bleVer;
    }

    public int getScaleDivision() {
        return scaleDivision;
    }

    public void setScaleDivision(int scaleDivision) {
        this.scaleDivision = scaleDivision;
    }

    public int getBleType() {
        return bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public int getScaleDivision1() {
        return scaleDivision1;
    }

    public void setScaleDivision1(int scaleDivision1) {
        this.scaleDivision1 = scaleDivision1;
    }

    public int getScaleDivision2() {
        return scaleDivision2;
    }

    public void setScaleDivision2(int scaleDivision2) {
        this.scaleDivision2 = scaleDivision2;
    }

    public int getScaleDivision3() {
        return scaleDivision3;
    }

    public void setScaleDivision3(int scaleDivision3) {
        this.scaleDivision3 = scaleDivision3;
    }

    @Override
    public String toString() {
        return "{\"VaScaleInfo\": {" +
                "\"deviceType\":" + deviceType +
                ", \"scaleVer\":" + scaleVer +
                ", \"bleVer\":" + bleVer +
                ", \"scaleDivision\":" + scaleDivision +
                ", \"bleType\":" + bleType +
                ", \"scaleDivision1\":" + scaleDivision1 +
                ", \"scaleDivision2\":" + scaleDivision2 +
                ", \"scaleDivision3\":" + scaleDivision3 +
                "}}";
    }

}
