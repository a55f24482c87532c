/*
 * Callback that reports a face deletion result and its error message together.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceDeleteInfo;

public interface FaceDeleteListener {
    void onFaceDeleteListener(FaceDeleteInfo faceDeleteInfo, ErrorMsg errorMsg);
}
