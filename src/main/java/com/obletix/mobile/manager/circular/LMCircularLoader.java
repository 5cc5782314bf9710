package com.obletix.mobile.manager.circular;

/**
 * Loader for circular.
 */
public class LMCircularLoader {

}
