/*
 * Callback that delivers a list of face sets together with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceSet;

import java.util.List;

public interface FaceSetQueryListener {
    void onFaceSetQueryListener(List<FaceSet> faceSets, ErrorMsg errorMsg);
}
