/*
 * Callback that hands back a face search result together with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceSearchInfo;

public interface FaceSearchListener {
    void onFaceSearchListener(FaceSearchInfo faceSearchInfo, ErrorMsg errorMsg);
}
