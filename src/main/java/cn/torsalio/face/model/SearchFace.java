/*
 * Serializable description of the face used as search input: its face id, position and image id.
 * It has plain getters and setters and does no validation.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:搜索人脸的信息
 */

public class SearchFace implements Serializable{
    /**人脸id*/
    private String faceId;
    /**人脸位置*/
    private FacePosition position;
    private String imgId;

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

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }
}
