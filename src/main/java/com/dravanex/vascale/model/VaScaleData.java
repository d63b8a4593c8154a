/*
 * Mutable record for one scale reading: a data-type tag, user slot, timestamp, weight, heart rate,
 * body-composition results, two resistance values and per-segment values, with each segment kept
 * in both a plain copy and an origin-prefixed copy. The class computes nothing, and each field is
 * written and read only through its setter and getter, so which fields carry meaning depends on
 * the code that fills the record. Unset fields keep the Java defaults: dataType is null and every
 * number is zero. toString renders all fields as a single nested JSON-style object.
 */
package com.dravanex.vascale.model;

import com.dravanex.vascale.constant.VaScaleDataType;

/**
 * 体重数据类
 */
public class VaScaleData {

    /**
     * Null until set; toString then prints the text null inside quotes rather than a JSON null.
     */
    private VaScaleDataType dataType;
    /**
     * User slot the reading belongs to; no range is enforced, so any int is stored as given.
     */
    private int userIndex;
    /**
     * Timestamp held as a long; the class applies no unit or clock, so writer and reader must
     * agree on its meaning.
     */
    private long measureTime;
    /**
     * Stored as given with no rounding or unit conversion; no scaling such as
     * VaScaleInfo.getWeightRatio is applied here.
     */
    private double weight;
    /**
     * Because this is a primitive, a zero heart rate cannot be told apart from one that was never
     * set.
     */
    private int heartRate;
    /**
     * Body-composition results from here through bodyShape are stored exactly as set, and a zero
     * result is indistinguishable from an unset one.
     */
    private double bodyFatRate;
    private double bmi;
    private double waterRate;
    private double muscle;
    /**
     * visFatLevel, bodyAge, bmr and bodyShape are ints, so the caller must round or truncate any
     * fractional value before setting it.
     */
    private int visFatLevel;
    private int bodyAge;
    private int bmr;
    private double proteinRate;
    private double heartIndex;
    private double bone;
    private double lbm;
    private double subFatRate;
    private double skeletalMuscleRate;
    private double bodyScore;
    private int bodyShape;
    /**
     * Two resistance readings distinguished only by the suffixes 50 and 500, kept separate from
     * the segment values below.
     */
    private double resistance50;
    private double resistance500;
    /**
     * Per-segment values for both hands, trunk and both feet, as a 20-suffixed set of five
     * followed by a 100-suffixed set of the same five segments.
     */
    private double leftHand20;
    private double rightHand20;
    private double trunk20;
    private double leftFoot20;
    private double rightFoot20;
    private double leftHand100;
    private double rightHand100;
    private double trunk100;
    private double leftFoot100;
    private double rightFoot100;

    /**
     * A second, origin-prefixed set of the same ten segment values; nothing in the class links it
     * to the set above, so setting one copy leaves the other unchanged.
     */
    private double originLeftHand20;
    private double originRightHand20;
    private double originTrunk20;
    private double originLeftFoot20;
    private double originRightFoot20;
    private double originLeftHand100;
    private double originRightHand100;
    private double originTrunk100;
    private double originLeftFoot100;
    private double originRightFoot100;

    public VaScaleDataType getDataType() {
        return dataType;
    }

