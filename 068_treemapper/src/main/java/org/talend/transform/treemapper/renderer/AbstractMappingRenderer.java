/*
 * Holds the selection state shared by mapping renderers. It keeps three lists for the selected
 * mappings and the tree elements they link on each side, plus three more for virtual mappings
 * reached from those elements. setSelection takes a structured selection of mapping elements and
 * resolves each one's left and right elements through the mapper's content provider. It then
 * rebuilds the virtual lists, calls the subclass refresh hook and notifies listeners. init must
 * run before setSelection, which uses the mapper directly.
 */
package org.talend.transform.treemapper.renderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapper.Side;

public abstract class AbstractMappingRenderer implements MappingRenderer {

    private List<Object> selectedLeftTreeElements = new ArrayList<>();

    private List<Object> selectedMappingElements = new ArrayList<>();

    private List<Object> selectedRightTreeElements = new ArrayList<>();

    /**
     * Virtual entries are derived from the real ones or appended from outside. They never reach
     * getSelection, and they are wiped whenever the real mapping selection changes.
     */
    private List<Object> selectedVirtualLeftTreeElements = new ArrayList<>();

    private List<Object> selectedVirtualMappingElements = new ArrayList<>();

    private List<Object> selectedVirtualRightTreeElements = new ArrayList<>();

    private ListenerList<ISelectionChangedListener> listeners;

    private TreeMapper treeMapper;

    public void init(TreeMapper treeMapper) {
        this.treeMapper = treeMapper;
    }

    protected TreeMapper getTreeMapper() {
        return treeMapper;
    }

    /**
     * A mapping counts as selected when it is in either the real or the virtual list.
     */
    protected boolean isMappingItemSelected(MappingItem mappingItem) {
        Object mappingElement = mappingItem.getMappingElement();
        if (selectedMappingElements.contains(mappingElement) || selectedVirtualMappingElements.contains(mappingElement)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isElementSelected(Object element, Side side) {
        return side.isLeft() ?
                selectedLeftTreeElements.contains(element) || selectedVirtualLeftTreeElements.contains(element)
                : selectedRightTreeElements.contains(element) || selectedVirtualRightTreeElements.contains(element);
    }

    @Override
    public ISelection getSelection() {
        return new StructuredSelection(selectedMappingElements);
    }

    @Override
    public void setSelection(ISelection selection) {
        if (!(selection instanceof IStructuredSelection)) {
            throw new IllegalArgumentException("Cannot handle non structured selection"); //$NON-NLS-1$
        }
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        // Each mapping element adds one entry per side, so the three new lists stay parallel, and
        // duplicates in the input are kept.
        List<Object> newSelectedLeftTreeElements = new ArrayList<>();
        List<Object> newSelectedMappingElements = new ArrayList<>();
        List<Object> newSelectedRightTreeElements = new ArrayList<>();

        Iterator<?> iter = structuredSelection.iterator();

        while (iter.hasNext()) {
            Object mappingElement = iter.next();
            newSelectedMappingElements.add(mappingElement);

            Object leftMappedElem = getMappedElement(mappingElement, Side.LEFT);
            newSelectedLeftTreeElements.add(leftMappedElem);

            Object rightMappedElem = getMappedElement(mappingElement, Side.RIGHT);
            newSelectedRightTreeElements.add(rightMappedElem);
        }

        // List equality depends on order, so the same elements in a new order still count as a
        // change. An identical selection does nothing, not even notify listeners.
        if (!newSelectedMappingElements.equals(selectedMappingElements)) {
            // Virtual state is cleared both here and in the mapper before refilling, because
            // updateVirtualSelection only appends.
            clearVirtualMappingInSelection();
            treeMapper.clearVirtualMappingItems();
            selectedMappingElements.clear();
            selectedMappingElements.addAll(newSelectedMappingElements);

            selectedLeftTreeElements.clear();
            selectedLeftTreeElements.addAll(newSelectedLeftTreeElements);
            // Virtual mappings found from left elements add their right-side elements to the
            // virtual right list. The next call does the reverse.
            updateVirtualSelection(newSelectedLeftTreeElements, Side.LEFT);

            selectedRightTreeElements.clear();
            selectedRightTreeElements.addAll(newSelectedRightTreeElements);
            updateVirtualSelection(newSelectedRightTreeElements, Side.RIGHT);

            refreshOnSelectionChanged();
            notifyListeners();
        }
    }

    /**
     * For each selected element on the given side, each of the mapper's virtual items there adds
     * its mapping element and its opposite-side element. For example, a left element with two
     * virtual items adds two virtual mappings and two right-side elements. Nothing is removed, so
     * callers clear first.
     */
    protected void updateVirtualSelection(List<Object> selectedMappedElements, Side side) {
        Side oppositeSide = side.getOppositeSide();
        List<Object> selectedVirtualMappedElements = oppositeSide == Side.LEFT ? selectedVirtualLeftTreeElements
                : selectedVirtualRightTreeElements;
        for (Object selectedMappedElem : selectedMappedElements) {
            if (treeMapper.hasVirtualMappingItems(selectedMappedElem, side)) {
                List<MappingItem> virtualMappingItems = treeMapper.getVirtualMappingItems(selectedMappedElem, side);
                for (MappingItem virtualMappingItem : virtualMappingItems) {
                    selectedVirtualMappingElements.add(virtualMappingItem.getMappingElement());
                    selectedVirtualMappedElements.add(virtualMappingItem.getMappedElement(oppositeSide));
                }
            }
        }
    }

    @Override
    public void clearVirtualMappingInSelection() {
        selectedVirtualLeftTreeElements.clear();
        selectedVirtualMappingElements.clear();
        selectedVirtualRightTreeElements.clear();
    }

    /**
     * Adds one virtual mapping and its elements on both sides, without refreshing or notifying
     * listeners.
     */
    @Override
    public void appendVirtualMappingInSelection(Object virtualMappingElement) {
        selectedVirtualMappingElements.add(virtualMappingElement);

        Object leftMappedElem = getMappedElement(virtualMappingElement, Side.LEFT);
        selectedVirtualLeftTreeElements.add(leftMappedElem);

        Object rightMappedElem = getMappedElement(virtualMappingElement, Side.RIGHT);
        selectedVirtualRightTreeElements.add(rightMappedElem);
    }

    protected Object getMappedElement(Object mappingElement, Side side) {
        return getTreeMapper().getContentProvider().getMappedElement(mappingElement, side);
    }

    protected abstract void refreshOnSelectionChanged();

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // The list is created on first add, and a listener already present is not added twice.
        if (listeners == null) {
            listeners = new ListenerList<>();
        }
        listeners.add(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the real mapping selection to each listener. It does nothing if none were ever added.
     */
    protected void notifyListeners() {
        if (listeners != null) {
            SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
            listeners.forEach(l -> l.selectionChanged(event));
        }
    }

}
