/*
 * Holds one detection result: the number of faces found and one Face for each of them, which the
 * tests read for position, landmarks and attributes.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:人脸检测结果
 */

public class FaceInfo implements Serializable {
    /**
     * 人脸数量
     */
    private int faceNum;
    private List<Face> face;

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public List<Face> getFace() {
        return face;
    }

    public void setFace(List<Face> face) {
        this.face = face;
    }
}
