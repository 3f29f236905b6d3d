/*
 * Callback for apps that want the online parameters once they arrive.
 */
package com.chinaMobile;

import org.json.JSONObject;

/**
 * Implemented by the app to receive the parameters that updateOnlineConfig fetched.
 */
public interface MMOnlineConfigureListener {
	void onDataReceive(JSONObject params);
}
