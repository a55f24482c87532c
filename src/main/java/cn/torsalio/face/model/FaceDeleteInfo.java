/*
 * Holds two independent int counts with plain getters and setters. Neither count is checked
 * against the other, and both stay zero until set.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:人脸删除数量,删除后,整个用户中的总人脸数量
 */

public class FaceDeleteInfo implements Serializable {
    private int deleteCount;
    private int faceCount;

    public int getDeleteCount() {
        return deleteCount;
    }

    public void setDeleteCount(int deleteCount) {
        this.deleteCount = deleteCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }
}
