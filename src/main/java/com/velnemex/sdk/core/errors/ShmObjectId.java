package com.velnemex.sdk.core.errors;

import f.n.e.y.c;

import java.io.Serializable;

/**
 * Identifies the offer that an API error refers to, by numeric id and reference.
 */
public class ShmObjectId implements Serializable {

    @c("id")
    public Integer mId;

    @c("ref")
    public String mReference;

    public Integer getId() {
        return mId;
    }

    public String getReference() {
        return mReference;
    }

}
