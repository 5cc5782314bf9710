// Stand-in for LocationStatusCodes, removed from Play services (no served release has it): the
// status codes LocationClient here reports.
package com.google.android.gms.location;

public final class LocationStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    private LocationStatusCodes() {
    }
}
