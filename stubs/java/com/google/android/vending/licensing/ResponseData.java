// Stand-in for the Play licensing library (not served by any registry here): the fields of a
// licence server's answer.
package com.google.android.vending.licensing;

public class ResponseData {
    public int responseCode;
    public int nonce;
    public String packageName;
    public String versionCode;
    public String userId;
    public long timestamp;
    public String extra;
}
