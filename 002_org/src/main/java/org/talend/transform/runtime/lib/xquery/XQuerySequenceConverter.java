/*
 * Declares a single-method contract that converts an untyped sequence object into a list of
 * objects.
 */
package org.talend.transform.runtime.lib.xquery;

import java.util.List;

public interface XQuerySequenceConverter {

    List<Object> sequenceToList(Object sequence);
}
