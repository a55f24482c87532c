/*
 * Callback that delivers a list of analysed faces alongside an error message in one call.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.Face;

import java.util.List;

public interface FaceAnalyzeListener {
    void onFaceAnalyzeListener(List<Face> faceAnalyze, ErrorMsg errorMsg);
}
