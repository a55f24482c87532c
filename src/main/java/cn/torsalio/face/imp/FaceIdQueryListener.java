/*
 * Callback that delivers a list of face id strings plus an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;

import java.util.List;

public interface FaceIdQueryListener {
    void onFaceIdQueryListener(List<String> faceIds, ErrorMsg errorMsg);
}
