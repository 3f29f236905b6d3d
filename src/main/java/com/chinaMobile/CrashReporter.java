/*
 * Installs one process-wide uncaught-exception handler. It saves the stack trace through
 * MobileAgent.recordErr and then passes the exception to the handler it replaced. getInstance
 * creates the singleton lazily, and register installs it as the default.
 */
package com.chinaMobile;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores the stack trace of an uncaught exception with MobileAgent.recordErr, then hands the
 * exception on to the handler that was there before.
 */
class CrashReporter implements Thread.UncaughtExceptionHandler {
	private static CrashReporter instance;
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	static synchronized CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	synchronized void register(Context context) {
		// A second registration would make previous point at this handler, so it would call
		// itself. Returning once context is set, or when the given context is null, prevents that.
		if (this.context != null || context == null) {
			return;
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		MobileAgent.recordErr(context, trace.toString());
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
