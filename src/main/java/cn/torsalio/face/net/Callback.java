/*
 * Receives a request's response body, or null when the request failed.
 */
package cn.torsalio.face.net;

public interface Callback {
    public void onSuccess(String result);
}
