/*
 * One captured reading, tied through mStatusId to the Status during which it was recorded;
 * ServiceManager builds these with the value as Gson JSON and saves them to the database in
 * batches.
 */
package com.zenrinex.activitylog.model;

public class SensorData {

    long mId;
    long mStatusId;
    /**
     * The device sensor's name, or the fixed names "WiFi" and "GPS" for scan results and location
     * fixes.
     */
    String mSensorName;
    /**
     * For sensor events this is SensorEvent.accuracy; WiFi and GPS entries always use 1.
     */
    long mAccuracy;
    String mValue;
    /**
     * The time the reading was taken, in epoch milliseconds, for sensor, WiFi and GPS entries alike.
     */
    long mTimeStamp;

    public SensorData(long id, long statusId, String sensorName, long accuracy, String value, long timeStamp){
        mId = id;
        mStatusId = statusId;
        mSensorName = sensorName;
        mAccuracy = accuracy;
        mValue = value;
        mTimeStamp = timeStamp;
    }

    /**
     * Sets the id to -1; ServiceManager uses this form for every reading it records.
     */
    public SensorData(long statusId, String sensorName, long accuracy, String value, long timeStamp){
        this(-1, statusId, sensorName, accuracy, value, timeStamp);
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getStatusId() {
        return mStatusId;
    }

    public void setStatusId(long mStatusId) {
        this.mStatusId = mStatusId;
    }

    public String getSensorName() {
        return mSensorName;
    }

    public void setSensorName(String mSensorName) {
        this.mSensorName = mSensorName;
    }

    public long getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(long mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
}
