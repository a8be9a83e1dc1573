/*
 * Loads the bundled service segment, composite, element and code-list directory texts from the
 * classpath and builds the service segment map from them. All four streams are closed once the map
 * is built.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.talend.transform.parser.edifact.specs.model.Segment;

public class ServiceSpecsParser {

    public static Map<String, Segment> parse() throws IOException {
        try (InputStream segSpecs = ServiceSpecsParser.class.getResourceAsStream("/service/s40100/Ss40100.txt");
                InputStream compSpecs = ServiceSpecsParser.class.getResourceAsStream("/service/c40100/Sc40100.txt");
                InputStream elSpecs = ServiceSpecsParser.class.getResourceAsStream("/service/e40100/Se40100.txt");
                InputStream codesSpecs = ServiceSpecsParser.class.getResourceAsStream("/service/sl40105/Sl40105.txt")) {

            return SegmentsBuilder.build(segSpecs, compSpecs, elSpecs, codesSpecs);
        }
    }

}
