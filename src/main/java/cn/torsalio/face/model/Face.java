/*
 * Plain model of one detected face: its position, its attributes, face and image ids, and a list
 * of landmark points. The landmark list starts empty rather than null, but setLandmark can replace
 * it with any list, including null.
 */
package cn.torsalio.face.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:人脸信息
 */
public class Face {

    /**
     * 人脸位置信息
     */
    private FacePosition position;
    /**
     * 人脸属性
     */
    private FaceAttribute attribute;

    /**
     * 人脸id
     */
    private String faceId;

    /**
     * 图片id
     */
    private String imgId;

    /**
     * 人脸关键点
     */
    private List<FaceLandmark> landmark = new ArrayList<>();

    public FacePosition getPosition() {
        return position;
    }

    public void setPosition(FacePosition position) {
        this.position = position;
    }

    public FaceAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(FaceAttribute attribute) {
        this.attribute = attribute;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    /**
     * Returns the stored list itself, so callers can add landmarks to it directly.
     */
    public List<FaceLandmark> getLandmark() {
        return landmark;
    }

    /**
     * Stores the given list reference without copying, so later changes to the passed list show up
     * here.
     */
    public void setLandmark(List<FaceLandmark> landmark) {
        this.landmark = landmark;
    }
}
