package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Describe:附加check请求
 */
public class AdditionalCheck implements Serializable {


    /**
     * The "check" and "file" maps of an extra check request. Either is null until set.
     */
    private HashMap<String,Object> check;
    private HashMap<String,Object> file;

    public HashMap<String,Object> getCheck() {
        return check;
    }

    public void setCheck(HashMap<String,Object> check) {
        this.check = check;
    }

    public HashMap<String,Object> getFile() {
        return file;
    }

    public void setFile(HashMap<String,Object> file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // Uses HashMap.toString, so nested entries are printed too.
        return "AdditionalCheck{" +
                "check=" + check +
                ", file=" + file +
                '}';
    }
}
