/*
 * Entry points for HTTP calls that log the request and then dispatch it: map-based GET and POST go
 * through the AsyncTask classes, JSON-string POSTs go through HttpUtils.doPost, and postAllTime
 * builds a timing URL.
 */
package cn.torsalio.face.network;

import android.content.Context;

import cn.torsalio.face.auth.Url;
import cn.torsalio.face.util.HttpLog;

import java.util.HashMap;

public class MyHttpUtil {

    public static void byGet(Context context, String url, HashMap<String, String> params, OnResponListener listener) {

        HttpLog.i("get-->" + url + HttpRequestUtil.getParamStr(params));
        // The log line appends getParamStr to the URL; the request itself is sent asynchronously,
        // and this method returns before the response.
        HttpGetTask.newInstance(context, params, listener).execute(url);
    }

    public static void byPost(Context context, String url, HashMap<String, String> params, OnResponListener listener) {

        HttpLog.i("post-->" + url + HttpRequestUtil.getParamStr(params));
        HttpPostTask.newInstance(context, params, listener).execute(url);
    }

    /**
     * synchronized on the MyHttpUtil class, so JSON posts and postAllTime calls from different
     * threads enter one at a time.
     */
    public synchronized static void byPost(Context context, final String postUrl, String jsonParams, final OnResponListener listener) {
        HttpLog.i("post-->" + postUrl + jsonParams);
        HttpUtils.doPost(context, postUrl, jsonParams, listener);
    }

    public synchronized static void byPost1(Context context, final String postUrl, String jsonParams, final OnResponListener listener) {
        HttpLog.i("post-->" + postUrl + jsonParams);
        HttpUtils.doPost(context, postUrl, jsonParams, listener);
    }

    public synchronized static void postAllTime(Context context, String msgId, long sumTime, final OnResponListener listener) {

        String temp = Url.host + "/totalTime?msgId=" + msgId + "&time=" + sumTime;
        HttpLog.i("postTime-->" + temp);
    }
}
