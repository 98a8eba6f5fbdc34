/*
 * Reads the sun.arch.data.model property; both checks return false when it is missing or has
 * another value.
 */
package t3.utils;

public class JvmArchitecture {

	public static String getDataModel() {
		return System.getProperty("sun.arch.data.model");
	}

	public static boolean is32Bit() {
		return "32".equals(getDataModel());
	}

	public static boolean is64Bit() {
		return "64".equals(getDataModel());
	}

}
