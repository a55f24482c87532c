/*
 * Posts a string map in the background via the map overload of HttpRequestUtil.RequestByPost, with
 * the URL taken from the execute argument, and reports the response string or null to the listener
 * on the main thread.
 */
package cn.torsalio.face.network;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * http post
 */
public class HttpPostTask extends AsyncTask<String, Integer, String> {

    private OnResponListener mlistener;
    private Context mContext;
    private HashMap<String, String> map = new HashMap<>();

    /**
     * A task instance runs only once, as AsyncTask requires, so each request needs a fresh
     * newInstance.
     */
    public static HttpPostTask newInstance(Context context, HashMap<String, String> params, OnResponListener listener) {
        HttpPostTask task = new HttpPostTask();
        task.mlistener = listener;
        task.mContext = context;
        task.map = params;
        return task;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.RequestByPost(mContext, params[0], map);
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
