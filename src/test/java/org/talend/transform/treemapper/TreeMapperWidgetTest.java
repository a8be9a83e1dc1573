/*
 * Tests drive a TreeMapper widget on a real SWT shell over two small trees, order/lines/qty on the
 * left and row/quantity on the right, joined by one Mapping from qty to quantity. Each test wires
 * the mapper through its setters, then calls createControl and setInput, and the order of those
 * last two calls is varied. The shared configuration() and contentProvider() helpers feed both
 * JFace tree viewers from Node objects and report which nodes the single mapping touches. The
 * tests check the mapping line that is drawn, the search service's walk through its matches, and
 * that an input given before the controls exist is shown once they are created.
 */
package org.talend.transform.treemapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.treemapper.TreeMapper.Side;
import org.talend.transform.treemapper.renderer.DefaultMappingRenderer;
import org.talend.transform.treemapper.renderer.MappingItem;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;
import org.talend.transform.treemapper.renderer.RenderingData;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

class TreeMapperWidgetTest {

    /**
     * A minimal tree node whose constructor links it into its parent's child list, so building
     * nodes in order also builds the tree; a null parent makes a root.
     */
    static final class Node {
        final String name;
        final Node parent;
        final List<Node> children = new ArrayList<>();

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
            if (parent != null) {
                // Children keep their creation order, and getChildren in configuration() returns
                // them in that order.
                parent.children.add(this);
            }
        }
    }

    /**
     * The one link between the trees: getMappedElement answers with in for the left side and out
     * for the right side.
     */
    static final class Mapping {
        final Node in;
        final Node out;

        Mapping(Node in, Node out) {
            this.in = in;
            this.out = out;
        }
    }

    /**
     * JUnit makes a new instance for each test method, so these fields are rebuilt and nodes added
     * inside one test (sku, order_id, quantity_unit) never reach another test.
     */
    private final Node order = new Node("order", null);
    private final Node lines = new Node("lines", order);
    private final Node qty = new Node("qty", lines);
    private final Node row = new Node("row", null);
    private final Node quantity = new Node("quantity", row);
    private final Mapping mapping = new Mapping(qty, quantity);

    @Test
    void showsTwoTreesWithTheirMappingLineAndFindsAnElement() {
        // Extra siblings give each tree more than one leaf, so exactly one drawn line and exactly
        // one search hit are real checks.
        new Node("sku", lines);
        new Node("order_id", row);
        new TreeMapperActivator();
        Shell shell = UiTestSupport.shell();
        // Each render pass stores its own copy of the items, so a later change to the list passed
        // in cannot alter an earlier snapshot.
        List<List<MappingItem>> drawn = Collections.synchronizedList(new ArrayList<>());
        TreeMapper mapper = new TreeMapper();
        mapper.setMappingRenderer(new DefaultMappingRenderer() {
            @Override
            public void renderCoreOfMapping(List<MappingItem> items, RenderingData data) {
                drawn.add(new ArrayList<>(items));
                // Calling super keeps the line painted, so the override only observes the pass.
                super.renderCoreOfMapping(items, data);
            }
        });
        mapper.setSelectionService(new DefaultTreeMapperSelectionService());
        mapper.setSearchService(Side.RIGHT, new TreeMapperSearchService(mapper, Side.RIGHT));
        mapper.setToolbarConfig(new DefaultTreeMapperToolbarConfig());
        mapper.setConfiguration(configuration());
        mapper.setContentProvider(contentProvider());
        mapper.createControl(shell);
        mapper.setInput(mapping);
        shell.open();
        // Both trees are expanded so that qty, two levels down, and quantity, one level down, are
        // shown before the redraw.
        mapper.getTreeViewer(Side.LEFT).expandAll();
        mapper.getTreeViewer(Side.RIGHT).expandAll();
        mapper.redrawMapping();

        // Painting goes through the event loop, so the test spins until the latest pass holds
        // exactly one item; earlier passes may hold none.
        UiTestSupport.spinUntil(() -> !drawn.isEmpty() && drawn.get(drawn.size() - 1).size() == 1);
        MappingItem line = drawn.get(drawn.size() - 1).get(0);
        assertSame(qty, line.getMappedElement(Side.LEFT));
        assertSame(quantity, line.getMappedElement(Side.RIGHT));

        // In the right tree "quant" matches quantity only (order_id and row do not contain it), so
        // the viewer selects quantity and there is no further match.
        mapper.getSearchControl(Side.RIGHT).search("quant");
        IStructuredSelection selection = (IStructuredSelection) mapper.getTreeViewer(Side.RIGHT).getSelection();
        assertSame(quantity, selection.getFirstElement());
        assertFalse(mapper.getSearchService(Side.RIGHT).hasNext());
        shell.dispose();
    }

    @Test
    void searchWalksTheWholeTreeInOrderAndStepsBackAndForth() {
        // A second match under row, added after quantity, so the walk must meet quantity first and
        // this node second.
        Node second = new Node("quantity_unit", row);
        new TreeMapperActivator();
        Shell shell = UiTestSupport.shell();
        TreeMapper mapper = new TreeMapper();
        TreeMapperSearchService search = new TreeMapperSearchService(mapper, Side.RIGHT);
        mapper.setSearchService(Side.RIGHT, search);
        mapper.setSelectionService(new DefaultTreeMapperSelectionService());
        mapper.setConfiguration(configuration());
        mapper.setContentProvider(contentProvider());
        mapper.createControl(shell);
        mapper.setInput(mapping);

        // After a search the cursor stands before the first match: next gives quantity, then
        // quantity_unit, and previous goes back to quantity with nothing before it.
        assertTrue(search.search("quant"));
        assertSame(quantity, search.next());
        assertSame(second, search.next());
        assertFalse(search.hasNext());
        assertSame(quantity, search.previous());
        assertFalse(search.hasPrevious());
        // A search with no match returns false and leaves next() returning null.
        assertFalse(search.search("nothing"));
        assertEquals(null, search.next());
        shell.dispose();
    }

    @Test
    void inputSetBeforeTheControlsIsShownOnceTheyAreCreated() {
        new TreeMapperActivator();
        Shell shell = UiTestSupport.shell();
        TreeMapper mapper = new TreeMapper();
        mapper.setConfiguration(configuration());
        mapper.setContentProvider(contentProvider());
        // The input is set before the controls exist, so the mapper has to keep it and hand it to
        // the viewers when createControl builds them.
        mapper.setInput(mapping);
        mapper.createControl(shell);

        // getTreeInput wraps each side's root in a one-element array, so element 0 is order on the
        // left and row on the right.
        assertSame(order, ((Object[]) mapper.getTreeViewer(Side.LEFT).getInput())[0]);
        assertSame(row, ((Object[]) mapper.getTreeViewer(Side.RIGHT).getInput())[0]);
        shell.dispose();
    }

    /**
     * Both sides share one content provider and one label provider, so every element must be a
     * Node or the casts fail; the renderer config gives every mapping width 1 and a null color.
     */
    private TreeMapperConfiguration configuration() {
        ITreeContentProvider tree = new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the array built by getTreeInput, so its elements are the roots
                // themselves.
                return (Object[]) input;
            }

            @Override
            public Object[] getChildren(Object element) {
                return ((Node) element).children.toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((Node) element).parent;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((Node) element).children.isEmpty();
            }
        };
        LabelProvider labels = new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Node) element).name;
            }
        };
        return new TreeMapperConfiguration() {
            @Override
            public ITreeContentProvider getContentProvider(Side side) {
                return tree;
            }

            @Override
            public IBaseLabelProvider getLabelProvider(Side side) {
                return labels;
            }

            @Override
            public MappingRendererConfig getMappingRendererConfig() {
                return new MappingRendererConfig() {
                    @Override
                    public int getWidth(Object mappingSide) {
                        return 1;
                    }

                    @Override
                    public Color getColor(Object mappingSide) {
                        return null;
                    }
                };
            }

            @Override
            public void dispose() {
            }
        };
    }

    /**
     * Supplies one root per side and reports the single Mapping for its two end nodes only;
     * isMapped is derived from getMappingElements so the two answers always agree.
     */
    private TreeMapperContentProvider contentProvider() {
        return new TreeMapperContentProvider() {
            @Override
            public Object getTreeInput(Object input, Side side) {
                return new Object[] { side.isLeft() ? order : row };
            }

            @Override
            public List<Object> getMappingElements(Object element) {
                // The comparison is by identity, so only the exact qty and quantity instances are
                // mapped, not other nodes with equal names.
                return element == mapping.in || element == mapping.out ? Collections.singletonList(mapping)
                        : Collections.emptyList();
            }

            @Override
            public boolean isMapped(Object element) {
                return !getMappingElements(element).isEmpty();
            }

            @Override
            public Object getMappedElement(Object treeInput, Side side) {
                // Casts its argument to Mapping: for the mapping field it gives qty on the left
                // and quantity on the right, which the first test checks on the drawn line.
                return side.isLeft() ? ((Mapping) treeInput).in : ((Mapping) treeInput).out;
            }

            @Override
            public Object getVirtualMappingElement(Object element, Object mapping) {
                // No virtual mapping elements are offered for any element.
                return null;
            }

            @Override
            public void dispose() {
            }
        };
    }
}
