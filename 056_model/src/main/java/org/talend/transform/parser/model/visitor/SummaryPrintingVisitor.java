/*
 * Prints a condensed outline of a model tree. It writes each structure's path, then indented lines
 * for the elements, group types and map values beneath it; attributes, any types and scalar types
 * print nothing and visit no children. Every printing visit wraps its work in print, which keeps a
 * stack of UIDs on the current path and writes a marker line instead of recursing when a node
 * reappears inside itself. The traversal is driven by these visit methods, and going over the
 * character budget throws rather than dropping text.
 */
package org.talend.transform.parser.model.visitor;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;
import java.util.function.Consumer;

import javax.xml.namespace.QName;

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
import org.talend.transform.parser.model.ModelIdentifiable;
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;

// TODO: merge with printing visitor
public class SummaryPrintingVisitor implements Visitor {

    private final Writer sw;

    private int indent;

    /**
     * Counts every character passed to append, including the string that crossed the limit.
     */
    private long charsPrinted;

    private final static long MAX_CHARS_PRINTED = 1024 * 1024l; // 1M

    /**
     * Used to remember visiting elements and prevent recursive calls.
     *
     */
    private Stack<Long> visiting = new Stack<>();

    public SummaryPrintingVisitor() {
        super();
        this.sw = new StringWriter();
    }

    public int increaseIndent() {
        indent += VisitorUtils.INDENT;
        return indent;
    }

    public int decreaseIndent() {
        indent -= VisitorUtils.INDENT;
        return indent;
    }

    public String getPad() {
        return VisitorUtils.pad(indent);
    }

    /**
     * The length is added before the check, so the string that crosses 1,048,576 is not written.
     * Every later append throws too, because the total never drops back unless setCharsPrinted
     * lowers it.
     */
    public Visitor append(String s) {
        try {
            charsPrinted += s.length();
            if (charsPrinted > MAX_CHARS_PRINTED) {
                throw new RuntimeException("Buffer overflow");
            }

            sw.write(s);
            return this;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return sw.toString();
    }

    @Override
    public Visitor visit(ModelFolder type) {
        // The folder itself adds no line and no indent; its subfolders are visited before its
        // structures.
        print(type, t -> {
            type.getSubFolders().forEach((k, v) -> v.accept(this));
            type.getStructures().forEach((k, v) -> v.accept(this));
        });

        return this;
    }

    @Override
    public Visitor visit(ModelTypeStructure type) {
        this.print(type, t -> {
            // Written without padding, so each structure path starts at column zero while the
            // nested content is indented from the current level.
            this.append(type.getPath() + "\n");
            type.getType().accept(this);
        });

        return this;
    }

    @Override
    public Visitor visit(ModelElementStructure type) {
        this.print(type, t -> {
            this.append(type.getPath() + "\n");
            type.getElement().accept(this);
        });

        return this;
    }

    @Override
    public Visitor visit(ModelChoiceType type) {
        this.print(type, "Choice");
        return this;
    }

    @Override
    public Visitor visit(ModelSequenceType type) {
        this.print(type, "Sequence");
        return this;
    }

    @Override
    public Visitor visit(ModelAllType type) {
        this.print(type, "All");
        return this;
    }

    /**
     * Indents one step, writes for example 'Sequence:anonymous' for an unnamed group, visits the
     * elements one step deeper, then restores the indent. From indent 0, a sequence holding a
     * string-typed element id prints '    Sequence:anonymous' and then '        Element:id', and
     * nothing more.
     */
    private <T extends ModelGroupType<T>> void print(ModelGroupType<T> type, String groupName) {
        this.print(type, t -> {
            increaseIndent();
            this.append(this.getPad() +  groupName + ":" + getShortName(type.getName()) + "\n");
            type.getElements().forEach(v -> v.accept(this));
            decreaseIndent();
        });

    }

    @Override
    public Visitor visit(ModelElement element) {
        // The element's type is visited at the element's own depth, so a group type's line lands
        // one further step in.
        this.print(element, t -> {
            increaseIndent();
            this.append(this.getPad() + "Element:" + getShortName(element.getName()) + "\n");
            element.getType().accept(this);
            decreaseIndent();
        });

        return this;
    }

    private String getShortName(final QName qname) {
        // A null name prints as 'anonymous'; otherwise only the local part is kept, so namespace
        // and prefix are dropped.
        return qname == null ? "anonymous" : qname.getLocalPart();
    }

    @Override
    public Visitor visit(ModelAttribute attribute) {
        return this;
    }

    @Override
    public Visitor visit(ModelAnyType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelBinaryType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelBooleanType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelDateType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelDecimalType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelIntegerType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelFloatType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelStringType type) {
        return this;
    }

    @Override
    public Visitor visit(ModelMapType type) {
        // Only the value type is visited, beneath a 'Value:' line one step in.
        this.print(type, t -> {
            increaseIndent();
            this.append(this.getPad() + "Value:\n");
            type.getValueType().accept(this);
            decreaseIndent();
        });

        return this;
    }

    /**
     * The consumer receives p, though the callers here use their captured node instead. A UID
     * already on the stack means the node is being printed further up the current path, so a
     * padded marker line replaces it; a node reached again on another branch is printed again.
     */
    private void print(ModelIdentifiable p, Consumer<ModelIdentifiable> c) {
        if (visiting.contains(p.getUID())) {
            this.append(this.getPad() + "preventing recursive call...\n");
            return;
        }

        visiting.push(p.getUID());
        c.accept(p);
        visiting.pop();
    }

    public Writer getSw() {
        return sw;
    }

    public int getIndent() {
        return indent;
    }

    public long getCharsPrinted() {
        return charsPrinted;
    }

    public Stack<Long> getVisiting() {
        return visiting;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setCharsPrinted(long charsPrinted) {
        this.charsPrinted = charsPrinted;
    }

    public void setVisiting(Stack<Long> visiting) {
        this.visiting = visiting;
    }

    public SummaryPrintingVisitor(Writer sw) {
        super();
        this.sw = sw;
    }

}
