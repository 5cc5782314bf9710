// Stand-in for the Braze (Appboy) SDK's user, which no registry here serves: kept in memory only.
package com.appboy;

import java.util.HashMap;
import java.util.Map;

public class AppboyUser {
    private String userId;
    private String email;
    private final Map<String, Object> attributes = new HashMap<>();

    void reset(String id) {
        userId = id;
        email = null;
        attributes.clear();
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Here it always returns true and checks nothing; Braze itself returns false when it refuses a
     * key.
     */
    public boolean setCustomUserAttribute(String key, boolean value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        attributes.put(key, value);
        return true;
    }

    public boolean setCustomAttributeArray(String key, String[] values) {
        attributes.put(key, values);
        return true;
    }
}
