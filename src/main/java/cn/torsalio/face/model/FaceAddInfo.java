/*
 * Holds two independent int counts with plain getters and setters. Neither is checked against the
 * other, and both stay zero until set.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:人脸添加数量,添加后,整个用户中的总人脸数量
 */

public class FaceAddInfo implements Serializable {
    private int addCount;
    private int faceCount;

    public int getAddCount() {
        return addCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }
}
