/*
 * Callback that reports a boolean success flag together with an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;

public interface SuccessListener {
    void onSuccessListener(boolean success, ErrorMsg errorMsg);
}
