/*
 * Converts a System.nanoTime-based nanosecond timestamp into wall-clock epoch milliseconds.
 */
package com.zenrinex.activitylog.util;

public class TimeUtil {
    public static long getSensorTimestamp(long timestamp){
        return System.currentTimeMillis() + ((timestamp - System.nanoTime())/1000000L);
    }
}
