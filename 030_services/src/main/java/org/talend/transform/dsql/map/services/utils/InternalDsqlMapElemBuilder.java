package org.talend.transform.dsql.map.services.utils;

import java.util.Stack;
import java.util.function.Supplier;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Internal utility class used to easily build a DSQL-MAP object to visit.
 *
 */
public class InternalDsqlMapElemBuilder {

    // Root node involved in the visit
    private DSQLMapElem rootDsqlMapElem;

    // Currently visited node
    private DSQLMapElem currentDsqlMapElem;

    // Factory used to effectively create the DSQL-MAP nodes
    private DSQLMapElemFactory factory;

    // Node stack to track entering/exiting
    private Stack<DSQLMapElem> dsqlMapElemStack = new Stack<>();

    // Listener called when copying a node
    private DsqlMapElemUtils.DSQLMapElemCopyListener copyListener;

    /**
     * InternalDsqlMapElemBuilder constructor.
     *
     * @param factory
     *            The factory used to effectively create the DSQL-MAP nodes
     */
    public InternalDsqlMapElemBuilder(DSQLMapElemFactory factory) {
        this.factory = factory;
    }

    /**
     * Reset the context to de-reference all nodes in order to be garbage collected.
     */
    public void reset() {
        // The root is dropped too, so the next entered node becomes a new root.
        rootDsqlMapElem = null;
        currentDsqlMapElem = null;
        dsqlMapElemStack.clear();
    }

    /**
     * Applies to copies made by enterField and enterAlternative, so set it before those calls for
     * it to take effect.
     */
    public void setCopyListener(DsqlMapElemUtils.DSQLMapElemCopyListener copyListener) {
        this.copyListener = copyListener;
    }

    /**
     * @return the root node involved in the visit
     */
    public DSQLMapElem getRootDsqlMapElem() {
        return rootDsqlMapElem;
    }

    /**
     * Returns a supplier of DSQL-MAP record.
     *
     * @return a supplier of DSQL-MAP record
     */
    protected Supplier<DSQLMapRecord> recordSupplier() {
        return new Supplier<DSQLMapRecord>() {

            @Override
            public DSQLMapRecord get() {
                return factory.mapRecord();
            }
        };
    }

    /**
     * Returns a supplier of DSQL-MAP array.
     *
     * @return a supplier of DSQL-MAP array
     */
    private Supplier<DSQLMapArray> arraySupplier() {
        return new Supplier<DSQLMapArray>() {

            @Override
            public DSQLMapArray get() {
                return factory.mapArray();
            }
        };
    }

    /**
     * Returns a supplier of DSQL-MAP map.
     *
     * @return a supplier of DSQL-MAP map
     */
    private Supplier<DSQLMapMap> mapSupplier() {
        return new Supplier<DSQLMapMap>() {

            @Override
            public DSQLMapMap get() {
                return factory.mapMap();
            }
        };
    }

    /**
     * Returns a supplier of DSQL-MAP choice.
     *
     * @return a supplier of DSQL-MAP choice
     */
    private Supplier<DSQLMapChoice> choiceSupplier() {
        return new Supplier<DSQLMapChoice>() {

            @Override
            public DSQLMapChoice get() {
                return factory.mapChoice();
            }
        };
    }

    /**
     * Open a new DSQL-MAP record: up to now, the record cannot have any fields.
     *
     */
    public void enterRecord() {
        // The node is attached to the current node, or becomes the root, before it is pushed,
        // because attaching uses the current node as parent.
        DSQLMapElem record = getAndSetDsqlMapElem(recordSupplier());
        afterEntry(record);
    }

    /**
     * Open a new DSQL-MAP array: up to now, the array cannot have any fields.
     *
     */
    public void enterArray() {
        DSQLMapElem array = getAndSetDsqlMapElem(arraySupplier());
        afterEntry(array);
    }

    /**
     * Open a new DSQL-MAP map.
     *
     */
    public void enterMap() {
        DSQLMapElem map = getAndSetDsqlMapElem(mapSupplier());
        afterEntry(map);
    }

