/*
 * Time span during which one label applies: the label's id plus start and end times in epoch
 * milliseconds, with -1 standing for an id or end time that was not given.
 */
package com.zenrinex.activitylog.model;

public class Status {

    long mId;
    long mLabelId;
    long mStartTime;
    long mEndTime;

    public Status(long id, long labelId, long startTime, long endTime){
        mId = id;
        mLabelId = labelId;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public Status(long labelId, long startTime, long endTime){
        this(-1, labelId, startTime, endTime);
    }

    /**
     * Opens a status now with no end: created at 1,000,000 ms, it holds start 1,000,000 and end
     * -1.
     */
    public Status(long labelId){
        this(-1, labelId, System.currentTimeMillis(), -1);
    }
    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getLabelId() {
        return mLabelId;
    }

    public void setLabelId(long mLabelId) {
        this.mLabelId = mLabelId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }


}
