/*
 * Posts one feedback message off the caller's thread. It takes MobileAgent's common message JSON,
 * adds name, email and feedback, and posts the result to the feedback func on stats.example.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one feedback message to the statistics server.
 */
class FeedbackTask implements Runnable {
	private final Context context;
	private final String feedback;
	private final String name;
	private final String email;

	FeedbackTask(Context context, String feedback, String name, String email) {
		this.context = context;
		this.feedback = feedback;
		this.name = name;
		this.email = email;
	}

	public void run() {
		JSONObject json = MobileAgent.createMessage(context);
		try {
			json.put("name", name);
			json.put("email", email);
			json.put("feedback", feedback);
		} catch (JSONException e) {
			return;
		}
		// The flag from HttpPostData is only logged; a failed post is not tried again here.
		int flag = MobileAgent.HttpPostData(context, "http://stats.example/mmsdk/mmsdk?func=mmsdk:postfeedback", json);
		Log.i("MobileAgent", "feedback sent: " + flag);
	}
}