    /**
     * Open a new DSQL-MAP choice.
     *
     */
    public void enterChoice() {
        DSQLMapElem choice = getAndSetDsqlMapElem(choiceSupplier());
        afterEntry(choice);
    }

    /**
     * Adds and opens a new DsqlMapRecord field to the current entered DSQL-MAP record.
     *
     * @param dsqlMapElem
     *            The field to be added
     * @param nullable
     *            DSQL-MAP record field nullability
     * @param mandatory
     *            whether the DSQL-MAP record field is mandatory
     */
    public void enterField(DSQLMapElem dsqlMapElem, boolean nullable, boolean mandatory) {
        // Requires an entered record as the current node; any other current type throws with the
        // actual and expected types.
        if (currentDsqlMapElem != null && currentDsqlMapElem.getElemType() == DSQLMapElemType.RECORD) {
            final DSQLMapRecord record = (DSQLMapRecord) currentDsqlMapElem;
            // The field is a copy, so the flags below are set on the copy only and the caller's
            // element is never attached. The copy must be a DSQLMapElemBase, otherwise the casts
            // throw ClassCastException.
            DSQLMapElem field = copy(dsqlMapElem);
            ((DSQLMapElemBase) field).setNullable(nullable);
            ((DSQLMapElemBase) field).setMandatory(mandatory);
            // Added directly to the record rather than through setDsqlMapElem, then pushed so the
            // field's own content nests inside it.
            record.addChild(field);
            afterEntry(field);
        } else {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem == null ? null : currentDsqlMapElem.getElemType(), DSQLMapElemType.RECORD));
        }
    }

    /**
     * Adds and opens a new alternative to the current entered DSQL-MAP choice.
     *
     * @param index
     *            the alternative index
     * @param dsqlMapElem
     *            The alternative to be added
     */
    public void enterAlternative(int index, DSQLMapElem dsqlMapElem) {
        // Same rule as enterField for a choice: a copy is added at the given index, then entered.
        if (currentDsqlMapElem != null && currentDsqlMapElem.getElemType() == DSQLMapElemType.CHOICE) {
            final DSQLMapChoice choice = (DSQLMapChoice) currentDsqlMapElem;
            DSQLMapElem alt = copy(dsqlMapElem);
            choice.addAlternative(index, alt);
            afterEntry(alt);
        } else {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem == null ? null : currentDsqlMapElem.getElemType(), DSQLMapElemType.CHOICE));
        }
    }

    /**
     * The first node created becomes the root and has no parent. Every later node is attached to
     * the current node, so a container must be entered at that point.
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

    /**
     * Sets a DSQL-MAP node on the current enclosing container of the current node to visit: an enclosing record,
     * array, choice or map.
     *
     * @param dsqlMapElem
     *            the node to play with
     */
    private void setDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (dsqlMapElem == null) {
            return;
        }

        // A record collects every node as a child and a choice adds it as an alternative, while an
        // array and a map take it through setItem and setValue. Any other type leaves the node
        // unattached, although callers still push it.
        switch (currentDsqlMapElem.getElemType()) {
        case RECORD:
            ((DSQLMapRecord) currentDsqlMapElem).addChild(dsqlMapElem);
            break;
        case ARRAY:
            ((DSQLMapArray) currentDsqlMapElem).setItem(dsqlMapElem);
            break;
        case CHOICE:
            ((DSQLMapChoice) currentDsqlMapElem).addAlternative(dsqlMapElem);
            break;
        case MAP:
            ((DSQLMapMap) currentDsqlMapElem).setValue(dsqlMapElem);
            break;
        default:
            break;
        }

    }

    /**
     * Closes the current opened DSQL-MAP record and return it.
     *
     * @return the closed DSQL-MAP record
     */
    public DSQLMapRecord exitRecord() {
        // An exit must match the kind of the current node; a mismatch throws with the actual and
        // expected types.
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.RECORD) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.RECORD));
        }
        return (DSQLMapRecord) afterExit();
    }

    /**
     * Closes the current opened DSQL-MAP array and return it.
     *
     * @return the closed DSQL-MAP array
     */
    public DSQLMapArray exitArray() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.ARRAY) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.ARRAY));
        }
        return (DSQLMapArray) afterExit();
    }

    /**
     * Closes the current opened DSQL-MAP choice and return it.
     *
     * @return the closed DSQL-MAP choice
     */
    public DSQLMapChoice exitChoice() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.CHOICE) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.CHOICE));
        }
        return (DSQLMapChoice) afterExit();
    }

    /**
     * Closes the current opened DSQL-MAP map and return it.
     *
     * @return the closed DSQL-MAP map
     */
    public DSQLMapMap exitMap() {
        if (currentDsqlMapElem.getElemType() != DSQLMapElemType.MAP) {
            throw new InternalDsqlMapElemBuilderException(Messages.getMessage("DsqlMapContext.invalidDsqlMapElemType",
                    currentDsqlMapElem.getElemType(), DSQLMapElemType.MAP));
        }
        return (DSQLMapMap) afterExit();
    }

    /**
     * Closes the current opened DSQL-MAP record field (or a DSQL-MAP choice alternative) and return it.
     *
     * @return the closed DSQL-MAP field
     */
    public DSQLMapElem exitField() {
        // No type check here: this pops whatever node is on top.
        return afterExit();
    }

    /**
     * Closes the current opened DSQL-MAP choice alternative and return it.
     *
     * @return the closed DSQL-MAP choice alternative
     */
    public DSQLMapElem exitAlternative() {
        return afterExit();
    }

    /**
     * Attaches the element as is, without copying, and exits it at once, so it counts as a leaf
     * and the current node goes back to its container. Null is ignored.
     */
    public void visitDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (dsqlMapElem == null) {
            return;
        }

        enterDsqlMapElem(dsqlMapElem);
        afterExit();
    }

    /**
     * Sets the provided DSQL-MAP element as root if there is none yet, otherwise attaches it to the current
     * container, then enters it.
     *
     * @param dsqlMapElem
     *            The DSQL-MAP element to enter
     */
    private void enterDsqlMapElem(DSQLMapElem dsqlMapElem) {
        if (rootDsqlMapElem == null) {
            rootDsqlMapElem = dsqlMapElem;
        } else {
            setDsqlMapElem(dsqlMapElem);
        }

        afterEntry(dsqlMapElem);
    }

    /**
     * Wraps up the post-entering process: pushes the entered node on the stack and makes it the current node.
     *
     * @param dsqlMapElem
     *            The node entered
     */
    private void afterEntry(DSQLMapElem dsqlMapElem) {
        // A null node is not pushed but still becomes current, so the next exit pops the enclosing
        // node.
        if (dsqlMapElem != null) {
            dsqlMapElemStack.push(dsqlMapElem);
        }
        currentDsqlMapElem = dsqlMapElem;
    }

    /**
     * Finalizes the enclosing container and resets the current node in context.
     *
     * @return the enclosing container exited, null if it does not exist
     */
    public DSQLMapElem afterExit() {
        // The root stays referenced after the last exit, so getRootDsqlMapElem keeps working until
        // reset. On an empty stack this returns null and clears the current node.
        DSQLMapElem mapElem = null;
        if (dsqlMapElemStack.isEmpty()) {
            currentDsqlMapElem = null;
        } else {
            mapElem = dsqlMapElemStack.pop();
        }

        if (!dsqlMapElemStack.isEmpty()) {
            currentDsqlMapElem = dsqlMapElemStack.peek();
        } else {
            currentDsqlMapElem = null;
        }

        return mapElem;
    }

    /**
     * Deep copies a DSQL-MAP element using the internal factory.
     *
     * @param mapElem
     *            The DSQL-MAP element to copy
     * @return the copy
     */
    private DSQLMapElem copy(DSQLMapElem mapElem) {
        return DsqlMapElemUtils.copy(mapElem, factory, copyListener);
    }

}
