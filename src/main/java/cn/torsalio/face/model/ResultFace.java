/*
 * One candidate returned by a face search: the id of the stored face, the person id recorded with
 * it and a confidence, which the example prints for each match.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:检索到的人脸
 */

public class ResultFace implements Serializable {
    private String faceId;
    private String personId;
    /**
     * 置信度
     */
    private double confidence;

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }
}
