/*
 * Runs one HTTP GET off the main thread via AsyncTask: doInBackground passes the URL given to
 * execute and the stored query map to HttpRequestUtil.RequestByGet, and onPostExecute hands the
 * result, null included, to the listener on the main thread.
 */
package cn.torsalio.face.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * http get
 */

public class HttpGetTask extends AsyncTask<String, Integer, String> {

    private OnResponListener mlistener;
    private Context mContext;
    private HashMap<String, String> map = new HashMap<>();

    public static HttpGetTask newInstance(Context context, HashMap<String, String> params, OnResponListener listener) {
        HttpGetTask task = new HttpGetTask();
        task.mlistener = listener;
        task.mContext = context;
        task.map = params;
        return task;
    }

    @Override
    protected String doInBackground(String... params) {
        // execute must be given at least one string, the URL, or params[0] throws.
        String result = HttpRequestUtil.RequestByGet(mContext, params[0], map);
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (s == null) {
            mlistener.onSuccess(null);
        } else {
            mlistener.onSuccess(s);
        }
    }
}
