/*
 * Builds a schema-like model from one sample XML document by walking the DOM from its first
 * element. An element with element children becomes a sequence type, and a leaf element becomes a
 * primitive type guessed from its text; the attributes of either are attached to that type. When a
 * sibling repeats the name of the sibling just before it, the two fold into one optional,
 * repeating element whose type is widened by align. align recurses through alignPrimitives, which
 * widens integer to decimal to string, and through alignGroups, which merges element lists and
 * attributes. Each QName built along the way records its namespace prefix in a map that
 * getNs2Prefixes exposes.
 */
package org.talend.transform.parser.xml;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelDecimalType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelType;
import org.talend.transform.parser.model.ModelTypeStructure;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlSampleTranslator {

    private static final String NS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

    private final ModelFactory _dmFactory;

    private final ModelFolder _folder;

    /**
     * A TreeMap, so namespace URIs iterate in sorted order. Entries build up over every translate
     * call made on the same instance.
     */
    private final Map<String, Set<String>> _ns2Prefixes;

    private final Stack<String> _elements;

    public XmlSampleTranslator(ModelFactory dmFactory, ModelFolder folder) {
        _dmFactory = dmFactory;
        _folder = folder;
        _ns2Prefixes = new TreeMap<>();
        _elements = new Stack<>();
    }

    /**
     * Only the first element child of the document is translated, and the result is null when
     * there is none. The folder given at construction goes to the factory along with the root
     * type.
     */
    public ModelTypeStructure translate(String structName, Document doc) {
        final Node root = getFirstElement(doc);
        if (root == null) {
            return null;
        }
        final ModelType<?> dmType = aDmType(root);
        // A leaf root comes back from aDmPrimitiveType without a name set here, so it is named
        // after the root element.
        if (dmType.getName() == null) {
            dmType.setName(createQName(root));
        }
        return _dmFactory.aTypeStructure(structName, dmType, _folder);
    }

    private ModelType<?> aDmType(Node n) {
        ModelType<?> dmType = null;
        if (n instanceof Element) {
            _elements.push(n.getLocalName());
            // Any element child makes the node a group, and its own text is then ignored; for
            // <a>x<b/></a>, "x" is dropped.
            if (isGroup(n)) {
                dmType = aDmSequenceType(n);
            } else {
                dmType = aDmPrimitiveType(getTextNode(n));
            }
            // Attributes are added after the type is chosen, so they sit on whichever type was
            // built for this element.
            addAttributes(dmType, n);
            _elements.pop();
        }
        return dmType;
    }

    private ModelType<?> aDmSequenceType(Node n) {
        final ModelSequenceType dmGroupType = _dmFactory.aSequenceType().setName(createQName(n));
        getChildren(n).forEach(k -> addElement(dmGroupType, k));
        return dmGroupType;
    }

    /**
     * Only adjacent repeats fold together: <a/><a/><b/> gives the elements a and b, while
     * <a/><b/><a/> gives a, b, a.
     */
    private void addElement(ModelSequenceType dmGroupType, Node c) {
        final ModelElement dmEl = aDmElement(c);
        if (dmEl == null) {
            return;
        }
        final ModelElement dmELast = dmGroupType.getElements().stream().reduce((first, second) -> second).orElse(null);
        // Element names are QNames, so a repeat must match on both namespace URI and local name.
        if (dmELast != null && dmELast.getName().equals(dmEl.getName())) {
            dmELast.setType(align(dmELast.getType(), dmEl.getType()));
            dmELast.setMinOccurs(0L);
            // The -1 set here marks the element as repeating, and mergeElement carries exactly
            // this value across merges.
            dmELast.setMaxOccurs(-1L);
        } else {
            dmGroupType.addElement(dmEl);
        }
    }

    /**
     * A primitive meeting a sequence yields the sequence, whichever side it is on. Two primitives
     * widen through alignPrimitives, and two sequences merge through alignGroups.
     */
    private ModelType<?> align(ModelType<?> dmType, ModelType<?> otherDmType) {
        if (dmType instanceof ModelPrimitiveType) {
            if (otherDmType instanceof ModelPrimitiveType) {
                return alignPrimitives((ModelPrimitiveType<?>) dmType, (ModelPrimitiveType<?>) otherDmType);
            } else {
                // as the existing is a primitive some data may have been lost
                return otherDmType;
            }
        } else if (dmType instanceof ModelSequenceType) {
            if (otherDmType instanceof ModelPrimitiveType) {
                // we cannot do anything - unless we modify structure
                return dmType;
            } else if (otherDmType instanceof ModelSequenceType) {
                return alignGroups((ModelSequenceType) dmType, (ModelSequenceType) otherDmType);
            }
        }
        // Reached when either type is neither primitive nor sequence.
        throw new IllegalArgumentException("Unable to align " + dmType.getName() + " with " + otherDmType.getName());
    }

    private ModelType<?> alignGroups(ModelSequenceType dmType, ModelSequenceType otherDmType) {
        ModelType<?> res = mergeElements(dmType, otherDmType);
        res = mergeAttributes(res, otherDmType);
        return res;
    }

    /**
     * The kept type is the one that can hold the other, and the other's attributes are added to
     * it. For an integer and a decimal the decimal is kept; for an integer and a boolean, neither
     * holds the other, so a new string type takes both attribute sets.
     */
    private ModelType<?> alignPrimitives(ModelPrimitiveType<?> dmType, ModelPrimitiveType<?> otherDmType) {
        ModelType<?> res = null;
        // integer -> decimal -> string
        // boolean
        if (isUpwardCompatible(dmType, otherDmType)) {
            res = mergeAttributes(dmType, otherDmType);
        } else if (isUpwardCompatible(otherDmType, dmType)) {
            res = mergeAttributes(otherDmType, dmType);
        } else {
            // incompatible types - lets be generic
            res = _dmFactory.aStringType();
            res = mergeAttributes(res, dmType);
            res = mergeAttributes(res, otherDmType);
        }
        return res;
    }

    /**
     * True when values of dmType2 fit in dmType1. A string holds anything, a boolean holds only
     * booleans, and an integer holds only integers. A decimal holds integers and any decimal with
     * no more fraction digits than its own.
     */
    private boolean isUpwardCompatible(ModelPrimitiveType<?> dmType1, ModelPrimitiveType<?> dmType2) {
        if (dmType1 instanceof ModelIntegerType) {
            if (dmType2 instanceof ModelIntegerType) {
                return true;
            } else if (dmType2 instanceof ModelBooleanType) {
                return false;
            } else if (dmType2 instanceof ModelDecimalType) {
                return false;
            } else if (dmType2 instanceof ModelStringType) {
                return false;
            }
        } else if (dmType1 instanceof ModelBooleanType) {
            return dmType2 instanceof ModelBooleanType;
        } else if (dmType1 instanceof ModelDecimalType) {
            if (dmType2 instanceof ModelIntegerType) {
                return true;
            } else if (dmType2 instanceof ModelBooleanType) {
                return false;
            } else if (dmType2 instanceof ModelDecimalType) {
                // For 1.5 against 2.25, the 2-digit decimal holds the 1-digit one but not the
                // reverse, so alignPrimitives keeps the 2-digit one.
                if (((ModelDecimalType) dmType1).getFractionDigits() >= ((ModelDecimalType) dmType2)
                        .getFractionDigits()) {
                    return true;
                } else {
                    return false;
                }
            } else if (dmType2 instanceof ModelStringType) {
                return false;
            }
        } else if (dmType1 instanceof ModelStringType) {
            return true;
        }
        return false;
    }

    /**
     * Merges otherItemDmType's elements into dmType in order, changing dmType's list and returning
     * dmType. Example: [a, c] with [a, b, c, d]. a matches at 0, so j becomes 1. c matches at 2,
     * so b, which is new, is inserted before c and j becomes 3. The leftover d is then appended,
     * giving [a, b, c, d].
     */
    private ModelType<?> mergeElements(ModelSequenceType dmType, ModelSequenceType otherItemDmType) {
        int j = 0;
        final List<ModelElement> els = dmType.getElements();
        final List<ModelElement> otherEls = otherItemDmType.getElements();
        for (int i = 0; i < els.size(); i++) {
            final ModelElement el = els.get(i);
            // The search starts at j, so matches are taken in increasing order in the other list.
            // An element that is not found stays unchanged.
            final int k = findNextMatch(otherItemDmType, j, el.getName());
            if (k >= 0) {
                // found
                for (; j < k; j++) {
                    // i++ keeps i on el, which the insertion has shifted one place right. A name
                    // already present is merged into that element instead.
                    final int m = findNextMatch(dmType, 0, otherEls.get(j).getName());
                    if (m < 0) {
                        els.add(i++, otherEls.get(j));
                    } else {
                        mergeElement(els.get(m), otherEls.get(j));
                    }
                }
                mergeElement(el, otherEls.get(k));
                j++;
            }
        }
        // Elements of the other list after the last match are appended at the end.
        for (; j < otherEls.size(); j++) {
            els.add(otherEls.get(j));
        }
        return dmType;
    }

    /**
     * maxOccurs only ever rises to -1 here and is never lowered; minOccurs is left as it is.
     */
    private void mergeElement(ModelElement el, ModelElement otherEl) {
        el.setType(align(el.getType(), otherEl.getType()));
        if (otherEl.getMaxOccurs() == -1) {
            el.setMaxOccurs(otherEl.getMaxOccurs());
        }
    }

    /**
     * The first type wins on any attribute name present in both; only missing names are copied,
     * and the same attribute objects are shared.
     */
    private ModelType<?> mergeAttributes(ModelType<?> dmType, ModelType<?> otherDmType) {
        otherDmType.getAttributes().forEach((k, v) -> {
            if (!dmType.getAttributes().containsKey(k)) {
                dmType.getAttributes().put(k, v);
            }
        });
        return dmType;
    }

    /**
     * QName equality compares namespace URI and local part, never the prefix. The result is -1
     * when nothing matches from start onward.
     */
    private int findNextMatch(ModelSequenceType dmGroupType, int start, QName name) {
        for (int i = start; i < dmGroupType.getElements().size(); i++) {
            if (dmGroupType.getElements().get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The order of checks matters, because "12" also matches the decimal pattern. Nothing is
     * trimmed, so " 12" or "True" become strings, and an element with no text child, such as <a/>,
     * gets a string type.
     */
    private ModelType<?> aDmPrimitiveType(Node n) {
        final String value = n == null ? null : n.getTextContent();
        ModelType<?> dmType = null;
        if (value == null) {
            dmType = _dmFactory.aStringType();
        } else if (value.matches("[+-]?[0-9]+")) {
            dmType = _dmFactory.anIntegerType(true, ModelIntegerType.INT_BYTE_SIZE);
        } else if ("true".equals(value)) {
            dmType = _dmFactory.aBooleanType();
        } else if ("false".equals(value)) {
            dmType = _dmFactory.aBooleanType();
        } else if (value.matches("[+-]?([0-9]+\\.[0-9]*|\\.[0-9]+)")) {
            dmType = _dmFactory.aDecimalType().setFractionDigits(fractionDigits(value));
        } else {
            dmType = _dmFactory.aStringType();
        }
        return dmType;
    }

    /**
     * Only called with values that matched the decimal pattern, so a dot is present: "3.140" gives
     * 5 - 2 = 3, and "7." gives 0.
     */
    private Integer fractionDigits(String value) {
        final int pos = value.indexOf('.');
        return value.length() - (pos + 1);
    }

    /**
     * Null for nodes that are not elements. Every element built here is optional (minOccurs 0),
     * nillable and namespace-qualified.
     */
    private ModelElement aDmElement(Node n) {
        final ModelType<?> dmType = aDmType(n);
        if (dmType == null) {
            return null;
        }
        final ModelElement dmEl = _dmFactory.anElement(createQName(n))
                                    .setFormQualified(true)
                                    .setType(dmType);
        dmEl.setMinOccurs(0L);
        dmEl.setNillable(true);
        return dmEl;
    }

    /**
     * Attributes in the xmlns namespace are namespace declarations; they are left out of the
     * model.
     */
    public void addAttributes(ModelType<?> dmType, Node n) {
        stream(n.getAttributes())
            .filter(this::isXml) // filter out NS declarations
            .forEach(a -> addAttribute(dmType, a));
    }

    public void addAttribute(ModelType<?> dmType, Node attr) {
        ModelAttribute dmAttr = null;
        if (attr == null) {
            return;
        }
        dmAttr = _dmFactory.anAttribute(createQName(attr)).setFormQualified(true);
        // Keyed by the attribute's QName, so an equal name replaces the entry already in the map.
        dmType.getAttributes().put(dmAttr.getName(), dmAttr);
    }

    private Node getFirstElement(Node n) {
        return stream(n.getChildNodes())
            .filter(Element.class::isInstance)
            .findFirst()
            .orElse(null);
    }

    private boolean isGroup(Node n) {
        return stream(n.getChildNodes())
            .filter(Element.class::isInstance)
            .findFirst()
            .isPresent();
    }

    /**
     * Takes the first Text child, which in DOM includes CDATA sections; any later text nodes are
     * ignored.
     */
    private Node getTextNode(Node n) {
        return stream(n.getChildNodes())
            .filter(Text.class::isInstance)
            .findFirst()
            .orElse(null);
    }

    private List<Node> getChildren(Node n) {
        return stream(n.getChildNodes())
            .filter(Element.class::isInstance)
            .collect(Collectors.toList());
    }

    private boolean isXml(Node n) {
        return !NS_NAMESPACE.equals(n.getNamespaceURI());
    }

    /**
     * Indexes the DOM list lazily through item, so the stream reflects the list as it is when
     * consumed.
     */
    private Stream<Node> stream(NodeList nl) {
        return IntStream.range(0, nl.getLength())
            .mapToObj(nl::item);
    }

    private Stream<Node> stream(NamedNodeMap attrs) {
        return IntStream.range(0, attrs.getLength())
            .mapToObj(attrs::item);
    }

    /**
     * Needs namespace-aware DOM nodes, because getLocalName is null otherwise and QName rejects a
     * null local part. A null namespace URI becomes the empty namespace in the QName.
     */
    private QName createQName(Node n) {
        saveNsPrefix(n);
        return new QName(n.getNamespaceURI(), n.getLocalName());
    }

    private void saveNsPrefix(Node n) {
        if (n.getNamespaceURI() == null) {
            return;
        }
        Set<String> prefixes = _ns2Prefixes.computeIfAbsent(n.getNamespaceURI(), k -> new HashSet<>());
        // A null prefix means the default namespace and is recorded as the empty string; one URI
        // can collect several prefixes.
        prefixes.add(n.getPrefix() == null ? "" : n.getPrefix());
    }

    /**
     * Returns the map itself, so later translate calls keep adding to what the caller holds.
     */
    public Map<String, Set<String>> getNs2Prefixes() {
        return _ns2Prefixes;
    }

}
