/*
 * Maps each framework setting to a system property name and reads it at call time, so a property
 * set or cleared later is seen by the next read.
 */
package gov.va.vba.framework.common;

/**
 * Reads the framework's settings from system properties.
 */
public class SystemUtils {

	/**
	 * The settings, each with the system property that holds it.
	 */
	public enum Key {
		EXTERNAL("gov.va.vba.framework.esb.external"),
		BEP_DELEGATE("gov.va.vba.framework.esb.bep.delegate");

		private final String property;

		Key(String property) {
			this.property = property;
		}

		public String getPropertyName() {
			return property;
		}
	}

	public static String getProperty(Key key) {
		return System.getProperty(key.property);
	}

	/**
	 * @return false when the property is unset
	 */
	public static Boolean getBooleanProperty(Key key) {
		// Boolean.valueOf gives true only for "true", in any case; empty or any other text also
		// gives false.
		return Boolean.valueOf(getProperty(key));
	}
}
