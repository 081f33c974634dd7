/*
 * Each getLogger call makes a new wrapper, but java.util.logging keeps one logger per name. A
 * level or filter set on that logger therefore applies to every wrapper made for the same class,
 * and the test's audit capture depends on this.
 */
package gov.va.vba.framework.logging;

import java.util.logging.Level;

/**
 * The framework's logger. Hands on to java.util.logging under the class's name: debug is FINE,
 * info is INFO and error is SEVERE.
 */
public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(Class<?> type) {
		logger = java.util.logging.Logger.getLogger(type.getName());
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	public void debug(Object message) {
		log(Level.FINE, message, null);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void error(Object message) {
		log(Level.SEVERE, message, null);
	}

	public void error(Object message, Throwable thrown) {
		log(Level.SEVERE, message, thrown);
	}

	private void log(Level level, Object message, Throwable thrown) {
		// logp passes the logger's name as the source class and null as the method, so JUL does
		// not infer a caller. String.valueOf turns a null message into "null" and renders a
		// StringBuilder once, at this point.
		logger.logp(level, logger.getName(), null, String.valueOf(message), thrown);
	}
}
