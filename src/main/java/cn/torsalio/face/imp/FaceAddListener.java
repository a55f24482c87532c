/*
 * Callback that receives a face-add result together with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceAddInfo;

public interface FaceAddListener {
    void onFaceAddListener(FaceAddInfo faceAddInfo, ErrorMsg errorMsg);
}
