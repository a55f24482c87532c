package cn.torsalio.face.network;

import android.content.Context;
import android.os.AsyncTask;

/**
 * http post json
 */

public class HttpPostJsonTask extends AsyncTask<String, Integer, String> {

    private static OnResponListener mlistener;
    private static Context mContext;
    private static String jsonParams = "";

    public static HttpPostJsonTask newInstance(Context context, String params, OnResponListener listener) {
        mlistener = listener;
        mContext = context;
        jsonParams = params;
        return new HttpPostJsonTask();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL. The body comes from the jsonParams set in newInstance.
        String result = HttpRequestUtil.RequestByPost(mContext, params[0], jsonParams);
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread. A null result is passed to onSuccess unchanged, so listeners
        // must handle null.
        if (s == null) {
            mlistener.onSuccess(null);
        } else {
            mlistener.onSuccess(s);
        }
    }
}
