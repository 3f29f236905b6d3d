/*
 * Moves one MobileAgent job onto a new thread. The constructor used decides which static
 * MobileAgent method run calls and with which arguments. A set payload takes priority over the
 * type, and an unknown type does nothing.
 */
package com.chinaMobile;

import android.content.Context;

/**
 * Runs one of MobileAgent's jobs off the caller's thread: 6 uploads the saved logs, 8 fetches the
 * online parameters, 9 and 10 record a resume and a pause, 11 records an event. A task made with
 * a payload sends that event log at once.
 */
class AgentTask extends Thread {
	private final Context context;
	private final int type;
	private String first;
	private String second;
	private String payload;

	AgentTask(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	AgentTask(Context context, int type, String first, String second) {
		this(context, type);
		this.first = first;
		this.second = second;
	}

	AgentTask(Context context, String payload) {
		this(context, 0);
		this.payload = payload;
	}

	@Override
	public void run() {
		// The payload constructor sets type 0, so this branch is the only way such a task does any
		// work.
		if (payload != null) {
			MobileAgent.sendEventMessage(context, "", payload);
			return;
		}
		switch (type) {
		case 6:
			MobileAgent.uploadList(context);
			break;
		case 8:
			MobileAgent.requestParams(context);
			break;
		case 9:
			MobileAgent.pageAct(context, first, second);
			break;
		case 10:
			MobileAgent.pageAct(context, null, null);
			break;
		case 11:
			MobileAgent.onEventP(context, first, second);
			break;
		default:
			break;
		}
	}
}
