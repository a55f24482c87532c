/*
 * Serializable wrapper that holds a single face position under the field name face.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:图片中人脸位置信息
 */

public class PositionInfo implements Serializable{
    private FacePosition face;

    public FacePosition getFace() {
        return face;
    }

    public void setFace(FacePosition face) {
        this.face = face;
    }
}
