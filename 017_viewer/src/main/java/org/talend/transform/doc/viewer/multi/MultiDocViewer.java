package org.talend.transform.doc.viewer.multi;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.Messages;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;

/**
 * This viewer displays multiple DocViewers in a tabbed UI.
 * <p>
 * Client should setup content provider and label provider before calling
 * setInput() or refresh().
 * </p>
 */
public class MultiDocViewer implements ISelectionProvider {
	/*
	 * UI Components
	 */
	private CTabFolder tabFolder;

	/*
	 * Track DocViewers in this Viewer
	 */
	private Map<String, DocViewer> docViewers = new HashMap<String, DocViewer>();
	/**
	 * Both maps are keyed by the content provider's doc ID. A doc's viewer and tab item share one
	 * key.
	 */
	private Map<String, CTabItem> tabItems = new HashMap<String, CTabItem>();

	/*
	 * Model input
	 */
	private Object input;

	/*
	 * Providers and configurations
	 */
	private MultiDocViewerContentProvider contentProvider;
	private MultiDocViewerLabelProvider labelProvider;
	private MultiDocViewerConfiguration configuration;

	/*
	 * Listener lists
	 */
	private ListenerList<ISelectionChangedListener> selectionListeners;
	private ListenerList<DocViewerCloseListener> closeListeners;
	private ListenerList<MultiDocViewerListener> multidocViewerListners;

	public MultiDocViewer() {
	}

	protected boolean isControlCreated() {
		if (tabFolder != null)
			return true;
		else
			return false;
	}

	public Object getInput() {
		return input;
	}

	/**
	 * Both providers are required before tabs can be built. A missing one throws
	 * IllegalStateException.
	 */
	protected void checkProviders() {
		if (contentProvider == null) {
			throw new IllegalStateException(Messages.getMessage("MultiDocViewer.noContentProvider"));
		}
		if (labelProvider == null) {
			throw new IllegalStateException(Messages.getMessage("MultiDocViewer.noLabelProvider"));
		}
	}

	/**
	 * Inputs are compared by identity. A different input resets the tabs, and the same non-null
	 * input refreshes them. Null replacing null does nothing. createControl() must already have
	 * run, since resetting walks the tab folder.
	 */
	public void setInput(Object input) {
		if (this.input != input) {
			this.input = input;
			// reset content
			resetContent();
		} else if (input != null) {
			// same input again: refresh the viewer
			refresh();
		}
	}

	/**
	 * Implies a call to <code>resetContent()</code> if the content provider
	 * changes
	 */
	public void setContentProvider(MultiDocViewerContentProvider contentProvider) {
		// Reset happens only when the provider actually changed, an input exists and the tab
		// folder has been created.
		boolean needReset = false;
		if (this.contentProvider != contentProvider) {
			this.contentProvider = contentProvider;
			needReset = true;
		}

		if (needReset && input != null) {
			if (isControlCreated()) {
				// the tab folder only exists after createControl()
				resetContent();
			}
		}
	}

