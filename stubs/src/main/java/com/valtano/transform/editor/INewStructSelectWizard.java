// Stand-in for the host's core editor: a wizard that selects or creates a structure
package com.valtano.transform.editor;

import org.eclipse.jface.wizard.IWizard;

public interface INewStructSelectWizard extends IWizard {
}
