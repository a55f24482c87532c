/*
 * Callback that receives one face's detail together with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceDetail;

public interface FaceDetailListener {

    void onFaceDetailListener(FaceDetail faceDetail, ErrorMsg errorMsg);
}
