/*
 * Holds one process-wide instance that keeps an Android context and a Gson set up with the SDK's
 * custom type adapters, so other code can reach both through getInstance. initInstance must run
 * before getInstance, which throws otherwise.
 */
package com.velnemex.sdk;

import android.content.Context;

import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier;
import com.velnemex.sdk.core.parser.DateDeserializer;
import com.velnemex.sdk.core.parser.QuestionDeserializer;
import com.velnemex.sdk.core.parser.QuestionSerializer;
import com.velnemex.sdk.core.parser.ShmIdentifierDeserializer;
import com.velnemex.sdk.core.parser.ShmIdentifierSerializer;
import com.velnemex.sdk.features.survey.model.Survey;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class SharedApplication {

	public Context mApplicationContext;
	public static SharedApplication mSharedApplication;
	public final Gson mGson;

	public SharedApplication(Context context) {
		this.mApplicationContext = context;
		// Two adapters each are registered for ShmIdentifier and Survey.Question, and one for
		// Date. They apply only through mGson, so code that builds its own Gson does not get them.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(ShmIdentifier.class, new ShmIdentifierDeserializer());
		gsonBuilder.registerTypeAdapter(ShmIdentifier.class, new ShmIdentifierSerializer());
		gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
		gsonBuilder.registerTypeAdapter(Survey.Question.class, new QuestionSerializer());
		gsonBuilder.registerTypeAdapter(Survey.Question.class, new QuestionDeserializer());

		this.mGson = gsonBuilder.create();
	}

	public static void initInstance(Context applicationContext) {
		// Only the first call creates the instance; later calls, even with another context, leave
		// the stored context unchanged.
		if (mSharedApplication == null) {
			mSharedApplication = new SharedApplication(applicationContext);
		}
	}

	/**
	 * Throws until initInstance has run. VelnemexSdk.init calls initInstance before anything else.
	 */
	public static SharedApplication getInstance() {
		if (mSharedApplication == null) {
			throw new RuntimeException("Shared application context must be initialized with method 'initInstance' before being used");
		}

		return mSharedApplication;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public Gson getGson() {
		return mGson;
	}
}
