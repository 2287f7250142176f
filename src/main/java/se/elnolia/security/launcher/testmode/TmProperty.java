package se.elnolia.security.launcher.testmode;

/**
 * The test mode switches of the launcher, each given as the Java system
 * property of its name (for example <code>java -DTEST_MODE ...</code>).
 */
public enum TmProperty {

	/** Test mode: the EMAS set of friendly certificates is not used. */
	TEST_MODE;

	/**
	 * Tells whether the switch is set.
	 *
	 * @return true if the system property of this name is given
	 */
	public boolean isSet() {
		return System.getProperty(name()) != null;
	}
}
