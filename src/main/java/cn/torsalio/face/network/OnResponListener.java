/*
 * Single callback through which the tasks deliver a response string, possibly null.
 */
package cn.torsalio.face.network;

public interface OnResponListener {
    void onSuccess(String result);
}