    public void setDataType(VaScaleDataType dataType) {
        this.dataType = dataType;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(double waterRate) {
        this.waterRate = waterRate;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public int getVisFatLevel() {
        return visFatLevel;
    }

    public void setVisFatLevel(int visFatLevel) {
        this.visFatLevel = visFatLevel;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public int getBmr() {
        return bmr;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public double getProteinRate() {
        return proteinRate;
    }

    public void setProteinRate(double proteinRate) {
        this.proteinRate = proteinRate;
    }

    public double getHeartIndex() {
        return heartIndex;
    }

    public void setHeartIndex(double heartIndex) {
        this.heartIndex = heartIndex;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    public double getSubFatRate() {
        return subFatRate;
    }

    public void setSubFatRate(double subFatRate) {
        this.subFatRate = subFatRate;
    }

    public double getSkeletalMuscleRate() {
        return skeletalMuscleRate;
    }

    public void setSkeletalMuscleRate(double skeletalMuscleRate) {
        this.skeletalMuscleRate = skeletalMuscleRate;
    }

    public double getBodyScore() {
        return bodyScore;
    }

    public void setBodyScore(double bodyScore) {
        this.bodyScore = bodyScore;
    }

    public int getBodyShape() {
        return bodyShape;
    }

    public void setBodyShape(int bodyShape) {
        this.bodyShape = bodyShape;
    }

    public double getResistance50() {
        return resistance50;
    }

    public void setResistance50(double resistance50) {
        this.resistance50 = resistance50;
    }

    public double getResistance500() {
        return resistance500;
    }

    public void setResistance500(double resistance500) {
        this.resistance500 = resistance500;
    }

    public double getLeftHand20() {
        return leftHand20;
    }

    public void setLeftHand20(double leftHand20) {
        this.leftHand20 = leftHand20;
    }

    public double getRightHand20() {
        return rightHand20;
    }

    public void setRightHand20(double rightHand20) {
        this.rightHand20 = rightHand20;
    }

    public double getTrunk20() {
        return trunk20;
    }

    public void setTrunk20(double trunk20) {
        this.trunk20 = trunk20;
    }

    public double getLeftFoot20() {
        return leftFoot20;
    }

    public void setLeftFoot20(double leftFoot20) {
        this.leftFoot20 = leftFoot20;
    }

    public double getRightFoot20() {
        return rightFoot20;
    }

    public void setRightFoot20(double rightFoot20) {
        this.rightFoot20 = rightFoot20;
    }

    public double getLeftHand100() {
        return leftHand100;
    }

    public void setLeftHand100(double leftHand100) {
        this.leftHand100 = leftHand100;
    }

    public double getRightHand100() {
        return rightHand100;
    }

    public void setRightHand100(double rightHand100) {
        this.rightHand100 = rightHand100;
    }

    public double getTrunk100() {
        return trunk100;
    }

    public void setTrunk100(double trunk100) {
        this.trunk100 = trunk100;
    }

    public double getLeftFoot100() {
        return leftFoot100;
    }

    public void setLeftFoot100(double leftFoot100) {
        this.leftFoot100 = leftFoot100;
    }

    public double getRightFoot100() {
        return rightFoot100;
    }

    public void setRightFoot100(double rightFoot100) {
        this.rightFoot100 = rightFoot100;
    }

    public double getOriginLeftHand20() {
        return originLeftHand20;
    }

    public void setOriginLeftHand20(double originLeftHand20) {
        this.originLeftHand20 = originLeftHand20;
    }

    public double getOriginRightHand20() {
        return originRightHand20;
    }

    public void setOriginRightHand20(double originRightHand20) {
        this.originRightHand20 = originRightHand20;
    }

    public double getOriginTrunk20() {
        return originTrunk20;
    }

    public void setOriginTrunk20(double originTrunk20) {
        this.originTrunk20 = originTrunk20;
    }

    public double getOriginLeftFoot20() {
        return originLeftFoot20;
    }

    public void setOriginLeftFoot20(double originLeftFoot20) {
        this.originLeftFoot20 = originLeftFoot20;
    }

    public double getOriginRightFoot20() {
        return originRightFoot20;
    }

    public void setOriginRightFoot20(double originRightFoot20) {
        this.originRightFoot20 = originRightFoot20;
    }

    public double getOriginLeftHand100() {
        return originLeftHand100;
    }

    public void setOriginLeftHand100(double originLeftHand100) {
        this.originLeftHand100 = originLeftHand100;
    }

    public double getOriginRightHand100() {
        return originRightHand100;
    }

    public void setOriginRightHand100(double originRightHand100) {
        this.originRightHand100 = originRightHand100;
    }

    public double getOriginTrunk100() {
        return originTrunk100;
    }

    public void setOriginTrunk100(double originTrunk100) {
        this.originTrunk100 = originTrunk100;
    }

    public double getOriginLeftFoot100() {
        return originLeftFoot100;
    }

    public void setOriginLeftFoot100(double originLeftFoot100) {
        this.originLeftFoot100 = originLeftFoot100;
    }

    public double getOriginRightFoot100() {
        return originRightFoot100;
    }

    public void setOriginRightFoot100(double originRightFoot100) {
        this.originRightFoot100 = originRightFoot100;
    }

    /**
     * Concatenates every field in declaration order under an outer VaScaleData key; only dataType
     * is quoted, while numbers use Java's default formatting.
     */
    @Override
    public String toString() {
        // For example, a weight of 65.5 prints as 65.5, an unset bmr prints as 0, and an unset
        // heartIndex prints as 0.0.
        return "{\"VaScaleData\": {" +
                "\"dataType\": \"" + dataType + '\"' +
                ", \"userIndex\":" + userIndex +
                ", \"measureTime\":" + measureTime +
                ", \"weight\":" + weight +
                ", \"heartRate\":" + heartRate +
                ", \"bodyFatRate\":" + bodyFatRate +
                ", \"bmi\":" + bmi +
                ", \"waterRate\":" + waterRate +
                ", \"muscle\":" + muscle +
                ", \"visFatLevel\":" + visFatLevel +
                ", \"bodyAge\":" + bodyAge +
                ", \"bmr\":" + bmr +
                ", \"proteinRate\":" + proteinRate +
                ", \"heartIndex\":" + heartIndex +
                ", \"bone\":" + bone +
                ", \"lbm\":" + lbm +
                ", \"subFatRate\":" + subFatRate +
                ", \"skeletalMuscleRate\":" + skeletalMuscleRate +
                ", \"bodyScore\":" + bodyScore +
                ", \"bodyShape\":" + bodyShape +
                ", \"resistance50\":" + resistance50 +
                ", \"resistance500\":" + resistance500 +
                ", \"leftHand20\":" + leftHand20 +
                ", \"rightHand20\":" + rightHand20 +
                ", \"trunk20\":" + trunk20 +
                ", \"leftFoot20\":" + leftFoot20 +
                ", \"rightFoot20\":" + rightFoot20 +
                ", \"leftHand100\":" + leftHand100 +
                ", \"rightHand100\":" + rightHand100 +
                ", \"trunk100\":" + trunk100 +
                ", \"leftFoot100\":" + leftFoot100 +
                ", \"rightFoot100\":" + rightFoot100 +
                ", \"originLeftHand20\":" + originLeftHand20 +
                ", \"originRightHand20\":" + originRightHand20 +
                ", \"originTrunk20\":" + originTrunk20 +
                ", \"originLeftFoot20\":" + originLeftFoot20 +
                ", \"originRightFoot20\":" + originRightFoot20 +
                ", \"originLeftHand100\":" + originLeftHand100 +
                ", \"originRightHand100\":" + originRightHand100 +
                ", \"originTrunk100\":" + originTrunk100 +
                ", \"originLeftFoot100\":" + originLeftFoot100 +
                ", \"originRightFoot100\":" + originRightFoot100 +
                "}}";
    }

}
