/*
 * Adds to a face set's own fields the number of faces it holds and their face ids, as returned
 * when the details of a single set are requested.
 */
package cn.torsalio.face.model;

import java.util.List;

/**
 * Describe:人脸库详情
 */

public class FaceSetDetail extends FaceSet {
    /**
     * 人脸库中的人脸数量
     */
    private int face_count;
    private List<String> faceId;

    public int getFace_count() {
        return face_count;
    }

    public void setFace_count(int face_count) {
        this.face_count = face_count;
    }

    public List<String> getFaceId() {
        return faceId;
    }

    public void setFaceId(List<String> faceId) {
        this.faceId = faceId;
    }
}
