/*
 * Gson model for the object an API error refers to, read from the offer key of ApiErrorObject; it
 * holds a numeric id and a string ref.
 */
package com.velnemex.sdk.core.errors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShmObjectId implements Serializable {

    @SerializedName("id")
    public Integer mId;

    @SerializedName("ref")
    public String mReference;

    public Integer getId() {
        return mId;
    }

    public String getReference() {
        return mReference;
    }

}
