/*
 * Describes one face set, the collection that faces are added to and searched in: the id the
 * service assigns when the set is created, its name, its tag and a free-form field. The example
 * reads only facesetId after creation and passes it on to addFace and faceSearch.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:人脸库
 */

public class FaceSet implements Serializable {
    private String facesetId;
    private String facesetName;
    private String tag;
    /**
     * 自定义字段
     */
    private String userparam;

    public String getFacesetId() {
        return facesetId;
    }

    public void setFacesetId(String facesetId) {
        this.facesetId = facesetId;
    }

    public String getFacesetName() {
        return facesetName;
    }

    public void setFacesetName(String facesetName) {
        this.facesetName = facesetName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserparam() {
        return userparam;
    }

    public void setUserparam(String userparam) {
        this.userparam = userparam;
    }
}
