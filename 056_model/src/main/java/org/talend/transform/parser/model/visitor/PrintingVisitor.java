/*
 * Renders a model tree as text by handing each visited node to its own print method along with
 * this visitor, which carries the output writer, the current indentation and a character budget.
 * Every visit overload funnels into print. print guards against cycles with a stack of UIDs on the
 * current path, so a node shared by two branches is printed under each, while a node already being
 * printed is replaced by a marker line. Output goes to an internal StringWriter by default, or to
 * a caller's Writer.
 */
package org.talend.transform.parser.model.visitor;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;

import org.talend.transform.parser.model.IsPrintable;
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
import org.talend.transform.parser.model.ModelIntegerType;
import org.talend.transform.parser.model.ModelMapType;
import org.talend.transform.parser.model.ModelSequenceType;
import org.talend.transform.parser.model.ModelStringType;
import org.talend.transform.parser.model.ModelTypeStructure;

public class PrintingVisitor implements Visitor {

    private final Writer sw;

    /**
     * Spaces of padding for the current nesting level. It changes in steps of VisitorUtils.INDENT
     * and must stay non-negative, since pad allocates a char array of this size.
     */
    private int indent;

    /**
     * Running total of characters requested through append, including those dropped after the
     * limit.
     */
    private long charsPrinted;

    private final static long MAX_CHARS_PRINTED = 1024 * 1024l; // 1M

    /**
     * Used to remember visiting elements and prevent recursive calls.
     *
     */
    private Stack<Long> visiting = new Stack<>();

    public PrintingVisitor() {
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
     * The length is added before the check, so once the total passes 1,048,576 the whole string is
     * skipped rather than cut, and so is every later one. For example, at 1,048,570 a 10-character
     * string makes 1,048,580 and is not written. IOExceptions from the writer are rethrown
     * unchecked.
     */
    public Visitor append(String s) {
        try {
            charsPrinted += s.length();
            if (charsPrinted <= MAX_CHARS_PRINTED) {
                // once the maximum number of characters is reached, stop writing
                sw.write(s);
            }
            return this;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // With the Writer constructor this is whatever that writer's toString returns, not
        // necessarily the printed text.
        return sw.toString();
    }

    @Override
    public Visitor visit(ModelFolder folder) {
        print(folder);
        return this;
    }

    @Override
    public Visitor visit(ModelTypeStructure type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelElementStructure type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelAttribute attribute) {
        print(attribute);
        return this;
    }

    @Override
    public Visitor visit(ModelElement element) {
        print(element);
        return this;
    }

    @Override
    public Visitor visit(ModelAllType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelAnyType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelBinaryType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelBooleanType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelChoiceType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelDateType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelDecimalType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelIntegerType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelFloatType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelSequenceType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelStringType type) {
        print(type);
        return this;
    }

    @Override
    public Visitor visit(ModelMapType type) {
        print(type);
        return this;
    }

    /**
     * The UID is pushed before p.print and popped after it returns, so the stack mirrors the
     * current nesting path; contains scans it linearly.
     */
    private void print(IsPrintable p) {
        // prevent recursive call
        if (visiting.contains(p.getUID())) {
            this.append(this.getPad() + "preventing recursive call...\n");
            return;
        }

        visiting.push(p.getUID());
        p.print(this);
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

    /**
     * Lets another visitor share or reset the cycle-guard stack; setCharsPrinted likewise resets
     * or carries over the character budget.
     */
    public void setVisiting(Stack<Long> visiting) {
        this.visiting = visiting;
    }

    /**
     * Writes straight to the given Writer; the character budget still applies.
     */
    public PrintingVisitor(Writer sw) {
        super();
        this.sw = sw;
    }

}
