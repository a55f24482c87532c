/*
 * Describes one stored face as the service reports it: its own id, the ids of the image and the
 * person it belongs to, its tag, its pixel box, every face set that holds it, and an image
 * address. All fields are plain and unchecked, so a value the service leaves out stays at its Java
 * default.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:人脸详情
 */

public class FaceDetail implements Serializable {
    private String faceId;
    private String imgId;
    private String personId;
    private String tag;
    /**
     * A box in the pixels of the image the face was detected in; the same type is used for
     * detection and search results.
     */
    private FacePosition position;
    /**
     * 人脸所在的人脸库
     */
    private List<String> facesets;
    /**
     * 图片地址, only when asked for.
     */
    private String url;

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

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FacePosition getPosition() {
        return position;
    }

    public void setPosition(FacePosition position) {
        this.position = position;
    }

    public List<String> getFacesets() {
        return facesets;
    }

    public void setFacesets(List<String> facesets) {
        this.facesets = facesets;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
