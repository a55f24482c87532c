/*
 * Callback that hands back a face comparison result with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceCompare;

public interface FaceCompareListener {
    void onFaceCompareListener(FaceCompare faceCompare, ErrorMsg errorMsg);
}
