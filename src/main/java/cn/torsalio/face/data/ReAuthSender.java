/*
 * Broadcasts an intent with action Tag.RECEIVER and extra action=reAuth, so that whichever
 * receiver listens for that action handles re-authentication.
 */
package cn.torsalio.face.data;

import android.content.Context;
import android.content.Intent;

import cn.torsalio.face.util.Tag;

public class ReAuthSender {

    public static void sendReAuthBroadcast(Context context){
        Intent intent = new Intent();
        intent.setAction(Tag.RECEIVER);
        intent.putExtra("action", "reAuth");
        context.sendBroadcast(intent);
    }
}
