/*
 * Supplies a property-sheet control for a Node: a labelled push button, placed with form-layout
 * attachments, whose click opens an editor or a configuration dialog for the node's external data.
 * The shared listenerSelection reads the parameter name stored on the clicked button. It sends
 * TDM_CONFIGURATION to createConfigureCommand and every other name to createCommand. Each of those
 * builds an ExternalNodeChangeCommand only when its dialog returns SWT.OK, and the result goes to
 * executeCommand. The controller casts this.elem to Node throughout, and estimateRowSize measures
 * a throwaway button of the same look so its height agrees with createControl.
 */
package org.talend.transform.components.spark.ctrlextensions;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.commands.Command;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertyConstants;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.ExternalUtilities;
import org.talend.designer.core.ui.editor.cmd.ExternalNodeChangeCommand;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNodeProvider;

public class TDMController extends AbstractElementPropertySectionController {
    
    /**
     * Parameter name that routes a click to the configure dialog instead of the structure-or-map
     * editor.
     */
    private final static String TDM_CONFIGURATION_PARAM = "TDM_CONFIGURATION";

    private static final String EXTERNAL = "EXTERNAL";

    public TDMController(IDynamicProperty dp) {
        super(dp);
    }

    /**
     * Returns null when no external node is ready: it shows an error naming the component's plugin
     * extension. It also returns null when the editor is not closed with SWT.OK, and then resets
     * the external node's data from the node so abandoned edits do not linger.
     */
    Command createCommand() {
        Node node = (Node) this.elem;
        TDMExternalNodeProvider externalNode = (TDMExternalNodeProvider) ExternalUtilities.getExternalNodeReadyToOpen(node);
        if (externalNode == null) {
            MessageBox mBox = new MessageBox(this.composite.getShell(), SWT.ICON_ERROR);
            mBox.setText(Messages.TDMController_errorTitle);
            mBox.setMessage(NLS.bind(Messages.TDMController_errorMsg, node.getComponent().getPluginExtension()));
            mBox.open();
        } else if (externalNode.openStructureOrMap(this.composite.getShell()) == SWT.OK) {
            return new ExternalNodeChangeCommand(node, externalNode, new boolean[0]); 
        } else {
            externalNode.setExternalData(node.getExternalData());
        }
        return null;
    }
    
    /**
     * Same flow as createCommand, except the dialog is configure() on the provider's current TDM
     * node rather than openStructureOrMap.
     */
    Command createConfigureCommand() {
        Node node = (Node) this.elem;
        TDMExternalNodeProvider externalNode = (TDMExternalNodeProvider) ExternalUtilities.getExternalNodeReadyToOpen(node);
        if (externalNode == null) {
            MessageBox mBox = new MessageBox(this.composite.getShell(), SWT.ICON_ERROR);
            mBox.setText(Messages.TDMController_errorTitle);
            mBox.setMessage(NLS.bind(Messages.TDMController_errorMsg, node.getComponent().getPluginExtension()));
            mBox.open();
        } else if (externalNode.getCurrentTDMNode().configure() == SWT.OK) {
            return new ExternalNodeChangeCommand(node, externalNode, new boolean[0]); 
        } else {
            externalNode.setExternalData(node.getExternalData());
        }
        return null;
    }

