/*
 * Derives names: getMapName("Orders") gives "Orders_Map" and getStructurePath("Orders") gives
 * "Structures/Orders.xml".
 */
package org.talend.transform.map.api;

public class MapUtils {

	private static final String MAP = "_Map";

	public static String getMapName(String base) {
		return base + MAP;
	}

	public static String getStructurePath(String name) {
		return "Structures/" + name + ".xml";
	}

}
