package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:比对图片中的人脸
 */

public class CompareFaceInfo implements Serializable {
    private String imgId;
    private String faceId;
    private FacePosition position;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public FacePosition getPosition() {
        return position;
    }

    public void setPosition(FacePosition position) {
        this.position = position;
    }
}
