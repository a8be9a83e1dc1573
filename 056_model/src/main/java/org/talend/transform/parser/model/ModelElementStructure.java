package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Extension of {@link ModelStructure} for xsd:element with xml snippet content.
 */
public class ModelElementStructure extends ModelStructure {

    private final ModelElement element;

    /**
     * Default constructor.
     * 
     * @param name the name of this structure (must be unique at folder scope).
     * @param element the {@link ModelElement} associated with this structure.
     */
    public ModelElementStructure(ModelFactory modelFactory, long uniqueId, String name, ModelElement element,
            ModelFolder folder) {
        super(modelFactory, uniqueId, name, folder);
        // Links the element back to this structure before the field is stored. After this, the
        // element prints the structure's path.
        element.setStructure(this);
        this.element = element;
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        super.print(pv);
        pv.increaseIndent();
        // The element is printed one level deeper, below the structure's own lines.
        getElement().print(pv);
        pv.decreaseIndent();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return the {@link ModelElement} associated with this structure.
     */
    public ModelElement getElement() {
        return element;
    }

    @Override
    public String getRowPath() {
        // Only an element whose type is a sequence has a row path. Every other case returns null.
        if (element == null) {
            return null;
        }
        if (element.getType() != null && element.getType() instanceof ModelSequenceType) {
            return ((ModelSequenceType) element.getType()).getRowPath();
        }
        return null;
    }
}
