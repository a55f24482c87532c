/*
 * One landmark point of a detected face, in the pixels of the caller's image; detection gives five
 * of them per face.
 */
package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:人脸关键点
 */

public class FaceLandmark implements Serializable {
    private int x;
    private int y;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
