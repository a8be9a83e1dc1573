/*
 * Builds a tree of DSQLMapElem nodes from a sequence of enter and exit calls. The first element
 * entered becomes the root. Each later element is attached to the current one according to its
 * type, pushed on a stack and made current, and each exit pops back to the enclosing element.
 * Records, arrays, maps and choices are created fresh from the factory, fields and alternatives
 * are deep copies of given elements, and visitDsqlMapElem attaches a given element as a leaf.
 * Enter and exit calls must be balanced and nested, because the exit checks compare against the
 * current element's type.
 */
package org.talend.transform.dsql.map.editor.utils;

import java.util.Stack;
import java.util.function.Supplier;

import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

/**
 * Internal implementation of {@link DSQLMapElem} builder.
 * 
 */
public class InternalDsqlMapElemBuilder {

    /**
     * This is kept after all exits, so getRootDsqlMapElem returns the finished tree once the walk
     * ends.
     */
    private DSQLMapElem rootDsqlMapElem;

    /**
     * After each exit this is the top of the stack, or null once the stack is empty.
     */
    private DSQLMapElem currentDsqlMapElem;

    private DSQLMapElemFactory factory;

    private Stack<DSQLMapElem> dsqlMapElemStack = new Stack<>();

    public InternalDsqlMapElemBuilder(DSQLMapElemFactory factory) {
        this.factory = factory;
    }

    public DSQLMapElem getRootDsqlMapElem() {
        return rootDsqlMapElem;
    }

    /**
     * This is protected, unlike the other suppliers, so a subclass can change what enterRecord
     * creates.
     */
    protected Supplier<DSQLMapRecord> recordSupplier() {
        return new Supplier<DSQLMapRecord>() {

            @Override
            public DSQLMapRecord get() {
                return factory.mapRecord();
            }

        };
    }

    private Supplier<DSQLMapArray> arraySupplier() {
        return new Supplier<DSQLMapArray>() {

            @Override
            public DSQLMapArray get() {
                return factory.mapArray();
            }

        };
    }

    private Supplier<DSQLMapMap> mapSupplier() {
        return new Supplier<DSQLMapMap>() {

            @Override
            public DSQLMapMap get() {
                return factory.mapMap();
            }

        };
    }

    private Supplier<DSQLMapChoice> choiceSupplier() {
        return new Supplier<DSQLMapChoice>() {

            @Override
            public DSQLMapChoice get() {
                return factory.mapChoice();
            }

        };
    }

    public void enterRecord() {
        DSQLMapElem record = getAndSetDsqlMapElem(recordSupplier());
        afterEntry(record);
    }

    public void enterArray() {
        DSQLMapElem array = getAndSetDsqlMapElem(arraySupplier());
        afterEntry(array);
    }

    public void enterMap() {
        DSQLMapElem map = getAndSetDsqlMapElem(mapSupplier());
        afterEntry(map);
    }

    public void enterChoice() {
        DSQLMapElem choice = getAndSetDsqlMapElem(choiceSupplier());
        afterEntry(choice);
    }

