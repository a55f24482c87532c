/*
 * Callback that reports a user binding, passing an app id and an error message.
 */
package cn.torsalio.face.imp;

import cn.torsalio.face.model.ErrorMsg;

public interface UserBindListener {
    void onUserBind(String appId, ErrorMsg errorMsg);
}
