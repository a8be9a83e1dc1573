/*
 * Enumerates three structure choices; the selection end page describes GENERATE and EXISTING and
 * throws for IMPORT.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

public enum StructSelection {
	GENERATE, EXISTING, IMPORT

}
