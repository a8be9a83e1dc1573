/*
 * Builds a wizard page telling the user which structure was generated or reused for one side of a
 * map. createControl builds a blank line, a description and a path label from the owning wizard,
 * which must implement ITHMapStructWizard. getNextPage rewrites those labels and the title on each
 * call, choosing "generated" or "reused" wording from wizard.isGenerate(). When a structure is
 * reused, isInput picks whether the input or the output structure node supplies the path. An
 * optional image holder, if set before the control is built, receives the page's panel.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.component.thmap.Messages;

public class GeneratedWizardPage extends WizardPage {

    protected Editor _editor;
    
    private Label _description = null;
    private Label _structPath = null;
    private IWizardImageHolder wizardImageHolder;
    private boolean isInput = true;
    
    public GeneratedWizardPage(Editor editor) {
        super("GeneratedWizard");
        _editor = editor;
        // The page counts as complete from the start, so it never blocks moving on.
        setPageComplete(true);
    }

    public GeneratedWizardPage(Editor editor, boolean isInput) {
        this(editor);
        this.isInput = isInput;
    }

    

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();

        composite.setLayout(gridLayout);
        // Requires the page to be added to a wizard of this type before createControl; otherwise
        // the cast throws.
        ITHMapStructWizard wizard = (ITHMapStructWizard)getWizard();
        
        if (wizardImageHolder != null)
            wizardImageHolder.addCurrentPanel(composite);

        Label blank1 = new Label(composite, SWT.NONE);
        blank1.setText("");
        _description = new Label(composite, SWT.NONE);
        // The side name is lower-cased inside the description but kept as is in the title.
        _description.setText(NLS.bind(Messages.GeneratedWizardPage_structGenDescription, wizard.getSide().toLowerCase()));

        _structPath = new Label(composite, SWT.NONE);
        _structPath.setText("  " + wizard.getStructurePath());
        
        setControl(composite);
        setTitle(NLS.bind(Messages.GeneratedWizardPage_structGeneratedTitle, wizard.getSide()));

    }

    @Override
    public IWizardPage getNextPage() {
        // Requires createControl to have run first, because the labels are only created there.
        ITHMapStructWizard wizard = (ITHMapStructWizard)getWizard();
        
        if (wizard.isGenerate()){
            _description.setText(NLS.bind(Messages.GeneratedWizardPage_structGenDescription, wizard.getSide().toLowerCase()));
            _structPath.setText("  " + wizard.getStructurePath());
            // pack resizes the label to fit the new path text.
            _structPath.pack();
            setTitle(NLS.bind(Messages.GeneratedWizardPage_structGeneratedTitle, wizard.getSide()));
        }else{
            _description.setText(NLS.bind(Messages.GeneratedWizardPage_structReuseDescription, wizard.getSide().toLowerCase()));
            _structPath.setText( (isInput? "  "+wizard.getInputStructureNode().getIdentifyingPathSansExt() : wizard.getOutputStructureNode().getIdentifyingPathSansExt()));
            _structPath.pack();
            setTitle(NLS.bind(Messages.GeneratedWizardPage_structReusedTitle, wizard.getSide()));
        }     
        return super.getNextPage();
    }

    public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
        wizardImageHolder = mapWizardHolder;
    }
}
