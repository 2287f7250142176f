package se.elnolia.security.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The loggers of the EMAS security code, each wrapping a java.util.logging Logger.
 */
public enum EmLogger {

	/** Logger of the launcher. */
	LAUNCHER("se.elnolia.security.launcher");

	/** The wrapped logger. */
	private final Logger logger;

	/**
	 * Creates the constant around the logger of the given name.
	 *
	 * @param name name of the java.util.logging Logger
	 */
	EmLogger(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Logs a message at level SEVERE.
	 *
	 * @param message the message
	 */
	public void severe(String message) {
		logger.severe(message);
	}

	/**
	 * Logs a message and the throwable that caused it at level SEVERE.
	 *
	 * @param message the message
	 * @param thrown the cause
	 */
	public void severe(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}

	/**
	 * Logs a message at level INFO.
	 *
	 * @param message the message
	 */
	public void info(String message) {
		logger.info(message);
	}

	/**
	 * Logs a message at level FINE.
	 *
	 * @param message the message
	 */
	public void fine(String message) {
		logger.fine(message);
	}

	/**
	 * Logs a message at level FINEST.
	 *
	 * @param message the message
	 */
	public void finest(String message) {
		logger.finest(message);
	}
}
