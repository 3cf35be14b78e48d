/*
 * Mutable holder for one gamepad motion sample: stick axes, hat axes, trigger values, the source
 * MotionEvent, the pad index and a timestamp. The accessors do no validation or conversion, so
 * values keep whatever range the filling code uses. An unset float or the index reads as 0, and
 * the event reads as null.
 */
package com.tencent.tmgp.cf.gamepad;

import android.view.MotionEvent;

public class AxisEvent {
    /**
     * 3D手柄的左摇杆X值
     */
    private float left3DX;
    /**
     * 3D手柄的左摇杆Y值
     */
    private float left3DY;
    /**
     * 3D手柄的右摇杆Z值
     */
    private float right3DZ;
    /**
     * 3D手柄的右摇杆RZ值
     */
    private float right3DRZ;

    /**
     * Hat axis values, stored as floats like the stick axes.
     */
    private float hatX;
    private float hatY;

    /**
     * 3D手柄的左扳机键L2
     */
    private float l2;
    /**
     * 3D手柄的右扳机键R2
     */
    private float r2;

    /**
     * The MotionEvent the values came from, stored by reference as given to the setter.
     */
    private MotionEvent montionEvent;

    /**
     * Which pad produced the sample; no range is enforced here.
     */
    private int gamepadIndex;

    /**
     * Timestamp kept in whatever units the setter is given.
     */
    private long eventTime;



    public float getLeft3DX() {
        return left3DX;
    }

    public void setLeft3DX(float left3DX) {
        this.left3DX = left3DX;
    }

    public int getGamepadIndex() {
        return gamepadIndex;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public float getLeft3DY() {
        return left3DY;
    }

    public void setLeft3DY(float left3DY) {
        this.left3DY = left3DY;
    }

    public float getRight3DZ() {
        return right3DZ;
    }

    public void setRight3DZ(float right3DZ) {
        this.right3DZ = right3DZ;
    }

    public float getRight3DRZ() {
        return right3DRZ;
    }

    public void setRight3DRZ(float right3DRZ) {
        this.right3DRZ = right3DRZ;
    }

    public float getHatX() {
        return hatX;
    }

    public void setHatX(float hatX) {
        this.hatX = hatX;
    }

    public float getHatY() {
        return hatY;
    }

    public void setHatY(float hatY) {
        this.hatY = hatY;
    }

    public float getL2() {
        return l2;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    public float getR2() {
        return r2;
    }

    public void setR2(float r2) {
        this.r2 = r2;
    }

    public MotionEvent getMontionEvent() {
        return montionEvent;
    }

    public void setMontionEvent(MotionEvent montionEvent) {
        this.montionEvent = montionEvent;
    }
}
