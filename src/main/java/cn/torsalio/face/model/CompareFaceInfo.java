package cn.torsalio.face.model;

/**
 * Describe:比对图片中的人脸, the same image id, face id and position as a searched face
 */

public class CompareFaceInfo extends SearchFace {
}
