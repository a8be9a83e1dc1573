/*
 * Builds a row of a back button, a read-only drop-down of outputs and a forward button, and passes
 * each user action to the OutputView. The view owns the list of output nodes and which one is
 * shown; this class only mirrors it, so the view must call refresh after its outputs change and
 * select after it switches output itself. createControl must run before refresh or select have any
 * effect.
 */
package org.talend.transform.flattener.editor.multioutput;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.model.REMNode;

/**
 * Goes from one output of a multi-output flattening to another: previous, next, or one chosen in
 * the list of outputs ("2: /order/lines").
 */
public class OutputNavigator {

    private final OutputView view;

    private Combo combo;

    private Button previousButton;

    private Button nextButton;

    public OutputNavigator(OutputView view) {
        this.view = view;
    }

    public Control createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns hold the previous button, the combo and the next button in creation order;
        // zero margins keep the row flush in its parent.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        previousButton = new Button(composite, SWT.PUSH);
        previousButton.setImage(TransformFlattenerPlugin.getImage(TransformFlattenerImages.BACK_KEY));
        previousButton.setToolTipText(Messages.getMessage("editor.multioutput.navigator.previous")); //$NON-NLS-1$
        previousButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                view.showPreviousOutput();
            }
        });

        combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        combo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex gives -1 when nothing is selected; that index is not passed to
                // the view.
                if (combo.getSelectionIndex() >= 0) {
                    view.showOutput(combo.getSelectionIndex());
                }
            }
        });

        nextButton = new Button(composite, SWT.PUSH);
        nextButton.setImage(TransformFlattenerPlugin.getImage(TransformFlattenerImages.FORWARD_KEY));
        nextButton.setToolTipText(Messages.getMessage("editor.multioutput.navigator.next")); //$NON-NLS-1$
        nextButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                view.showNextOutput();
            }
        });
        // The first fill always selects the first output.
        refresh(true);
        return composite;
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * @param reset true to show the first output, false to keep the one shown
     */
    public void refresh(boolean reset) {
        if (combo == null || combo.isDisposed()) {
            return;
        }
        // The index is read before setItems, which replaces the items and loses the selection.
        int selected = combo.getSelectionIndex();
        List<REMNode> outputs = view.getOutputNodes();
        String[] items = new String[outputs.size()];
        for (int i = 0; i < items.length; i++) {
            // Labels are one-based: the third output with path /order/lines reads "3:
            // /order/lines".
            items[i] = (i + 1) + ": " + outputs.get(i).getOriginalPath(); //$NON-NLS-1$
        }
        combo.setItems(items);
        if (items.length > 0) {
            // The old index is kept only while in range: with 5 outputs and index 2 it stays 2,
            // but after shrinking to 2 outputs it falls back to 0.
            combo.select(reset || selected < 0 || selected >= items.length ? 0 : selected);
        }
        // Enablement follows the view's hasOutputs, not the item count.
        boolean enabled = view.hasOutputs();
        combo.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
    }

    public void select(int index) {
        // Out-of-range indexes and calls before createControl are ignored; programmatic select
        // fires no selection event, so the view is not asked to show the output again.
        if (combo != null && !combo.isDisposed() && index >= 0 && index < combo.getItemCount()) {
            combo.select(index);
        }
    }
}
