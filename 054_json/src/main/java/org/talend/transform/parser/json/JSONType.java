/*
 * Marker shared by all inferred JSON types; it declares no methods.
 */
package org.talend.transform.parser.json;

public interface JSONType {

}
