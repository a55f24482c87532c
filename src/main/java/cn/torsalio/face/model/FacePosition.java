/*
 * A face's bounding box as four pixel edges of the caller's own image, even when the image was
 * sent scaled down: a box drawn from left 300 to right 700 on a 1440-wide picture comes back near
 * 300 and 698.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:人脸位置,像素坐标
 */

public class FacePosition implements Serializable {
    private int top;
    private int left;
    private int bottom;
    private int right;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
