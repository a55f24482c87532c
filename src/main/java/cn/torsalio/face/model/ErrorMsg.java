/*
 * Carries the outcome that every listener receives: a numeric code, a message and a message id;
 * the tests also find a message id on errors returned by the service.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:结果信息, 0 for success
 */

public class ErrorMsg implements Serializable {
    private int code;
    private String msg;
    /**
     * 消息ID
     */
    private String msg_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
}
