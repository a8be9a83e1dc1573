/*
 * Builds the right-click menu for the DSQL fragment editor from the fragment element the mapper
 * services currently report. fillPopupMenu(IMenuManager) reads that element and the viewer's
 * selection, then hands both to the three-argument overload. That overload adds the rename section
 * before the indentation section. The getters expose the shared services, script, variables,
 * fragments and map context to subclasses.
 */
package org.talend.transform.dsql.mapper.fragments;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Point;
import org.talend.transform.dsql.editor.common.menu.AbstractDsqlEditorPopupMenu;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.actions.IndentFragmentContentAction;
import org.talend.transform.dsql.mapper.actions.RenameGroupAsAliasAction;
import org.talend.transform.dsql.mapper.actions.RenameVariableAction;
import org.talend.transform.dsql.viewer.DsqlScript;

/**
 * Popup menu of a DSQL fragment editor.
 */
public class DsqlFragmentEditorPopupMenu extends AbstractDsqlEditorPopupMenu {
	
	/**
	 * Single source of the current element, the script and the actions' context; passed on to
	 * every action this menu creates.
	 */
	private DsqlMapperServices mapperServices;
	
	public DsqlFragmentEditorPopupMenu(DsqlMapperServices mapperServices) {
		super();
		this.mapperServices = mapperServices;
	}
	
	protected DsqlMapperServices getMapperServices() {
		return mapperServices;
	}

	protected DsqlScript getDsqlScript() {
		return mapperServices.getDsqlScript();
	}
	
	protected DsqlVariables getDsqlVariables() {
		return mapperServices.getDsqlVariables();
	}

	protected DsqlFragments getDsqlFragments() {
		return mapperServices.getDsqlFragments();
	}

	protected DsqlMapContext getDsqlMapContext() {
		return mapperServices.getDsqlMapContext();
	}	
	
	@Override
	protected void fillPopupMenu(IMenuManager menuManager) {
		// With no current fragment element nothing is added, so the menu stays empty rather than
		// offering actions without a target.
		DSQLMapElem mapElem = mapperServices.getCurrentFragmentMapElem();
		if (mapElem==null) {
			return;
		}
		// In JFace the selected range is a Point whose x is the start offset and y the length; it
		// locates the name under the caret or selection.
		Point selectedRange = getDocViewer().getViewer().getSelectedRange();
		fillPopupMenu(menuManager, mapElem, selectedRange);
	}
	

	/**
	 * Subclasses can override this to change the order or add sections; rename items always come
	 * before the indent item here.
	 */
	protected void fillPopupMenu(IMenuManager menuManager, DSQLMapElem mapElem, Point selectedRange) {
		// Rename section
		fillPopupMenuRenameSection(menuManager, mapElem, selectedRange);
		// Indentation section
		fillPopupMenuWithIndent(menuManager, mapElem, selectedRange);
	}	
	
	/**
	 * Each rename action is offered only when its lookup returns a non-null name for the
	 * selection, so a selection on plain text adds neither item, and both can appear together.
	 */
	protected void fillPopupMenuRenameSection(IMenuManager menuManager, DSQLMapElem mapElem, Point selectedRange) {
		// Rename variable action
		String variable = findVariable(mapElem, selectedRange);
		if (variable!=null) {
			menuManager.add(new RenameVariableAction(mapperServices, mapElem, variable));
		}
		// Rename group as alias action
		String groupAsAlias = getGroupAsAlias(mapElem,  selectedRange);
		if (groupAsAlias!=null) {
			menuManager.add(new RenameGroupAsAliasAction(mapperServices, mapElem, groupAsAlias));
		}	
	}
	
	/**
	 * Indentation is offered only when the element actually holds a DSQL fragment, whatever the
	 * selection.
	 */
	protected void fillPopupMenuWithIndent(IMenuManager menuManager, DSQLMapElem mapElem, Point selectedRange) {
		// Indent action
		if (mapElem.hasDsqlFragment()) {
			IndentFragmentContentAction indentFragment = new IndentFragmentContentAction(mapperServices, mapElem);
			menuManager.add(indentFragment);
		}
	}	
	
}
