/*
 * Broadcasts an intent with action Tag.RECEIVER and extra action=stop, which the inline note says
 * closes the camera after authentication fails.
 */
package cn.torsalio.face.auth;

import android.content.Context;
import android.content.Intent;

import cn.torsalio.face.util.Tag;

public class AuthReceiver {

    /*----------鉴权失败关闭相机------------*/
    public static void reAuth(Context context) {
        Intent intent = new Intent();
        intent.setAction(Tag.RECEIVER);
        intent.putExtra("action", "stop");
        context.sendBroadcast(intent);
    }

}
