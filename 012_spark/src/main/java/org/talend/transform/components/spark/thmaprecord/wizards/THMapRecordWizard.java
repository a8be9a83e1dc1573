/*
 * Builds and runs a modal wizard that fills one MapCreationSparkComponentConfiguration from a
 * component's input and output connections. run creates the configuration and opens the dialog,
 * then hands back the configuration only when the user presses OK. addPages first adds a map type
 * page if no preference is set, then pages for input connections, then pages for output
 * connections. All pages share the one configuration object and write their choices into it.
 * Finish is enabled only on a complete last page, and page-change events are forwarded to pages
 * that listen for them so they can refresh.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.struct.StructNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.controller.ui.ComponentPreferences;
import org.talend.transform.components.controller.ui.MapTypePreference;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.spark.common.view.utils.ConfigurationWizardDialog;
import org.talend.transform.components.spark.common.view.wizard.SparkMapTypeSelectionPage;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;
import org.talend.transform.components.spark.utils.StudioUtils;
import org.talend.transform.views.wizard.MapperWizardImageHolder;

public class THMapRecordWizard extends PrevPageTrackingWizard {

	/**
	 * Folder name looked up directly under the current project by getDefaultSelection.
	 */
	private static final String STRUCTURES_FOLDER_NAME = "Structures";

	/**
	 * Shared with every page, which store their choices in it; run returns this same instance.
	 */
	private MapCreationSparkComponentConfiguration config;

	/**
	 * Set only when the map type preference is NONE; it stays null otherwise, which performFinish
	 * checks.
	 */
	private SparkMapTypeSelectionPage mapTypePage;

	public THMapRecordWizard(MapCreationSparkComponentConfiguration pConfig) {
		super();
		setWindowTitle(NLS.bind(Messages.THMapRecordWizard_wizardTitle, THMapRecordComponent.COMPONENT_NAME));
		config = pConfig;
	}

	/**
	 * Blocks until the dialog closes, then returns the filled configuration on OK and null on
	 * cancel or close.
	 */
	public static MapCreationSparkComponentConfiguration run(List<? extends IConnection> inconnections, List<? extends IConnection> outconnections, ImageDescriptor imgDesc) {
		MapCreationSparkComponentConfiguration config = new MapCreationSparkComponentConfiguration(inconnections, outconnections);
		THMapRecordWizard wizard = new THMapRecordWizard(config);
		wizard.setDefaultPageImageDescriptor(imgDesc);
		WizardDialog dialog = new ConfigurationWizardDialog(wizard) {
			protected Point getInitialSize() {
				Point origSize = super.getInitialSize();
				// The dialog height is 80% of the active workbench shell height, for example 800
				// for a 1000-pixel shell, while the default width is kept.
				Point size = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize();
				double preferedHeight = size.y * 0.8;
				return new Point(origSize.x, (int) preferedHeight);
			}
		};
		dialog.setBlockOnOpen(true);
		int finished = dialog.open();
		if (finished == Window.OK) {
			return config;
		}
		return null;
	}

	@Override
	public void addPages() {
		// With no stored preference the user picks the map type on a first page; otherwise the
		// preference is applied directly.
		MapTypePreference mapTypePreference = ComponentPreferences.getComponentMapTypePreference();
		if (mapTypePreference.equals(MapTypePreference.NONE)) {
			MapperWizardImageHolder mapTypeWizardImageHolder = new MapperWizardImageHolder();
			mapTypeWizardImageHolder.setCurrentState(3);
			mapTypePage = new SparkMapTypeSelectionPage(config, mapTypeWizardImageHolder);
			addPage(mapTypePage);
		} else {
			// The preset map type goes straight into the configuration, and its enum name is
			// appended to the window title.
			config.setMapType(mapTypePreference.getComponentMapType());
			setWindowTitle(NLS.bind(Messages.THMapRecordWizard_wizardTitle, THMapRecordComponent.COMPONENT_NAME)
					+ mapTypePreference.name());
		}
		
		MapperWizardImageHolder inputWizardImageHolder = new MapperWizardImageHolder();
		inputWizardImageHolder.setCurrentState(0);
		
		// Pages are shown in the order added, so input pages come before output pages; each
		// direction shares one image holder across its pages.
		addConnectionPages(ConnectionType.IN, config.getInConnectionStructures(), true, true, false, inputWizardImageHolder);

		MapperWizardImageHolder outputWizardImageHolder = new MapperWizardImageHolder();
		outputWizardImageHolder.setCurrentState(1);
		
		addConnectionPages(ConnectionType.OUT, config.getOutConnectionStructures(), true, true, false, outputWizardImageHolder);
	}

	/**
	 * Adds nothing when the map is empty. With exactly one connection, that connection always gets
	 * a selection page with the wrapper option. With several, only single-column connections get a
	 * page, wrapping is forced, and an end page is appended. Example: two connections with one and
	 * three columns give one selection page plus the end page.
	 */
	private void addConnectionPages(ConnectionType type, Map<IConnection, StructNode> connectionStructures,
			boolean showGenerate, boolean showSelectExisting, boolean showImportStruct, IWizardImageHolder wizardImageHolder) {
		if (connectionStructures.isEmpty())
			return;
		Set<IConnection> connections = connectionStructures.keySet();
		// The wrapper-structure option is offered only when the direction has exactly one
		// connection.
		boolean showWrapperStructOpt = connections.size() == 1;
		boolean allMultiColConnections = true;
		for (IConnection connection : connections) {
			boolean isSingleColumn = connection.getMetadataTable().getListColumns().size() == 1;
			if (!isSingleColumn && !showWrapperStructOpt)
				continue;
			ThMapRecordWizardSelectionPage optionSelectionPage = new ThMapRecordWizardSelectionPage(
					type, config, connection, true, isSingleColumn,
					showWrapperStructOpt, getDefaultSelection());
			optionSelectionPage.setWizardImageHolder(wizardImageHolder);
			addPage(optionSelectionPage);
			allMultiColConnections=false;
		}

		// Reached for every direction with more than one connection, which forces wrapping and
		// shows the preview end page.
		if (allMultiColConnections || connections.size()>1) {
			config.setWrapSingleStructure(type, true);
			addPage(new ThMapRecordStructCreationEndPage(type, config, wizardImageHolder));
		}
	}

	/**
	 * 
	 * @return selection of the "Structures" folder of the current project, or
	 *         of the project itself
	 */
	public static IStructuredSelection getDefaultSelection() {
		IProject currentProject = StudioUtils.getCurrentProject();
		IFolder structFolder = currentProject.getFolder(new Path(STRUCTURES_FOLDER_NAME));
		// getFolder returns a handle even for a folder that is absent from the workspace, so
		// exists() decides whether to fall back to the project.
		if (structFolder != null && structFolder.exists()) {
			return new StructuredSelection(structFolder);
		}
		return new StructuredSelection(currentProject);
	}

	@Override
	public boolean performFinish() {
		// Only when the map type page was added is its choice passed to setMapTypePreference.
		if (mapTypePage != null) {
			mapTypePage.setMapTypePreference();
		}
		// Always succeeds, because the pages have already written their results into the shared
		// configuration.
		return true;
	}

	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

	/*
	 * Finish is only enabled on the last page once that page is complete.
	 */
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage.getNextPage() == null && currentPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	/*
	 * Forwards the page change to the selected page when it listens for page
	 * changes.
	 */
	@Override
	public void pageChanged(PageChangedEvent evt) {

		// The base wizard handles the event first; the selected page is told afterwards.
		super.pageChanged(evt);

		Object selectedPage = evt.getSelectedPage();
		// ThMapRecordStructCreationEndPage implements this interface and refreshes its preview
		// here.
		if (selectedPage instanceof IPageChangedListener) {
			((IPageChangedListener) selectedPage).pageChanged(evt);
		}
	}

}
