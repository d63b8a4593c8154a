/*
 * Maps each body-composition algorithm to an internal code and two scale-side codes, one for
 * regular users and one for athletes; getScaleCode chooses between them by the isAthlete flag.
 */
package com.dravanex.vascale.constant;

/**
 * 算法类型
 */
public enum VaAlgorithm {

    WEIGHT_ALGORITHM(1, 6, 0x10),
    SINGLE_FREQUENCY_V1(2, 3, 0x0D),
    DOUBLE_FREQUENCY_V1(3, 1, 0x0B),
    DOUBLE_FREQUENCY_V2(4, 2, 0x0C),
    SINGLE_FREQUENCY_V2(5, 4, 0x0E),
    SINGLE_FREQUENCY_V3(6, 5, 0x0F),
    EIGHT_ELECTRODES(7, 7, 0x07);

    private final int code;
    private final int scaleCode;
    private final int athleteScaleCode;

    VaAlgorithm(int code, int scaleCode, int athleteScaleCode) {
        this.code = code;
        this.scaleCode = scaleCode;
        this.athleteScaleCode = athleteScaleCode;
    }

    public int getCode() {
        return code;
    }

    /**
     * For example, DOUBLE_FREQUENCY_V1 yields 1 for a regular user and 0x0B for an athlete.
     */
    public int getScaleCode(boolean isAthlete) {
        return isAthlete ? athleteScaleCode : scaleCode;
    }

}
