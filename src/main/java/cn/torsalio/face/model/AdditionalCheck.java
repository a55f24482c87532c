/*
 * Serializable holder for an extra request made of two maps, check and file, with plain accessors
 * and a toString that prints both.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Describe:附加check请求
 */
public class AdditionalCheck implements Serializable {


    /**
     * The wildcard value type accepts any map, but entries read back only as Object.
     */
    private Map<String, ?> check;
    private Map<String, ?> file;

    public Map<String, ?> getCheck() {
        return check;
    }

    public void setCheck(Map<String, ?> check) {
        this.check = check;
    }

    public Map<String, ?> getFile() {
        return file;
    }

    public void setFile(Map<String, ?> file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "AdditionalCheck{" +
                "check=" + check +
                ", file=" + file +
                '}';
    }
}
