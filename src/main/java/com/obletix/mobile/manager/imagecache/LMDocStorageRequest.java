package com.obletix.mobile.manager.imagecache;

/**
 * Class which encapsulates a request to load a cached image from the Doc Storage Manager by the LMImageCacheManager.
 */
class LMDocStorageRequest {

    /** The URL associated with the request (viewed as a key at a higher level). */
    public String imageUrl;

    /** Unique key associated with an image URL. */
    public String imageKey;

    /** Document group to load the image from. */
    public String documentGroup;

    /** True if local cache image should be loaded, false for transient cache image. */
    public boolean isLocalImage;

    /**
     * Returns true if and only if this object is equal to the given object.
     *
     * @param object is any valid object so this method can be called with anything.
     * @return true if this is equal, false otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // Two requests are equal only when all four fields match, and a null field equals only
        // null. hashCode combines the same fields so that equal requests hash alike.
        boolean result;
        if (this == object) {
            result = true;
        } else if (!(object instanceof LMDocStorageRequest)) {
            result = false;
        } else {
            LMDocStorageRequest request = (LMDocStorageRequest) object;
            if (isLocalImage != request.isLocalImage) {
                result = false;
            } else if (documentGroup != null ? !documentGroup.equals(request.documentGroup) : request.documentGroup != null) {
                result = false;
            } else if (imageKey != null ? !imageKey.equals(request.imageKey) : request.imageKey != null) {
                result = false;
            } else if (imageUrl != null ? !imageUrl.equals(request.imageUrl) : request.imageUrl != null) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the hashcode of this object.
     *
     * @return the hashcode for this object which incorporates all of this objects data.
     */
    @Override
    public int hashCode() {
        // This combines imageUrl, imageKey, documentGroup and isLocalImage with multiplier 31,
        // counting null as 0. Example: all three strings null and isLocalImage true gives 1. The
        // fields are public and mutable, so changing one after the request is used as a hash key
        // makes it unfindable.
        int result = imageUrl != null ? imageUrl.hashCode() : 0;
        result = 31 * result + (imageKey != null ? imageKey.hashCode() : 0);
        result = 31 * result + (documentGroup != null ? documentGroup.hashCode() : 0);
        result = 31 * result + (isLocalImage ? 1 : 0);
        return result;
    }
}
