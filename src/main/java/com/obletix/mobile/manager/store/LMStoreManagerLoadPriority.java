/*
 * Two load priority levels, high and low, for store loading.
 */
package com.obletix.mobile.manager.store;

public enum LMStoreManagerLoadPriority
{
   HIGH,
   LOW
}
