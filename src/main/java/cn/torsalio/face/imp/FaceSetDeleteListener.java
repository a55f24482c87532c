/*
 * Callback that reports a face set deletion, passing the set and an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceSet;

public interface FaceSetDeleteListener {
    void onFaceSetDelete(FaceSet faceSet, ErrorMsg errorMsg);

}
