/*
 * Serializable model of a service response: a result code, its description, a data string and
 * service parameters. UserManage parses responses into it, branches on the code, reads t_data as a
 * JSON array and takes the message id from the service parameters.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:返回结果
 */

public class DataModel implements Serializable{
    private String t_result_code;
    private String t_result_desc;
    /**
     * Kept as raw JSON text, so callers parse it themselves.
     */
    private String t_data;
    private ServiceParam t_service_parameter;

    public String getT_result_code() {
        return t_result_code;
    }

    public void setT_result_code(String t_result_code) {
        this.t_result_code = t_result_code;
    }

    public String getT_result_desc() {
        return t_result_desc;
    }

    public void setT_result_desc(String t_result_desc) {
        this.t_result_desc = t_result_desc;
    }

    public String getT_data() {
        return t_data;
    }

    public void setT_data(String t_data) {
        this.t_data = t_data;
    }

    public ServiceParam getT_service_parameter() {
        return t_service_parameter;
    }

    public void setT_service_parameter(ServiceParam t_service_parameter) {
        this.t_service_parameter = t_service_parameter;
    }
}
