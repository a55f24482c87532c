/*
 * Callback that reports a face region check result with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceInfo;

public interface FaceRegionCheckListener {
    void onFaceRegionCheck(FaceInfo faceInfo, ErrorMsg errorMsg);
}
