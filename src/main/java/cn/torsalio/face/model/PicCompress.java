/*
 * Holds an image after compression, ready to be sent: the encoded picture and its size before and
 * after. The int setters store decimal text, so setSize(85) makes getSize() return "85".
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:压缩后的图片
 */

public class PicCompress implements Serializable {
    /**
     * Base64 of the JPEG.
     */
    private String pic;
    /**
     * Sizes in KB, kept as text because they are sent as request values.
     */
    private String oldSize;
    private String size;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getOldSize() {
        return oldSize;
    }

    public void setOldSize(int oldSize) {
        this.oldSize = String.valueOf(oldSize);
    }

    public String getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = String.valueOf(size);
    }
}
