package com.obletix.mobile.foundation.util.apache;

/**
 * Marker interface, modelled on <code>org.apache.commons.collections4.Unmodifiable</code>.
 *
 */
public interface Unmodifiable {

}
