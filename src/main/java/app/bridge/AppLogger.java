/*
 * Implements the Logger interface by prefixing each message with a level word and passing it to
 * AppLog.logMessage, one log line per call with no filtering.
 */
package app.bridge;

import com.elvonia.core.AppLog;

import app.config.Logger;

public class AppLogger implements Logger {

	private String tag;

	AppLogger() {
		this.tag = "Corvane";
	}

	@Override
	public void logVerbose(String message) {
		AppLog.logMessage("WARN " + message);
	}

	@Override
	public void logInfo(final String html) {
		AppLog.logMessage("INFO " + html);
	}

	@Override
	public void logError(final String html) {
		AppLog.logMessage("ERROR " + html);
	}

}
