/*
 * Linked list of arbitrary values, used as the JSON array type.
 */
package org.talend.transform.signature.json;

import java.util.LinkedList;

public class JsonArray extends LinkedList<Object> {

    private static final long serialVersionUID = 1L;

}