    /**
     * The label starts after lastControl, or else at a percentage of the row. For example,
     * numInRow 2 of nbInRow 3 gives (1*100)/3 = 33%. The button is 25 pixels wide and placed after
     * the label.
     */
    public Control createControl(Composite subComposite, final IElementParameter param, final int numInRow, final int nbInRow, final int top,
            Control lastControl) {
        
        Button btnEdit = getWidgetFactory().createButton(subComposite, "", SWT.PUSH);
        btnEdit.setImage(ImageProvider.getImage(CoreUIPlugin.getImageDescriptor("icons/dots_button.gif"))); //$NON-NLS-1$

        btnEdit.setData("NAME", EXTERNAL);
        btnEdit.setData("PARAMETER_NAME", param.getName());
        btnEdit.addSelectionListener(this.listenerSelection);
        if (this.elem instanceof Node) {
            btnEdit.setToolTipText(VARIABLE_TOOLTIP + param.getVariableName());
        }
        CLabel labelLabel = getWidgetFactory().createCLabel(subComposite, param.getDisplayName());

        FormData data = new FormData();
        if (lastControl != null) {
            data.left = new FormAttachment(lastControl, 0);
        } else {
            data.left = new FormAttachment(((numInRow - 1) * 100) / nbInRow, 0);
        }
        data.top = new FormAttachment(0, top);
        labelLabel.setLayoutData(data);
        if (numInRow != 1) {
            labelLabel.setAlignment(SWT.RIGHT);
        }
        data = new FormData();
        // The label column is at least 100 pixels wide. It grows to the measured text width plus
        // HSPACE when that is larger.
        int currentLabelWidth = 100;
        // The GC is disposed right after measuring because it holds a native graphics resource.
        GC gc = new GC(labelLabel);
        Point labelSize = gc.stringExtent(param.getDisplayName());
        gc.dispose();
        if (labelSize.x + ITabbedPropertyConstants.HSPACE > currentLabelWidth) {
            currentLabelWidth = labelSize.x + ITabbedPropertyConstants.HSPACE;
        }

        // The first control in a row offsets the button by the label width from lastControl or the
        // left edge. Later controls attach the button directly to the label's right edge.
        if (numInRow == 1) {
            if (lastControl != null) {
                data.left = new FormAttachment(lastControl, currentLabelWidth);
                data.right = new FormAttachment(lastControl, currentLabelWidth + 25);
            } else {
                data.left = new FormAttachment(0, currentLabelWidth);
                data.right = new FormAttachment(0, currentLabelWidth + 25);
            }

        } else {
            data.left = new FormAttachment(labelLabel, 0, SWT.RIGHT);
            data.right = new FormAttachment(labelLabel, 25, SWT.RIGHT);
        }        
        data.top = new FormAttachment(0, top);
        // Both widgets are packed so their real heights can be compared. If the label is shorter,
        // the button's height is capped to the label's, keeping the row aligned.
        labelLabel.pack();
        btnEdit.pack();
        int labelHeight = labelLabel.getSize().y;
        int btnHeight = btnEdit.getSize().y;
        if (labelHeight < btnHeight) {
            data.height = labelHeight;
        }
        btnEdit.setLayoutData(data);
        // Records the button in hashCurControls under the parameter name.
        hashCurControls.put(param.getName(), btnEdit);
        // handle row size for ctrls
        Point initialSize = btnEdit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Row height is the button's preferred height plus VSPACE, the same value estimateRowSize
        // returns.
        this.dynamicProperty.setCurRowSize(initialSize.y + ITabbedPropertyConstants.VSPACE);

        return btnEdit;
    }

    /**
     * Builds a button with the same image only to measure it, then disposes it so no widget is
     * left behind.
     */
    public int estimateRowSize(Composite subComposite, IElementParameter param) {
        Button btnEdit = getWidgetFactory().createButton(subComposite, "", SWT.PUSH);
        btnEdit.setImage(ImageProvider.getImage(CoreUIPlugin.getImageDescriptor("icons/dots_button.gif"))); //$NON-NLS-1$

        Point initialSize = btnEdit.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        btnEdit.dispose();
        return initialSize.y + ITabbedPropertyConstants.VSPACE;
    }

    /**
     * Property changes are ignored; this control has no value to update.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    SelectionListener listenerSelection = new SelectionListener() {

        public void widgetDefaultSelected(SelectionEvent e) {
        }

        // A source that is not a Button leaves parameterName null, which falls through to
        // createCommand.
        public void widgetSelected(SelectionEvent e) {
            Object obj = e.getSource();
            String parameterName = null;
            if (obj instanceof Button) {
                Button editBtn = (Button) obj;
                parameterName = (String) editBtn.getData("PARAMETER_NAME");
            }
            Command cmd = null;
            if (parameterName != null && parameterName.equals(TDM_CONFIGURATION_PARAM)) {
                cmd = createConfigureCommand();
            }else {
                cmd = createCommand();
            }
            executeCommand(cmd);
        }
    };
    
    /**
     * Ignores param and check and refreshes the whole node instead.
     */
    @Override
    public void refresh(final IElementParameter param, final boolean check) {
        ((Node) this.elem).checkAndRefreshNode();
    }
    

}
