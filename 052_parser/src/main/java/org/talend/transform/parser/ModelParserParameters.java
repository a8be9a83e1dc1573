/*
 * Read-only view of the parser inputs: the XML sources, a description of their origin and a target
 * folder name.
 */
package org.talend.transform.parser;

import java.util.List;

import javax.xml.transform.Source;

public interface ModelParserParameters {

    /** Description of the source. */
    String getSourcesOrigin();
    List<Source> getSources();

    String getTargetFolderName();
}
