/*
 * Holds the result of comparing two faces: a single confidence for the pair and, for each argument
 * that was an image, the face found in it, in argument order.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.List;

/**
 * Describe:人脸比对结果
 */

public class FaceCompare implements Serializable {
    /**
     * 置信度
     */
    private double confidence;
    /**
     * One entry for each image sent.
     */
    private List<CompareFaceInfo> faceInfo;

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public List<CompareFaceInfo> getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(List<CompareFaceInfo> faceInfo) {
        this.faceInfo = faceInfo;
    }
}
