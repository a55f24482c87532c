/*
 * Holds the age and gender estimate for one detected face; when attributes are requested the two
 * gender shares add up to about 1, and otherwise both are 0.0.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:人脸属性
 */

public class FaceAttribute implements Serializable {
    /**
     * 年龄, -1 when the service gave none.
     */
    private double age;
    /**
     * 性别, two shares.
     */
    private List<Double> gender;

    public double getAge() {
        return age;
    }

    public void setAge(double age) {
        this.age = age;
    }

    public List<Double> getGender() {
        return gender;
    }

    public void setGender(List<Double> gender) {
        this.gender = gender;
    }
}
