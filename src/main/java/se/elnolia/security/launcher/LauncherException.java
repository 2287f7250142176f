package se.elnolia.security.launcher;

/**
 * Thrown when the launcher can't go on, for example when a trusted
 * certificate can't be read or is not valid.
 */
public class LauncherException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public LauncherException(String message) {
		super(message);
	}

	/**
	 * @param message what went wrong
	 * @param cause the exception that caused it
	 */
	public LauncherException(String message, Throwable cause) {
		super(message, cause);
	}
}
