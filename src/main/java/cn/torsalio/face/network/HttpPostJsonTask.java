/*
 * Posts a JSON string in the background through HttpRequestUtil.RequestByPost, using the URL
 * passed to execute, then delivers the response to the listener on the main thread.
 */
package cn.torsalio.face.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * http post json
 */

public class HttpPostJsonTask extends AsyncTask<String, Integer, String> {

    private OnResponListener mlistener;
    private Context mContext;
    private String jsonParams = "";

    public static HttpPostJsonTask newInstance(Context context, String params, OnResponListener listener) {
        HttpPostJsonTask task = new HttpPostJsonTask();
        task.mlistener = listener;
        task.mContext = context;
        task.jsonParams = params;
        return task;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.RequestByPost(mContext, params[0], jsonParams);
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Both branches call onSuccess, so a null result reaches the listener unchanged and the
        // listener must handle null.
        if (s == null) {
            mlistener.onSuccess(null);
        } else {
            mlistener.onSuccess(s);
        }
    }
}
