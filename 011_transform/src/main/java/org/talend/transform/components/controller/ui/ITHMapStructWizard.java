/*
 * Defines the wizard that GeneratedWizardPage casts its wizard to and reads: the side label,
 * whether a structure is generated or reused, and the resulting path or node.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.transform.editor.INewStructSelectWizard;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.wizard.IWizardPage;

public interface ITHMapStructWizard extends INewStructSelectWizard {

    String getSide();

    String getStructurePath();

    void setCanFinish(boolean b);

    StructNode getStructNode();

    boolean isGenerate();
    
    IWizardPage getGeneratedPage();

    IWizardPage getStructureSelectPage();

    StructNode getInputStructureNode();
    
    StructNode getOutputStructureNode();
    
}
