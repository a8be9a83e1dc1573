/*
 * Pairs a model folder with a map from namespace URI to the set of prefixes used for it; the
 * constructor stores both references as given and the getters return them unchanged.
 */
package org.talend.transform.parser.xml;

import java.util.Map;
import java.util.Set;

import org.talend.transform.parser.model.ModelFolder;

public class XmlSampleParserResult {

    private final ModelFolder _folder;

    private final Map<String, Set<String>> _ns2Prefixes;

    public XmlSampleParserResult(ModelFolder folder, Map<String, Set<String>> ns2Prefixes) {
        _folder = folder;
        _ns2Prefixes = ns2Prefixes;
    }

    public ModelFolder getFolder() {
        return _folder;
    }

    public Map<String, Set<String>> getNs2Prefixes() {
        return _ns2Prefixes;
    }

}
