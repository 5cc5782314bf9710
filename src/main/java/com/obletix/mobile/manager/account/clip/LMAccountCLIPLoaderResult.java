package com.obletix.mobile.manager.account.clip;

/**
 * Result object for the CLIP login/registration/account validation loaders that return info related account
 */
public class LMAccountCLIPLoaderResult {

	/**
	 * The user ID is a decimal string, or null when absent; the message is also null when absent.
	 */
	private String mUserId;
	private String mMessage;

	public LMAccountCLIPLoaderResult( String userId, String message ) {
		mUserId = userId;
		mMessage = message;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getMessage() {
		return mMessage;
	}
}
