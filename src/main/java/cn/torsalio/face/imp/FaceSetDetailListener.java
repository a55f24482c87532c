/*
 * Callback that receives a face set's detail alongside an error message in one call.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceSetDetail;

public interface FaceSetDetailListener {
    void onFaceSetDetail(FaceSetDetail faceSetDetail, ErrorMsg errorMsg);
}