    /**
     * The current element must be a record. A deep copy made with the factory gets the nullable
     * and mandatory flags, is added as a child, and stays current until exitField. Otherwise the
     * method throws, naming the actual type (or null) and RECORD.
     */
    public void enterField(DSQLMapElem dsqlMapElem, boolean nullable, boolean mandatory) {
        if (currentDsqlMapElem != null && currentDsqlMapElem.getElemType() == DSQLMapElemType.RECORD) {
            DSQLMapRecord record = (DSQLMapRecord) currentDsqlMapElem;
            DSQLMapElem field = dsqlMapElem.deepCopy(factory);
            ((DSQLMapElemBase) field).setNullable(nullable);
            ((DSQLMapElemBase) field).setMandatory(mandatory);
            record.addChild(field);
            afterEntry(field);
            return;
        }
        throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                currentDsqlMapElem == null ? null : currentDsqlMapElem.getElemType(), DSQLMapElemType.RECORD));
    }

    /**
     * This follows the same pattern for a choice, but inserts the copy at the given alternative
     * index, whereas setDsqlMapElem appends without an index.
     */
    public void enterAlternative(int index, DSQLMapElem dsqlMapElem) {
        if (currentDsqlMapElem != null && currentDsqlMapElem.getElemType() == DSQLMapElemType.CHOICE) {
            DSQLMapChoice choice = (DSQLMapChoice) currentDsqlMapElem;
            DSQLMapElem alt = dsqlMapElem.deepCopy(factory);
            choice.addAlternative(index, alt);
            afterEntry(alt);
            return;
        }
        throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                currentDsqlMapElem == null ? null : currentDsqlMapElem.getElemType(), DSQLMapElemType.CHOICE));
    }

    /**
     * The first element created becomes the root and is not attached anywhere; later ones are
     * attached to the current element.
     */
    private <T extends DSQLMapElem> DSQLMapElem getAndSetDsqlMapElem(Supplier<T> supplier) {
        DSQLMapElem mapElem = supplier.get();
        if (rootDsqlMapElem == null) {
            rootDsqlMapElem = mapElem;
        } else {
            setDsqlMapElem(mapElem);
        }
        return mapElem;
    }

    private void setDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (dsqlMapElem == null) {
            return;
        }

        // A record gains another child, an array gets its item, a map gets its value, and a choice
        // appends an alternative. Any other type leaves the new element unattached, though the
        // caller still pushes it.
        switch (currentDsqlMapElem.getElemType()) {
        case RECORD:
            ((DSQLMapRecord) currentDsqlMapElem).addChild(dsqlMapElem);
            break;
        case ARRAY:
            ((DSQLMapArray) currentDsqlMapElem).setItem(dsqlMapElem);
            break;
        case MAP:
            ((DSQLMapMap) currentDsqlMapElem).setValue(dsqlMapElem);
            break;
        case CHOICE:
            ((DSQLMapChoice) currentDsqlMapElem).addAlternative(dsqlMapElem);
            break;
        default:
            break;
        }

    }

    /**
     * Each container exit throws if the element being closed is not of the expected type, which
     * catches unbalanced calls; exitField and exitAlternative do no check.
     */
    public void exitRecord() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.RECORD) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.RECORD));
        }
        afterExit();
    }

    public void exitArray() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.ARRAY) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.ARRAY));
        }
        afterExit();
    }

    public void exitChoice() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.CHOICE) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.CHOICE));
        }
        afterExit();
    }

    public void exitMap() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.MAP) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType", //$NON-NLS-1$
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.MAP));
        }
        afterExit();
    }

    public void exitField() {
        afterExit();
    }

    public void exitAlternative() {
        afterExit();
    }

    /**
     * Attaches the given element itself, not a copy, and pops it at once, so it becomes a leaf and
     * the current element returns to its container.
     */
    public void visitDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (dsqlMapElem == null) {
            return;
        }
        entryDsqlMapElem(dsqlMapElem);
        afterExit();
    }

    private void entryDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (rootDsqlMapElem == null) {
            rootDsqlMapElem = dsqlMapElem;
        } else {
            setDsqlMapElem(dsqlMapElem);
        }
        afterEntry(dsqlMapElem);
    }

    /**
     * A null element is not pushed, but it still clears the current element.
     */
    private void afterEntry(DSQLMapElem dsqlMapElem) {
        if (dsqlMapElem != null) {
            dsqlMapElemStack.push(dsqlMapElem);
        }
        currentDsqlMapElem = dsqlMapElem;
    }

    /**
     * Example: after enterRecord and enterField the stack is [record, field]. exitField leaves
     * [record] with the record current, and exitRecord empties the stack and sets current to null
     * while the root stays set.
     */
    public void afterExit() {
        if (dsqlMapElemStack.isEmpty()) {
            currentDsqlMapElem = null;
        } else {
            dsqlMapElemStack.pop();
        }
        if (!dsqlMapElemStack.isEmpty()) {
            currentDsqlMapElem = dsqlMapElemStack.peek();
        } else {
            currentDsqlMapElem = null;
        }
    }
}
