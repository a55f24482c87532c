/*
 * Plays the same role as ResultData, but the code is kept as text, so it must be compared as a
 * string.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:t_data 中的单项结果, "0" for success
 */

public class ResultData2 implements Serializable {
    private String resCode;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }
}
