package org.talend.transform.dsql.map.services.operations;

import java.util.List;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;

/**
 * Base for undoable DSQL map operations, built on the Eclipse AbstractOperation and added to the
 * given undo context at construction. It holds the services object and a single target map element
 * that subclasses read and may replace. That element is what the event queries report and what
 * focus moves to. Fragments are read from the services' fragment store in model form and written
 * back onto the element itself. An optional update policy answers the update kind, side, forcing
 * and delay questions, and defaults apply when none is set.
 */
public abstract class AbstractDsqlOperation extends AbstractOperation implements DsqlOperation {

    private DsqlMapServices dsqlMapServices;
    
    private DSQLMapElem mapElem;

    private DsqlOperationUpdatePolicy updatePolicy;

    public AbstractDsqlOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, String label, DSQLMapElem mapElem) {
        super(label);
        this.dsqlMapServices = dsqlMapServices;
        this.mapElem = mapElem;
        addContext(undoContext);
    }

    protected final DSQLMapElem getInternalMapElem() {
        return mapElem;
    }

    protected void setInternalMapElem(DSQLMapElem mapElem) {
        this.mapElem = mapElem;
    }
    
    @Override
    public DsqlMapServices getDsqlMapServices() {
        return dsqlMapServices;
    }

    @Override
    public DSQLMap getDsqlMap() {
        return dsqlMapServices.getDsqlMap();
    }

    @Override
    public boolean hasDSQLMapElem(OperationEventType eventType) {
        // The event type is ignored: the answer depends only on whether a target element is
        // present.
        if (mapElem != null) {
            return true;
        }
        return false;
    }

    @Override
    public DSQLMapElem getDSQLMapElem(OperationEventType eventType) {
        return mapElem;
    }

    @Override
    public boolean isMultiDsqlMapElem(OperationEventType eventType) {
        return false;
    }

    @Override
    public List<DSQLMapElem> getMapElements(OperationEventType eventType) {
        // Operations here target one element, so the list form returns null, consistent with
        // isMultiDsqlMapElem returning false.
        return null;
    }

    protected String getDsqlFragment() {
        return getDsqlFragment(mapElem);
    }

    protected String getDsqlFragment(DSQLMapElem mapElem) {
        return dsqlMapServices.getDsqlFragments().getFragment(mapElem, DsqlFragments.FragmentType.MODEL);
    }

    protected DSQLMapElemBase<?> getDSQLMapElemBase() {
        // The target element must be a DSQLMapElemBase. Any other implementation fails with
        // ClassCastException here and in setDsqlFragment.
        return (DSQLMapElemBase<?>)mapElem;
    }

    protected void setDsqlFragment(String fragment) {
        ((DSQLMapElemBase<?>)mapElem).setDsqlFragment(fragment);
    }

    public final void setUpdatePolicy(DsqlOperationUpdatePolicy updatePolicy) {
        this.updatePolicy = updatePolicy;
    }

    @Override
    public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
        // Without a policy, every event updates the map element on the OUTPUT side, with no
        // forcing and without skipping the delay.
        return (updatePolicy!= null) ? updatePolicy.getUpdateKind(eventType) : DsqlOperationUpdatePolicy.UpdateKind.UPDATE_MAP_ELEM;
    }

    @Override
    public DSQLMap.Side getUpdateSide(OperationEventType eventType) {
        return (updatePolicy!= null) ? updatePolicy.getUpdateSide(eventType) : DSQLMap.Side.OUTPUT;
    }

    @Override
    public boolean forceUpdate(OperationEventType eventType) {
        return (updatePolicy!= null) ? updatePolicy.forceUpdate(eventType) : false;
    }

    @Override
    public boolean withoutDelay(OperationEventType eventType) {
        return (updatePolicy!= null) ? updatePolicy.withoutDelay(eventType) : false;
    }

    /**
     * Whether the content is updated after the operation set a root map element: not for other
     * operations.
     */
    public boolean needUpdateAfterRootMapElementChanged() {
        // Defaults to false. Only operations that set a root element are meant to return true.
        return false;
    }

    @Override
    public boolean needRefresh(OperationEventType eventType) {
        return false;
    }
    
    @Override
    public DSQLMapElem getRefreshElement(OperationEventType eventType) {
        return null;
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Focus is requested only for undo and redo events, and it goes to the element returned by
        // getFocusElement.
        return eventType.isUndoneOrRedone();
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        return mapElem;
    }

    @Override
    public DocSelection getFocusSelection(OperationEventType eventType) {
        return null;
    }

}
