/*
 * Holds the app's custom permission name as a string constant.
 */
package com.zenrinex.activitylog;

public final class Manifest {
    public final static class permission {
        public final static String MAPS_RECEIVE="com.zenrinex.activitylog.permission.MAPS_RECEIVE";
    }

}
