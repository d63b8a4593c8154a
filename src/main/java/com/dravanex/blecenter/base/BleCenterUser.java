package com.dravanex.blecenter.base;

import com.dravanex.blecenter.constant.Gender;

/**
 * The person on the scale: gender, age and height in cm.
 */
public abstract class BleCenterUser {

    protected Gender gender;
    protected int age;
    protected double height;

    public boolean isMan() {
        return Gender.MALE == gender;
    }

    public int getAge() {
        return age;
    }

    public double getHeight() {
        return height;
    }

}
