package com.velnemex.sdk.core.model.sharedentities;

/**
 * Exception raised whenever the user cancels a task before it completes
 */
public class ShmUserCancelledException extends RuntimeException
{
	/**
	 * Always returns this fixed text; no custom message is ever carried.
	 */
	@Override
	public String getMessage()
	{
		return "The user has cancel the action";
	}
}
