/*
 * Sends every message to Android's info log under the one fixed tag FaceHttp.
 */
package cn.torsalio.face.util;

import android.util.Log;

public class HttpLog
{
	private static final String TAG = "FaceHttp";

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}
}
