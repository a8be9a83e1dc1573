/*
 * Holds the ordered list of child elements shared by group types, and prints that list after the
 * common type fields.
 */
package org.talend.transform.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Base class of all group types.
 *
 */
public abstract class ModelGroupType<T extends ModelGroupType<T>> extends ModelType<T> {

    /**
     * ArrayList keeps insertion order and accepts duplicates; getElements returns this same list,
     * so callers can change it directly.
     */
    private final List<ModelElement> elements = new ArrayList<>();
    
    public ModelGroupType(ModelFactory modelFactory, long uniqueId) {
        super(modelFactory, uniqueId);
    }
    
    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();
        super.print(pv);
        if (!elements.isEmpty()) {
            pv.append(pad + "elements:\n");
            for (ModelElement child : elements) {
                pv.append(pad + "- ");
                // Each child's name heads its entry, and its details follow one indent level
                // deeper.
                pv.append(child.getName() + "\n");
                pv.increaseIndent();
                pv.visit(child);
                pv.decreaseIndent();
            }
        }
    }

    public void addElement(ModelElement el) {
        elements.add(el);
    }

    public List<ModelElement> getElements() {
        return elements;
    }
}
