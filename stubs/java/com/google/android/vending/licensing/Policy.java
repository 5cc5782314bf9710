// Stand-in for the Play licensing library (not served by any registry here): the policy
// interface and its response codes.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    void processServerResponse(int response, ResponseData rawData);

    boolean allowAccess();
}
