/*
 * Shows the properties of one input context as a grid of labelled read-only fields. createControl
 * builds one AttributeView per property, each with a provider that pulls its value from the
 * context, and stores the views in a list. setInput, refresh and dispose each forward to every
 * view in that list. The editor must be set before a context is shown, because the holder and root
 * element values are resolved to absolute paths through it.
 */
package org.talend.transform.dsql.map.editor.view.debug.context;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.utils.AttributeValueProvider;
import org.talend.transform.dsql.map.editor.view.debug.utils.AttributeView;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;

/**
 * DSQL input map context viewer in the debug panel 
 *
 */
public class DsqlMapCtxtViewer {

	private DsqlMapEditorApi editor;
	
	private Composite composite;
	
	/**
	 * Filled in creation order by createAttributeView; the forwarding methods act on exactly these
	 * views.
	 */
	private List<AttributeView<InputDsqlMapContext>> attributeViews = new ArrayList<>();
	
	public DsqlMapCtxtViewer() {
		
	}

	
	
	public void setEditor(DsqlMapEditorApi editor) {
		this.editor = editor;
	}



	public void createControl(Composite parent) {
		
        composite = new Composite(parent, SWT.NONE);
		
		// Key, Holder, Input Root Elem and Scope span all three columns, so each gets its own row,
		// while Nature, Path and Alias share a single row at one column each.
		composite.setLayout(new GridLayout(3, false));

		// attribute key / context key
		createAttributeView(composite, "Key", 3,
				new AttributeValueProvider<InputDsqlMapContext>() {
			
			@Override
			public Object getAttributeValue(InputDsqlMapContext inputContext) {
				return inputContext.getKey();
			}
		});

		// attribute key / nature
		createAttributeView(composite, "Nature", 1,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
				// Root is tested first, so a root context reports Root even if a later check would
				// also match. The group-by branch casts, assuming every group-by context is an
				// InputGroupByContext.
				if (inputContext.isRoot()) {
					return "Root";
				} else if (inputContext.isFrom()) {
					return "From";
				} else if (inputContext.isUnnest()) {
					return "Unnest";
				} else if (inputContext.isJoin()) {
					return "Join";
				} else if (inputContext.isGroupBy()) {
					InputGroupByContext inputGroupByContext = (InputGroupByContext) inputContext;
					if (inputGroupByContext.hasGroupAs()) {
						return "Group By / Group As";
					} else {
						return "Group By";
					}
				}
        		// Shown when the context matches none of the natures above.
        		return "???";
        	}
		});

		// attribute key / source path
		createAttributeView(composite, "Path", 1,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
        		return inputContext.getSourceHPath();
        	}
		});

		// attribute key / alias 
		createAttributeView(composite, "Alias", 1,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
        		return inputContext.getAlias();
        	}
		});
	
		// attribute key / holder
		createAttributeView(composite, "Holder", 3,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
        		DSQLMapElem holder = inputContext.getContextHolder();
				// A missing holder shows as an empty field here, whereas the tree label shows
				// root.
				return holder != null ? editor.getDsqlMapElemPaths().getAbsolutePath(inputContext.getContextHolder()) : "";
        	}
		});

		// attribute key / context root elem
		createAttributeView(composite, "Input Root Elem", 3,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
        		DSQLMapElem rootElem = inputContext.getContextRootElem();
				return editor.getDsqlMapElemPaths().getAbsolutePath(rootElem);
        	}
		});
		
		// attribute key / context scope
		createAttributeView(composite, "Scope", 3,
				new AttributeValueProvider<InputDsqlMapContext>() {
        	
        	@Override
        	public Object getAttributeValue(InputDsqlMapContext inputContext) {
        		// A null scope is shown as an explicit marker instead of an empty field.
        		return inputContext.getScope() != null ? inputContext.getScope().toString() : "Undefined Scope!";
        	}
		});
		
	}

	public Control getControl() {
		return composite;
		
	}

	
	public void setFocus() {
		composite.setFocus();
	}

	
	
	protected void createAttributeView(Composite parent, String name, 
			int hSpan, AttributeValueProvider<InputDsqlMapContext> attrValueProvider) {
		createAttributeView(parent, name, hSpan, SWT.BORDER|SWT.READ_ONLY, attrValueProvider);
	}


	protected void createAttributeView(Composite parent, String name,
			int hSpan, int style, AttributeValueProvider<InputDsqlMapContext> attrValueProvider) {
		
		// Each view is created, given layout data spanning hSpan columns, and then registered, so
		// later setInput, refresh and dispose calls reach it.
		AttributeView<InputDsqlMapContext> attrView = new AttributeView<>(name, attrValueProvider);
        
        attrView.createControl(parent);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = hSpan;
        
		attrView.getControl().setLayoutData(layoutData);
	  
        attributeViews.add(attrView);
		
	}



	/**
	 * The context view passes null when the tree selection is not a single item; every view
	 * receives the same value.
	 */
	public void setInput(InputDsqlMapContext inputContext) {

		for (AttributeView<InputDsqlMapContext> attrView : attributeViews) {
			attrView.setInput(inputContext);
		}
		
	}



	public void refresh() {

		for (AttributeView<InputDsqlMapContext> attrView : attributeViews) {
			attrView.refresh();
		}
		
	}



	public void dispose() {
		
		for (AttributeView<InputDsqlMapContext> attrView : attributeViews) {
			attrView.dispose();
		}
		
	}


	

	
}
