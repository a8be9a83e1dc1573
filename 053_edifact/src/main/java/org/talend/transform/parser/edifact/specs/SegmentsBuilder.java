/*
 * Builds the segment map by parsing four directory texts (code lists, elements, composites and
 * segments) into separate insertion-ordered maps, then merging the lower layers into the higher
 * ones. Elements get code sets by tag. Segment children get names, descriptions and codes from the
 * element map, and composites also get names, positions and a trimmed component list from the
 * composite map. The returned map is keyed by segment tag in input order.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.transform.parser.edifact.specs.model.Composite;
import org.talend.transform.parser.edifact.specs.model.Element;
import org.talend.transform.parser.edifact.specs.model.Segment;

public class SegmentsBuilder {

    /**
     * All code list files are read as one concatenated stream. The readers are closed once the map is built.
     */
    public static Map<String, Segment> build(Path segSpecs, Path compSpecs, Path elSpecs, Path... codesSpecs) throws IOException {
        // Try-with-resources closes all four readers, even when parsing throws.
        try (BufferedReader segReader = ParserUtils.reader(segSpecs);
                BufferedReader compReader = ParserUtils.reader(compSpecs);
                BufferedReader elReader = ParserUtils.reader(elSpecs);
                BufferedReader codesReader = ParserUtils.reader(codesSpecs)) {
            return build(segReader, compReader, elReader, codesReader);
        }
    }

    /**
     * The readers wrap the caller's streams and are not closed here; closing the streams is up to
     * the caller.
     */
    public static Map<String, Segment> build(InputStream segSpecs, InputStream compSpecs, InputStream elSpecs, InputStream codesSpecs)
            throws IOException {
        return build(ParserUtils.reader(segSpecs), ParserUtils.reader(compSpecs), ParserUtils.reader(elSpecs),
                ParserUtils.reader(codesSpecs));
    }

    public static Map<String, Segment> build(BufferedReader segSpecs, BufferedReader compSpecs, BufferedReader elSpecs,
            BufferedReader codesSpecs) {
        // An IOException is rethrown unchecked, so this overload declares none.
        try {
            Map<String, Element> codes = new LinkedHashMap<>();
            Map<String, Element> els = new LinkedHashMap<>();
            Map<String, Composite> comps = new LinkedHashMap<>();
            Map<String, Segment> segs = new LinkedHashMap<>();

            // Each parser fills only its own map, so the parse order does not matter; every merge
            // runs after all four have finished.
            CodeParser.parse(codesSpecs, codes);
            ElementParser.parse(elSpecs, els);
            CompositeParser.parse(compSpecs, comps);
            SegmentParser.parse(segSpecs, segs);

            // Merge layer by layer: elements, then composites, then segments
            els.values().forEach(el -> merge(el, codes));
            // Elements must get their code sets first, because this step and the segment step copy
            // code sets out of the element map.
            comps.values().forEach(c -> merge(c, els));
            segs.values().forEach(s -> merge(s, comps, els));

            return segs;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void merge(Element el, Map<String, Element> codes) {
        if (codes.containsKey(el.getTag())) {
            Element codeSpecs = codes.get(el.getTag());
            el.getCodeSet().addAll(codeSpecs.getCodeSet());
        }
    }

    private static void merge(Composite comp, Map<String, Element> els) {
        comp.getChildren().forEach(el -> {
            merge(el, els.get(el.getTag()));
        });
    }

    private static void merge(Segment seg, Map<String, Composite> comps, Map<String, Element> els) {
        seg.getChildren().forEach(core -> {
            if (core instanceof Composite) {
                Composite comp = (Composite) core;
                merge(comp, els);
                // Components first take element data; the composite spec then sets name and
                // description, copies positions and trims extra components.
                merge(comp, comps.get(comp.getTag()));
            } else {
                Element el = (Element) core;
                merge(el, els.get(el.getTag()));
            }
        });
    }

    /**
     * Name and description are overwritten with the spec values, and the spec's codes are added to
     * the element's code set.
     */
    private static void merge(Element el, Element elSpecs) {
        el.setName(elSpecs.getName());
        el.setDescription(elSpecs.getDescription());
        el.getCodeSet().addAll(elSpecs.getCodeSet());
    }

    /**
     * For example, if a segment's composite lists five components and the spec lists four,
     * positions are copied for indices 0 to 3 wherever the tags match, and subList(4, 5).clear()
     * removes the fifth.
     */
    private static void merge(Composite comp, Composite compSpecs) {
        comp.setName(compSpecs.getName());
        comp.setDescription(compSpecs.getDescription());
        // Take over positions from the composite specs where tags line up
        for (int i = 0; i < comp.getChildren().size(); i++) {
            Element el = comp.getChildren().get(i);
            if (compSpecs.getChildren().size() > i) {
                Element elSpec = compSpecs.getChildren().get(i);
                if (el.getTag().equals(elSpec.getTag())) {
                    el.setPos(elSpec.getPos());
                }
            }
        }
        // Drop children beyond those declared in the composite specs
        comp.getChildren().subList(compSpecs.getChildren().size(), comp.getChildren().size()).clear();
    }

}
