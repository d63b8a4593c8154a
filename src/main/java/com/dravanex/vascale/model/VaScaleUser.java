/*
 * User profile for the scale: alongside the inherited gender, age and height it adds an algorithm
 * choice, a slot index, a key, athlete, registration and visitor flags, and a fat-grade mode. The
 * constructor is private, so buildVaScaleUser is the only way to create one, and it stores every
 * argument as given without validation. checkValid always returns true.
 */
package com.dravanex.vascale.model;

import com.dravanex.blecenter.base.BleCenterUser;
import com.dravanex.blecenter.constant.Gender;
import com.dravanex.vascale.constant.VaAlgorithm;

/**
 * 用户类
 */
public class VaScaleUser extends BleCenterUser {

    /**
     * Together with isAthlete, the matching scale code comes from getScaleCode; for example,
     * SINGLE_FREQUENCY_V3 gives 5 normally and 0x0F for an athlete. The field stays null if the
     * user is built with a null algorithm.
     */
    private VaAlgorithm userAlgorithm;
    private int index;
    private int key;
    private boolean isAthlete;
    private boolean needRegister;
    private boolean isVisitor;
    /**
     * Not range-checked on set; any value other than 1, including 0 or a negative, leaves
     * isPercentFatGrade false.
     */
    private int fatGrade;

    private VaScaleUser() {
    }

    /**
     * Writes gender, age and height directly to the inherited fields and the rest through setters;
     * a null algorithm or a negative index is kept as given.
     */
    public static VaScaleUser buildVaScaleUser(Gender gender, int age, double height, VaAlgorithm userAlgorithm,
                                               int userIndex, int key, boolean isAthlete, boolean needRegister,
                                               boolean isVisitor, int fatGrade) {
        VaScaleUser vaScaleUser = new VaScaleUser();
        vaScaleUser.gender = gender;
        vaScaleUser.age = age;
        vaScaleUser.height = height;
        vaScaleUser.setUserAlgorithm(userAlgorithm);
        vaScaleUser.setIndex(userIndex);
        vaScaleUser.setKey(key);
        vaScaleUser.setAthlete(isAthlete);
        vaScaleUser.setNeedRegister(needRegister);
        vaScaleUser.setVisitor(isVisitor);
        vaScaleUser.setFatGrade(fatGrade);
        return vaScaleUser;
    }

    /**
     * Performs no checks, so every user counts as valid whatever its fields hold.
     */
    public boolean checkValid() {
        return true;
    }

    /**
     * @return fatGrade == 1 时为 true，即体脂等级按照体脂率判断
     */
    public boolean isPercentFatGrade() {
        return fatGrade == 1;
    }

    public VaAlgorithm getUserAlgorithm() {
        return userAlgorithm;
    }

    public void setUserAlgorithm(VaAlgorithm userAlgorithm) {
        this.userAlgorithm = userAlgorithm;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
    }

    public boolean isNeedRegister() {
        return needRegister;
    }

    public void setNeedRegister(boolean needRegister) {
        this.needRegister = needRegister;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    @Override
    public String toString() {
        // Prints only the fields declared in this class; the inherited gender, age and height are
        // left out.
        return "{\"VaScaleUser\": {" +
                "\"userAlgorithm\": \"" + userAlgorithm + '\"' +
                ", \"index\":" + index +
                ", \"key\":" + key +
                ", \"isAthlete\":" + isAthlete +
                ", \"needRegister\":" + needRegister +
                ", \"isVisitor\":" + isVisitor +
                ", \"fatGrade\":" + fatGrade +
                "}}";
    }

}
