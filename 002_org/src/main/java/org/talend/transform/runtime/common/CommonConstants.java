package org.talend.transform.runtime.common;

/**
 * Values shared by the executors.
 */
public class CommonConstants {

	/** How a flag set to true is written in execution properties. */
	public static final String TRUE = "true";

	private CommonConstants() {
	}
}
