// Stand-in for Google Analytics v4's ExceptionReporter: sends an exception hit for an uncaught exception
// to the tracker, then hands the exception on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker _tracker;
	private final Thread.UncaughtExceptionHandler _original;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
		_tracker = tracker;
		_original = originalHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", throwable.getClass().getName() + " (@" + thread.getName() + ")");
		hit.put("&exf", "1");
		_tracker.send(hit);
		if (_original != null)
			_original.uncaughtException(thread, throwable);
	}
}
