package org.talend.transform.dsql.editor.common.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * Base class for DSQL editor actions.
 * 
 * This action base class holds the DsqlMapServices given at construction.
 */
public abstract class DsqlEditorAction extends UpdatableAction {

	/**
	 * Fixed at construction. Subclasses read it through getDsqlMapServices.
	 */
	private DsqlMapServices dsqlMapServices;

	/**
	 * style takes an IAction style constant, such as AS_PUSH_BUTTON.
	 */
	protected DsqlEditorAction(String text, int style, final DsqlMapServices dsqlMapServices) {
		super(text, style);
		this.dsqlMapServices = dsqlMapServices;
	}

	/**
	 * Get the DsqlMapServices of this action
	 * 
	 * @return the DsqlMapServices of this action
	 */
	protected DsqlMapServices getDsqlMapServices() {
		return dsqlMapServices;
	}

}
