/*
 * Thin entry points that log a request and hand it to HttpHelper. Being synchronized only
 * serializes the queuing, because the request itself runs later on HttpHelper's pool.
 */
package cn.torsalio.face.net;

import android.content.Context;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.util.HttpLog;

public class FaceApi {

    public static synchronized void post(final Context context, String url, String params, Callback callback){
        HttpLog.i("post-->" + url + params);
        HttpHelper.post(context, url, params,callback);
    }

    public static synchronized void postWithTime(final Context context, String serviceName, long localTime, Callback callback){
        // The timing report is a GET on baseUrl plus /totalTime, with the service name sent as
        // msgId.
        HttpLog.i("postTime-->" + ApiConfig.baseUrl+"/totalTime?msgId="+serviceName+"&time="+localTime);
        HttpHelper.get(context, ApiConfig.baseUrl,
                "/totalTime?msgId="+serviceName+"&time="+localTime,
                callback);
    }
}
