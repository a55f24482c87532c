/*
 * Serializable holder for the message id returned with a service response. UserManage reads it
 * through DataModel for timing reports and listener messages.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

public class ServiceParam implements Serializable {
    private String t_msg_id;

    public String getT_msg_id() {
        return t_msg_id;
    }

    public void setT_msg_id(String t_msg_id) {
        this.t_msg_id = t_msg_id;
    }
}