	public void setLabelProvider(MultiDocViewerLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void setConfiguration(MultiDocViewerConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Create the Control hierarchy
	 */
	public Control createControl(Composite parent, int style) {
		// setConfiguration() must precede this call, or no popup menu is installed.
		tabFolder = new CTabFolder(parent, style);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				notifyOnSelectionChanged();
			}
		});
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			public void close(CTabFolderEvent event) {
				onCloseDoc(event.item.getData());
			}
		});

		// Configure popup menu
		if (configuration != null && configuration.hasPopupMenu()) {
			configurePopupMenu(tabFolder);
		}

		return tabFolder;
	}

	/**
	 * Configure popup menu on tab folder. It listens on
	 * IMenuListener.menuAboutToShow and let configuration fill the menu.
	 * Subclasses can also override this method to configure their own menu.
	 */
	protected void configurePopupMenu(CTabFolder tabFolder) {
		MenuManager mgr = new MenuManager();
		// The menu is emptied before each showing, so fillPopupMenu() rebuilds it from scratch
		// every time instead of appending duplicates.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				configuration.fillPopupMenu(manager);
			}
		});

		Menu menu = mgr.createContextMenu(tabFolder);
		tabFolder.setMenu(menu);
	}

	/**
	 * Rebuild the tabbed UI from the input and repopulate the tab folder. All
	 * tabs will be removed first, so existing widgets will be disposed, and
	 * recreated.
	 */
	protected void resetContent() {
		// Providers are checked first, so a missing provider throws before any existing tab is
		// disposed.
		checkProviders();

		// clear old tab items
		removeAllTabItems();

		// re-populate tab folder
		if (input != null) {
			populateTabFolder();
		}
	}

	protected void populateTabFolder() {
		Object[] docs = contentProvider.getDocs(input);
		// Tab index i matches position i in the content provider's array. closeOthers() relies on
		// this.
		for (int i = 0; i < docs.length; ++i) {
			addTabItem(docs[i], i);
		}
	}

	/**
	 * Gets SWT style bits for CTabItem
	 */
	protected int getTabItemStyle(Object doc) {
		// create closable item
		return labelProvider.canClose(doc) ? SWT.CLOSE : SWT.NONE;
	}

	/**
	 * Add a tab item which is an instance of DocViewer
	 * 
	 * @param doc
	 *            the doc object in the input
	 */
	protected void addTabItem(Object doc, int index) {
		String docId = contentProvider.getDocId(doc);

		// create tab item
		CTabItem item = new CTabItem(tabFolder, this.getTabItemStyle(doc), index);

		// set label provider
		item.setText(labelProvider.getLabel(doc));
		item.setImage(labelProvider.getImage(doc));
		item.setToolTipText(labelProvider.getTooltipText(doc));
		item.setData(doc);

		DocContent docContent = contentProvider.getDocContent(doc);

		// create DocViewer
		DocViewer docViewer = createDocViewer(doc, tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		// Listeners see the new viewer before it is stored in the maps and before it has input.
		notifyMultiDocViewerListenerOnAddDoc(docViewer);

		// save references
		docViewers.put(docId, docViewer);
		// A doc ID already present is overwritten in both maps.
		tabItems.put(docId, item);

		// configure DocViewer
		docViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		docViewer.setInput(docContent);

		// configure key bindings
		if (configuration != null) {
			configuration.configureKeyBindings(docViewer);
		}

		// Attached last, so the tab shows a viewer that is fully configured and filled.
		item.setControl(docViewer.getControl());
	}

	/**
	 * Create a DocViewer
	 */
	protected DocViewer createDocViewer(Object doc, Composite parent, int style) {
		DocViewer docViewer = new DocViewer();

		DocStyleProvider styleProvider = labelProvider.getStyleProvider(doc);
		DocSourceViewerConfiguration sourceViewerConfiguration = createDocSourceViewerConfig(doc, styleProvider);
		docViewer.setConfiguration(sourceViewerConfiguration);

		VerticalRulerConfigurer verticalRulerConfigurer = labelProvider.getVerticalRulerConfigurer(doc);
		docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

		docViewer.setStyleProvider(styleProvider);
		// Tabs are read-only.
		docViewer.setEditable(false);

		// Configuration, ruler configurer and style provider must be set before the control is
		// created.
		docViewer.createControl(parent, style);
		// The text widget exists only after createControl(), so the background is applied here.
		docViewer.getViewer().getTextWidget().setBackground(styleProvider.getDefaultBackgroundColor());

		return docViewer;
	}

	/**
	 * Creates the source viewer configuration for each document tab.
	 * 
	 * Subclasses can use this method to configure their own customizations.
	 */
	protected DocSourceViewerConfiguration createDocSourceViewerConfig(Object doc, DocStyleProvider styleProvider) {
		return new DefaultDocSourceViewerConfiguration(styleProvider);
	}

	/**
	 * Re-populate the tab folder
	 * 
	 * @see #resetContent()
	 */
	public void refresh() {
		resetContent();
	}

	/**
	 * Refresh an individual tab item
	 */
	public void refresh(Object doc) {
		// Updates only an existing tab's label, image, tooltip, data and content. An unknown ID
		// returns silently.
		String docId = contentProvider.getDocId(doc);
		CTabItem tabItem = tabItems.get(docId);

		if (tabItem == null) {
			// no such item, e.g. the doc has been closed
			return;
		}

		// re-update tab item
		tabItem.setText(labelProvider.getLabel(doc));
		tabItem.setImage(labelProvider.getImage(doc));
		tabItem.setToolTipText(labelProvider.getTooltipText(doc));
		tabItem.setData(doc);

		DocContent docContent = contentProvider.getDocContent(doc);

		// re-update DocViewer
		DocViewer docViewer = docViewers.get(docId);
		docViewer.setInput(docContent);
	}

	protected void removeAllTabItems() {
		// Disposes the tab widgets and their viewer controls, then the DocViewers, and clears both
		// maps. No close listener is notified.
		CTabItem[] items = tabFolder.getItems();
		for (CTabItem item : items) {
			if (item.getControl() != null) {
				item.getControl().dispose();
			}
			item.dispose();
		}
		dispose();
	}

	protected void removeOtherTabItems(int index) {
		// Indexes come from a snapshot taken before any disposal, so disposing items does not
		// shift them.
		CTabItem[] items = tabFolder.getItems();
		for (int i = 0; i < items.length; ++i) {
			if (i == index) {
				continue;
			}
			items[i].dispose();
		}
	}

	public CTabFolder getTabFolder() {
		return tabFolder;
	}

	public Control getControl() {
		return tabFolder;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionListeners == null) {
			selectionListeners = new ListenerList<ISelectionChangedListener>();
		}
		selectionListeners.add(listener);
	}

	/**
	 * Notify selection listeners
	 * 
	 * @see SelectionChangedEvent
	 */
	protected void notifyOnSelectionChanged() {
		// With no listeners, returns before touching the tab folder.
		if (selectionListeners == null || selectionListeners.isEmpty()) {
			return;
		}
		int selectionIndex = tabFolder.getSelectionIndex();
		CTabItem item = tabFolder.getItem(selectionIndex);
		Object data = item.getData();

		// The selection holds the doc object stored in the tab's data.
		SelectionChangedEvent event = new SelectionChangedEvent(this, new StructuredSelection(data));

		for (Object listener : selectionListeners.getListeners()) {
			((ISelectionChangedListener) listener).selectionChanged(event);
		}
	}

	public ISelection getSelection() {
		// Gives an empty selection when no tab is selected.
		CTabItem selectedTabItem = tabFolder.getSelection();
		if (selectedTabItem != null) {
			return new StructuredSelection(selectedTabItem.getData());
		}
		return new StructuredSelection();
	}

	public IStructuredSelection getStructuredSelection() {
		return (IStructuredSelection) getSelection();
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionListeners != null) {
			selectionListeners.remove(listener);
		}
	}

	public void setSelection(ISelection selection) {
		// Only IStructuredSelection is accepted. Just the first element is used, and a doc with no
		// tab is ignored.
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		if (structuredSelection.isEmpty()) {
			return;
		}

		Object element = structuredSelection.getFirstElement();
		int itemIndex = getItemIndex(element);
		if (itemIndex >= 0) {
			tabFolder.setSelection(itemIndex);
		}
	}

	public int getSelectedDocIndex() {
		return tabFolder.getSelectionIndex();
	}

	/**
	 * Matches by identity, not equals(). Returns -1 when no tab holds the doc.
	 */
	protected int getItemIndex(Object doc) {
		CTabItem[] items = tabFolder.getItems();
		for (int i = 0; i < items.length; ++i) {
			Object data = items[i].getData();
			if (data == doc) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Close all docs
	 */
	public void closeAll() {
		// Fires onAllDocsClosed once. No per-doc onDocClosed is sent.
		removeAllTabItems();

		notifyOnAllDocsClosed();
	}

	/**
	 * Close other docs except the selected doc
	 */
	public void closeOthers() {
		int selectionIndex = tabFolder.getSelectionIndex();
		if (selectionIndex < 0) {
			// no selected doc
			return;
		}
		// Tabs are disposed first, then each other doc gets viewer cleanup and a close
		// notification. Docs are matched to tabs by index.
		removeOtherTabItems(selectionIndex);

		// Docs are re-read from the content provider, so its order must still match the tab order.
		Object[] docs = contentProvider.getDocs(input);
		for (int i = 0; i < docs.length; ++i) {
			if (i == selectionIndex) {
				// skip selected doc
				continue;
			}
			onCloseDoc(docs[i]);
		}
	}

	protected void onCloseDoc(Object doc) {
		String docId = contentProvider.getDocId(doc);

		// The viewer is disposed before removal listeners hear of it. The tab entry is dropped and
		// onDocClosed fires even when no viewer was stored.
		DocViewer docViewer = docViewers.get(docId);
		if (docViewer != null) {
			docViewer.dispose();
			docViewers.remove(docId);
			notifyMultiDocViewerListenerOnRemoveDoc(docViewer);
		}
		tabItems.remove(docId);

		// notify listeners
		notifyOnDocClosed(doc);
	}

	public void addDocViewerCloseListener(DocViewerCloseListener listener) {
		if (closeListeners == null)
			closeListeners = new ListenerList<DocViewerCloseListener>();
		closeListeners.add(listener);
	}

	protected void notifyOnDocClosed(Object doc) {
		if (closeListeners == null)
			return;

		// Listeners receive the current input together with the closed doc.
		for (Object listener : closeListeners) {
			((DocViewerCloseListener) listener).onDocClosed(input, doc);
		}
	}

	protected void notifyOnAllDocsClosed() {
		if (closeListeners == null)
			return;

		for (Object listener : closeListeners) {
			((DocViewerCloseListener) listener).onAllDocsClosed(input);
		}
	}

	public void removeDocViewerCloseListener(DocViewerCloseListener listener) {
		if (closeListeners != null) {
			closeListeners.remove(listener);
		}
	}

	/**
	 * Dispose all DocViewers
	 */
	public void dispose() {
		// Disposes the viewers and clears both maps. The tab folder and the listener lists are
		// left untouched.
		for (DocViewer viewer : docViewers.values()) {
			viewer.dispose();
		}
		docViewers.clear();
		tabItems.clear();
	}

	public void addListener(MultiDocViewerListener listener) {
		if (multidocViewerListners == null)
			multidocViewerListners = new ListenerList<MultiDocViewerListener>();
		multidocViewerListners.add(listener);
	}

	public void removeListener(MultiDocViewerListener listener) {
		if (multidocViewerListners != null) {
			multidocViewerListners.remove(listener);
		}
	}

	public void notifyMultiDocViewerListenerOnAddDoc(DocViewer docViewer) {
		if (multidocViewerListners == null) {
			return;
		}
		for (MultiDocViewerListener listener : multidocViewerListners) {
			listener.onDocViewerAdded(docViewer);
		}
	}

	protected void notifyMultiDocViewerListenerOnRemoveDoc(DocViewer docViewer) {
		if (multidocViewerListners == null) {
			return;
		}
		for (MultiDocViewerListener listener : multidocViewerListners) {
			listener.onDocViewerRemoved(docViewer);
		}
	}

	/**
	 * Listener for doc close events in MultiDocViewer
	 */
	public interface DocViewerCloseListener {
		/**
		 * Called when a doc is closed
		 * 
		 * @param input
		 *            the model input
		 * @param doc
		 *            the doc instance in the input
		 */
		void onDocClosed(Object input, Object doc);

		/**
		 * Called when all docs in the viewer are closed.
		 * 
		 * @param input
		 *            the model input
		 */
		void onAllDocsClosed(Object input);
	}

}
