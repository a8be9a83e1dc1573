package org.talend.transform.dsql.map.editor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * DsqlMapEditorContributor is the editor contributor for DsqlMap editor part.
 * It initializes the contributed {@link AbstractDsqlMapEditorContributor}
 * objects in their order.
 * 
 */
public class DsqlMapEditorContributor extends EditorActionBarContributor {

	/** list of dsql map editor contributors */
	private List<AbstractDsqlMapEditorContributor> extensionContributors;

	/**
	 * The constructor
	 */
	public DsqlMapEditorContributor() {
		// Collections.sort reorders the very list object returned by the manager, in ascending
		// getOrderId order. The sort is stable, so equal ids keep the manager's order.
		extensionContributors = DsqlMapEditorMainToolbarExtensionManager.getInstance().getDsqlMapContributors();
		// sort the contributed action
		Collections.sort(extensionContributors, new Comparator<AbstractDsqlMapEditorContributor>() {
			@Override
			public int compare(AbstractDsqlMapEditorContributor contributor1, AbstractDsqlMapEditorContributor contributor2) {
				return contributor1.getOrderId() - contributor2.getOrderId();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.
	 * IActionBars, org.eclipse.ui.IWorkbenchPage)
	 */
	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {

		// Contributors are initialized in sorted order, lowest order id first, and all before
		// super.init.
		for (AbstractDsqlMapEditorContributor contributor : extensionContributors) {
			contributor.init(bars, page);
		}

		super.init(bars, page);

	}
}
