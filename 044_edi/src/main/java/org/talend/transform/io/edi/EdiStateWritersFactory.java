/*
 * Picks the dialect's state writers and gives each one mutable delimiters built from the same
 * configuration.
 */
package org.talend.transform.io.edi;

import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.talend.transform.io.edi.edifact.EdifactMutableDelimiters;
import org.talend.transform.io.edi.edifact.EdifactStateWriters;
import org.talend.transform.io.edi.states.EdiStateWriters;
import org.talend.transform.io.edi.x12.X12Configuration;
import org.talend.transform.io.edi.x12.X12MutableDelimiters;
import org.talend.transform.io.edi.x12.X12StateWriters;

public class EdiStateWritersFactory {

    public static EdiStateWriters create(EdiConfiguration configuration) {
        // EDIFACT is tested first. A configuration of neither type throws
        // IllegalArgumentException, so no EdiSaxWriter can be built for it.
        if (configuration instanceof EdifactConfiguration) {
            EdifactConfiguration c = (EdifactConfiguration) configuration;
            return new EdifactStateWriters(c, new EdifactMutableDelimiters(c));
        } else if (configuration instanceof X12Configuration) {
            X12Configuration x12Configuration = (X12Configuration) configuration;
            return new X12StateWriters(x12Configuration, new X12MutableDelimiters(x12Configuration));
        }
        throw new IllegalArgumentException();
    }
}
