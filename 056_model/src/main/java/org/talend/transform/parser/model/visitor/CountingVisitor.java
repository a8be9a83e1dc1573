/*
 * Tallies how many distinct model nodes of each runtime class a traversal reaches, plus counts of
 * elements that have a target or whose type has a structure. Each visit method goes through the
 * generic count, which records the node's UID in visited, visits the node's children through
 * accept, and then bumps the counter keyed by the node's simple class name. A node met again,
 * through a cycle or a shared reference, is neither revisited nor recounted. State lives on the
 * instance, so visiting a second tree adds to the first tree's totals.
 */
package org.talend.transform.parser.model.visitor;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.talend.transform.parser.model.HasUniqueID;
import org.talend.transform.parser.model.ModelAllType;
import org.talend.transform.parser.model.ModelAnyType;
import org.talend.transform.parser.model.ModelAttribute;
import org.talend.transform.parser.model.ModelBinaryType;
import org.talend.transform.parser.model.ModelBooleanType;
import org.talend.transform.parser.model.ModelChoiceType;
import org.talend.transform.parser.model.ModelDateType;
import org.talend.transform.parser.model.ModelDecimalType;
import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelElementStructure;
import org.talend.transform.parser.model.ModelFloatType;
import org.talend.transform.parser.model.ModelFolder;
import org.talend.transform.parser.model.ModelGroupType;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelPrimitiveType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;

public class CountingVisitor implements Visitor {

    /**
     * Keyed by simple class name and pre-filled with zero in the constructor; the LinkedHashMap
     * keeps that insertion order, which is the order toString prints.
     */
    private Map<String, Long> counters = new LinkedHashMap<>();

    /**
     * UIDs of every node already counted; entries are never removed, so each node is counted at
     * most once per visitor instance.
     */
    Set<Long> visited = new HashSet<>();

    // TODO: build finer counters with name types & co
    long elementToElementInheritance;

    long elementToTypeInheritance;

    /**
     * Every class whose runtime simple name reaches count must be listed here, because count reads
     * the current value and unboxes it; an unlisted name yields null and a NullPointerException.
     */
    public CountingVisitor() {
        counters.put(ModelFolder.class.getSimpleName(), 0l);
        counters.put(ModelTypeStructure.class.getSimpleName(), 0l);
        counters.put(ModelElementStructure.class.getSimpleName(), 0l);
        counters.put(ModelSequenceType.class.getSimpleName(), 0l);
        counters.put(ModelChoiceType.class.getSimpleName(), 0l);
        counters.put(ModelMapType.class.getSimpleName(), 0l);
        counters.put(ModelAllType.class.getSimpleName(), 0l);
        counters.put(ModelAnyType.class.getSimpleName(), 0l);
        counters.put(ModelBinaryType.class.getSimpleName(), 0l);
        counters.put(ModelBooleanType.class.getSimpleName(), 0l);
        counters.put(ModelDateType.class.getSimpleName(), 0l);
        counters.put(ModelDecimalType.class.getSimpleName(), 0l);
        counters.put(ModelIntegerType.class.getSimpleName(), 0l);
        counters.put(ModelFloatType.class.getSimpleName(), 0l);
        counters.put(ModelStringType.class.getSimpleName(), 0l);
        counters.put(ModelAttribute.class.getSimpleName(), 0l);
        counters.put(ModelElement.class.getSimpleName(), 0l);
    }

    @Override
    public Visitor visit(ModelFolder type) {
        return count(type, t -> {
            t.getSubFolders().values().forEach(f -> f.accept(CountingVisitor.this));
            t.getStructures().values().forEach(s -> s.accept(CountingVisitor.this));
        });
    }

    @Override
    public Visitor visit(ModelTypeStructure type) {
        return count(type, t -> t.getType().accept(CountingVisitor.this));
    }

    @Override
    public Visitor visit(ModelElementStructure type) {
        return count(type, t -> t.getElement().accept(CountingVisitor.this));
    }

    @Override
    public Visitor visit(ModelAllType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelAnyType type) {
        return count(type, t -> type.getAttributes().values().forEach(a -> a.accept(CountingVisitor.this)));
    }

    @Override
    public Visitor visit(ModelBinaryType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelBooleanType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelChoiceType type) {
        return this.count(type);
    }

    @Override
    public Visitor visit(ModelDateType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelDecimalType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelIntegerType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelFloatType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelSequenceType type) {
        return this.count(type);
    }

    @Override
    public Visitor visit(ModelStringType type) {
        return count(type);
    }

    @Override
    public Visitor visit(ModelAttribute attribute) {
        // An attribute may have no type (the XML sample records names only), as when printed.
        return count(attribute, t -> Optional.ofNullable(t.getType()).ifPresent(a -> a.accept(CountingVisitor.this)));
    }

    @Override
    public Visitor visit(ModelElement element) {
        // These two counters change before count's visited check, so an element reached twice
        // through different parents adds to them twice while its ModelElement counter rises once.
        // A non-null target wins over a type with a structure, and an element with neither adds to
        // neither.
        if (element.getTarget() != null) {
            elementToElementInheritance++;
        } else if (element.getType().getStructure() != null) {
            elementToTypeInheritance++;
        }
        return count(element, t -> t.getType().accept(CountingVisitor.this));
    }

    @Override
    public Visitor visit(ModelMapType type) {
        return count(type, t -> t.getValueType().accept(CountingVisitor.this));
    }

    /**
     * Single-argument count calls resolve by static type: the group types (choice, sequence, all)
     * take the group overload below, and the scalar types take this one, which visits only the
     * node's attributes.
     */
    private <T extends ModelPrimitiveType<?>> Visitor count(final ModelPrimitiveType<?> type) {
        return count(type, t -> type.getAttributes().values().forEach(a -> a.accept(CountingVisitor.this)));
    }

    /**
     * Group nodes visit their attributes first, then their elements in the order getElements
     * returns them.
     */
    private <T extends ModelGroupType<?>> Visitor count(ModelGroupType<?> type) {
        return count(type, t -> {
            type.getAttributes().values().forEach(a -> a.accept(CountingVisitor.this));
            type.getElements().forEach(e -> e.accept(CountingVisitor.this));
        });
    }

    /**
     * A node whose UID is already in visited returns at once with nothing counted. Otherwise the
     * UID is added before c runs, so a child that leads back to this node stops there instead of
     * recursing forever.
     */
    private <T extends HasUniqueID> Visitor count(T type, Consumer<T> c) {
        if (visited.contains(type.getUID())) {
            return this;
        }
        visited.add(type.getUID());
        c.accept(type);
        String key = type.getClass().getSimpleName();
        counters.put(key, counters.get(key) + 1);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each line is the label left-justified to 24 characters, a colon, and the value
        // right-justified in 8; for example ModelFolder with 3 gives 11 letters, 13 spaces, ':'
        // and seven spaces before the 3.
        counters.forEach((k, v) -> sb.append(format(k, v)));
        sb.append("\n");
        // The two element totals follow a blank line, after all per-class counters.
        sb.append(format("Element -> element", elementToElementInheritance));
        sb.append(format("Element -> type", elementToTypeInheritance));
        return sb.toString();
    }

    private String format(String label, long value) {
        return String.format("%-24s:%8d\n", label, value);
    }

}
