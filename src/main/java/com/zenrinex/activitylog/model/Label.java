/*
 * Plain holder for a label: an id, a name, and two bitmaps, one for an active and one for a
 * passive look, all changed freely through setters; the bitmaps start null.
 */
package com.zenrinex.activitylog.model;

import android.graphics.Bitmap;

public class Label {

    private long mId;
    private String mName;
    private Bitmap mBitmapActive;
    private Bitmap mBitmapPassive;

    public Label(long id, String name){
        mId = id;
        mName = name;
    }

    /**
     * A label made this way has id -1 until setId assigns one.
     */
    public Label(String name){
        this(-1, name);
    }

    public Label(){
        this(-1, "");
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public Bitmap getBitmapActive() {
        return mBitmapActive;
    }

    public void setBitmapActive(Bitmap mBitmapActive) {
        this.mBitmapActive = mBitmapActive;
    }

    public Bitmap getBitmapPassive() {
        return mBitmapPassive;
    }

    public void setBitmapPassive(Bitmap mBitmapPassive) {
        this.mBitmapPassive = mBitmapPassive;
    }
}
