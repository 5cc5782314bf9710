/*
 * Holds a circular area filter: the constructor packs latitude and longitude into a two-element
 * center array and stores the radius, and Jackson writes them under the dollar-prefixed keys.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import com.fasterxml.jackson.annotation.JsonProperty;

// Example: "$circle": { "$center": [latitude, longitude], "$meters": radiusInMeters }
public class CircleParamBinding {

    @JsonProperty("$circle")
    public CircleParam circle = new CircleParam();

    public CircleParamBinding(double latitude, double longitude, double radiusInMeters) {
        circle.meters = radiusInMeters;
        // Latitude goes in slot 0 and longitude in slot 1, so swapping the arguments silently
        // moves the circle.
        double[] latLong = {latitude, longitude};
        circle.center = latLong;

    }

    public static class CircleParam {
        @JsonProperty("$center")
        public double[] center;

        @JsonProperty("$meters")
        public double meters;
    }
}
