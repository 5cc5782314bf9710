package com.velnemex.sdk.core.model.sharedentities;

import f.n.e.p;
import f.n.e.y.c;

/**
 * One response entry; ShmSubmissionResult reads its status and body.
 */
public class ShmSubmissionResponse
{
	@c("href")
	public long mHref;
	@c("status")
	public int mStatus;
	@c("body")
	public p mBody;
}
