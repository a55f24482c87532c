/*
 * Holds a single numeric result code read from a response, with no other state.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:单项结果, numeric result code
 */

public class ResultData implements Serializable {
    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
