/*
 * Holds what every type shares: an optional qualified name, documentation, a format, a back-link
 * to the enclosing structure, EDI markers, and attributes keyed by qualified name. Setters return
 * self(), which each concrete subtype implements as this, so chained calls keep the concrete type.
 * print writes only the fields that are set, and subclasses extend it with their own lines.
 */
package org.talend.transform.parser.model;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Base class of all other types.
 * 
 * @see {@link ModelGroupType}
 * @see {@link ModelPrimitiveType}
 */
public abstract class ModelType<T extends ModelType<T>> extends ModelIdentifiable implements IsVisitable, IsPrintable,
        HasDocumentation {

    private QName name;

    private String doc;

    private String format;

    /**
     * Specialize types used for EDI design.
     *
     */
    public enum EdiType {
        TRANSACTION, SEGMENT, LOOP, COMPOSITE, ELEMENT
    }

    /**
     * LinkedHashMap keeps attributes in the order they were added, and print and cloneAttributes
     * follow that order.
     */
    private final Map<QName, ModelAttribute> attributes = new LinkedHashMap<>();

    /**
     * Set by ModelTypeStructure when it wraps this type; print shows the structure's full path.
     */
    private ModelTypeStructure structure;

    private EdiType ediType;

    private String ediSequence;

    private String ediRef;

    /**
     * xsi:type attribute, left out when attributes are cloned
     */
    private static final QName XSI_TYPE_NAME = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");



    public ModelType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        if (name != null) {
            pv.append(pad + "name: " + name + "\n");
        }
        if (doc != null) {
            pv.append(pad + "doc: " + doc + "\n");
        }
        if (structure != null) {
            // For a structure named s in folder /a, this prints structure: /a/s.
            pv.append(pad + "structure: " + structure.getPath() + "\n");
        }
        if (ediType != null) {
            pv.append(pad + "ediType: " + ediType + "\n");
        }
        if (ediSequence != null) {
            pv.append(pad + "ediSequence: " + ediSequence + "\n");
        }
        if (ediRef != null) {
            pv.append(pad + "ediRef: " + ediRef + "\n");
        }
        // Each attribute's name heads its entry, and its details follow one level deeper.
        if (!getAttributes().isEmpty()) {
            pv.append(pad + "attributes:\n");
            for (ModelAttribute att : getAttributes().values()) {
                pv.append(pad + "- ");
                pv.append(att.getName() + "\n");
                pv.increaseIndent();
                pv.visit(att);
                pv.decreaseIndent();
            }
        }
        if (getFormat() != null) {
            pv.append(pad + "format: ");
            pv.append(getFormat());
            pv.append("\n");
        }
    }

    /**
     * Builds a new map in the same order with each attribute cloned, skipping the xsi:type entry;
     * the original map is not changed.
     */
    public Map<QName, ModelAttribute> cloneAttributes() {
        Map<QName, ModelAttribute> clone = new LinkedHashMap<>();
        attributes.forEach((k, v) -> {
            if (!k.equals(XSI_TYPE_NAME)) {
                clone.put(k, v.clone());
            }
        });
        return clone;
    }

    public QName getName() {
        return name;
    }

    public String getLocalName() {
        // A type without a name gives null instead of failing.
        return name == null ? null : name.getLocalPart();
    }

    @Override
    public String getDoc() {
        return doc;
    }

    public Map<QName, ModelAttribute> getAttributes() {
        return attributes;
    }
    
    public String getFormat() {
        return format;
    }

    public ModelTypeStructure getStructure() {
        return structure;
    }
    
    public T setName(QName name) {
        this.name = name;
        return self();
    }

    public T setDoc(String doc) {
        this.doc = doc;
        return self();
    }

    public T setFormat(String format) {
        this.format = format;
        return self();
    }

    public T setStructure(ModelTypeStructure structure) {
        this.structure = structure;
        return self();
    }

    public EdiType getEdiType() {
        return ediType;
    }

    public T setEdiType(EdiType ediType) {
        this.ediType = ediType;
        return self();
    }

    public String getEdiSequence() {
        return ediSequence;
    }

    public T setEdiSequence(String ediSequence) {
        this.ediSequence = ediSequence;
        return self();
    }

    public String getEdiRef() {
        return ediRef;
    }

    public T setEdiRef(String ediRef) {
        this.ediRef = ediRef;
        return self();
    }

    /**
     * Gives setters the concrete type to return; the bound T extends ModelType<T> ties it to the
     * subclass.
     */
    abstract T self();

    /**
     * A short label per subclass, for example string, sequence or map; integer and float types
     * derive theirs from their size or precision.
     */
    abstract public String getTypeName();
}
