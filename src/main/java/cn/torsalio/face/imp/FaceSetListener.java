/*
 * Callback that hands back a single face set with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceSet;

public interface FaceSetListener {
    void onFaceSetListener(FaceSet faceSet, ErrorMsg errorMsg);
}
