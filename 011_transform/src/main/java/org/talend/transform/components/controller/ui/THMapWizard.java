/*
 * Walks the user through choosing or generating an input structure and then an output structure
 * for a map, in one wizard dialog. addPages registers three input pages followed by three output
 * pages, and all of them start from the same default-folder selection. The isInput flag is changed
 * by navigation (getNextPage(IWizard), the dialog's showPage, getPreviousPage), and it decides
 * which side's pages, labels, generate flag and selected structure the getters return. The
 * canFinish flag is set during navigation and combined with the current page's completeness. run
 * must create the dialog before canFinish is asked, and dispose releases the image holders made in
 * addPages.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.base.BaseNode;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.IPageValidator;
import com.valtano.gui.wizard.NodePage;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewCustomStructWizard;
import com.valtano.transform.editor.NewStructWizard;
import com.valtano.transform.importing.IPageNavigator;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.views.wizard.MapperWizardImageHolder;

public class THMapWizard extends PrevPageTrackingWizard implements ITHMapStructWizard, IPageNavigator {

	private Editor editor;

	private ImportWizard importWizard;

	private NewStructWizard manualWizard;

	private NewCustomStructWizard customWizard;

	private IFolder defaultStructureFolder;

	private GeneratedWizardPage inputGeneratedPage;

	private NodePage inputStructSelectPage;

	private THMapStructSelectWizardPage inputStructWizardPage;

	private boolean isInput = true;

	private THMapStructSelectWizardPage outputStructWizardPage;

	private NodePage outputStructSelectPage;

	private GeneratedWizardPage outputGeneratedPage;

	private StructNode inputStructureNode;

	private StructNode outputStructureNode;

	private boolean generateInput;

	private boolean generateOutput;

	private boolean canceled;

	private MapperWizardImageHolder outputMapWizardHolder;

	private MapperWizardImageHolder inputMapWizardHolder;

	private boolean canFinish;

	private MapperWizardImageHolder finishMapWizardHolder;

	private boolean isCMap;

	private ImportWizard outputImportWizard;

	/**
	 * Set by a field initializer before the constructor body runs; one validator instance is
	 * shared by the input and output structure select pages.
	 */
	private IPageValidator checkEmptyStructureValidator = getEmptyStructureValidator();

	/**
	 * tMap wizard constructor.
	 */
	public THMapWizard(IFolder structFolder, boolean isCMap) {
		super();
		editor = Editor.getEditor();
		defaultStructureFolder = structFolder;
		this.isCMap = isCMap;
		setWindowTitle(isCMap ? Messages.THMapWizard_cMapSelectStruct : Messages.THMapWizard_thMapSelectStruct);
	}

	/**
	 * Validator for empty structure. Structure must not be empty,
	 */
	private IPageValidator getEmptyStructureValidator() {
		// validate accepts only a StructNode whose main node root is non-null; a null selection
		// fails the instanceof test and is rejected like any other node type, and the page then
		// shows the structure error message.
		return new IPageValidator() {
			public boolean validate(BaseNode selectedNode) {
				if (selectedNode instanceof StructNode) {
					StructNode structNode = (StructNode) selectedNode;
					if (structNode.getMainNodeRoot() != null) {
						return true;
					}
					return false;
				}
				return false;
			}

			public String getErrorMessage() {
				return Messages.THMapWizard_structElement_err;
			}
		};
	}

	@Override
	public void addPages() {
		inputMapWizardHolder = new MapperWizardImageHolder();
		inputStructWizardPage = new THMapStructSelectWizardPage(editor,
				Messages.THMapWizard_instructSelectWizardPageName, isCMap);
		inputStructWizardPage.setWizardImageHolder(inputMapWizardHolder);
		addPage(inputStructWizardPage);
		// The selection is kept in the inherited _selection field and passed to both structure
		// select pages, so input and output browsing both start at the default structure folder.
		_selection = new StructuredSelection(defaultStructureFolder);
		inputStructSelectPage = new NodePage(editor.getRuntime().getType(150), 64,
				_selection);
		inputStructSelectPage.setWizardImageHolder(inputMapWizardHolder);
		inputStructSelectPage.setValidator(checkEmptyStructureValidator);
		inputStructSelectPage.setFilterReposType("Structures", false);
		inputStructSelectPage.setTitle(Messages.THMapWizard_instructSelectWizardPageTitle);
		inputStructSelectPage.setSelection(_selection);
		addPage(inputStructSelectPage);
		inputGeneratedPage = new GeneratedWizardPage(editor);
		inputGeneratedPage.setWizardImageHolder(inputMapWizardHolder);
		addPage(inputGeneratedPage);

		// Second part of TMap transform.
		outputMapWizardHolder = new MapperWizardImageHolder();
		// The output holder is moved to state 1 and the finish holder below to state 2, while the
		// input holder keeps its initial state, so the three groups of pages show different wizard
		// images.
		outputMapWizardHolder.setCurrentState(1);
		outputStructWizardPage = new THMapStructSelectWizardPage(editor,
				Messages.THMapWizard_outstructSelectWizardPageName, isCMap);
		outputStructWizardPage.setWizardImageHolder(outputMapWizardHolder);
		addPage(outputStructWizardPage);

		outputStructSelectPage = new NodePage(editor.getRuntime().getType(150),
				64, _selection);
		outputStructSelectPage.setValidator(checkEmptyStructureValidator);
		outputStructSelectPage.setWizardImageHolder(outputMapWizardHolder);
		outputStructSelectPage.setFilterReposType("Structures", false);
		outputStructSelectPage.setTitle(Messages.THMapWizard_outstructSelectWizardPageTitle);
		outputStructSelectPage.setSelection(_selection);
		addPage(outputStructSelectPage);
		// Unlike the input generated page, this one is built with the extra false argument.
		outputGeneratedPage = new GeneratedWizardPage(editor, false);
		// to distinguish the input and output wizard images and be able to apply to finish wizard the custom image
		finishMapWizardHolder = new MapperWizardImageHolder();
		finishMapWizardHolder.setCurrentState(2);
		outputGeneratedPage.setWizardImageHolder(finishMapWizardHolder);
		addPage(outputGeneratedPage);
	}

	@Override
	public IWizardPage getNextPage(IWizard previousWizard) {
		// When the wizard that just ended belongs to the node picked on the input struct page, the
		// input import wizard's selection becomes the input structure and the wizard switches to
		// the output side. Any other wizard ending enables finish and returns no page.
		if (previousWizard == inputStructWizardPage.getSelectedNode().getWizard()) {
			inputStructureNode = (StructNode) importWizard.getSelectedNode();
			isInput = false;
			return outputStructWizardPage;
		} else {
			setCanFinish(true);
			return null;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Takes the superclass's next page unchanged and only updates the finish flag from it.
		IWizardPage nextPage = super.getNextPage(page);
		// Finish is allowed when moving to or staying on the last output page. Any other move
		// resets it to false.
		setCanFinish(nextPage == outputGeneratedPage || page == outputGeneratedPage);
		return nextPage;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previousPage = super.getPreviousPage(page);
		// Stepping back onto any input page, or back past the first page (null), switches to the
		// input side so getSide, getStructNode and the page getters report input values again.
		if (previousPage == null || previousPage == inputGeneratedPage || previousPage == inputStructSelectPage
				|| previousPage == inputStructWizardPage) {
			isInput = true;
		}
		return previousPage;
	}

	private ScrollingWizardDialog dialog;

	public void run() {

		// Kept in a field because canFinish reads the dialog's current page.
		dialog = new ScrollingWizardDialog(editor.getShell(), this) {

			@Override
			protected Point getInitialSize() {

				Point origSize = super.getInitialSize();

				// Height is 80% of the active workbench window's height while the width stays as
				// computed; for example a 1000 px tall window gives an 800 px tall dialog.
				Point size = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize();

				double preferedHeight = (size.y) * (0.8);

				return new Point(origSize.x, (int) preferedHeight);
			}

			protected Point getInitialLocation(Point initialSize) {
				Composite parent = getShell().getParent();
				Monitor monitor = getShell().getDisplay().getPrimaryMonitor();
				if (parent != null) {
					monitor = parent.getMonitor();
				}
				Rectangle monitorBounds = monitor.getClientArea();
				Point centerPoint;
				if (parent != null) {
					centerPoint = Geometry.centerPoint(parent.getBounds());
				} else {
					centerPoint = Geometry.centerPoint(monitorBounds);
				}

				// Centers horizontally on the parent, or on the monitor when there is no parent,
				// and centers vertically with a clamp. With monitor y 0, height 900, dialog height
				// 800 and center y 600, the values are min(200, 100) = 100 and max(0, 100) = 100.
				// Because max is applied last, a dialog taller than the area is pinned to the
				// monitor top.
				return new Point(centerPoint.x - (initialSize.x / 2), Math.max(monitorBounds.y, Math.min(centerPoint.y
						- (initialSize.y * 1 / 2), monitorBounds.y + monitorBounds.height - initialSize.y)));
			}

			// Left empty so that showing a page does not run the superclass's size update and the
			// dialog keeps its initial size.
			protected void updateSizeForPage(IWizardPage page) {
			}

			@Override
			public void showPage(IWizardPage page) {
				// The flag is switched before super.showPage, so anything the page reads from this
				// wizard while being shown already sees the output side.
				if (page == outputStructWizardPage) {
					isInput = false;
				}
				super.showPage(page);
			}

			@Override
			public void updateTitleBar() {
				super.updateTitleBar();
				// Pins the title image label 10 px below the top and 20 px in from the right edge.
				FormData layoutData = new FormData();
				layoutData.top = new FormAttachment(0, 10);
				layoutData.right = new FormAttachment(100, -20);
				getTitleImageLabel().setLayoutData(layoutData);
			}
		};

		// Blocking open means run returns only after the dialog has closed.
		dialog.setBlockOnOpen(true);
		dialog.open();

	}

	/**
	 * Cleanup the image holder.
	 */
	@Override
	public void dispose() {
		// Each holder is null if addPages never ran, so each one is checked before it is disposed.
		if (inputMapWizardHolder != null) {
			inputMapWizardHolder.dispose();
		}
		if (outputMapWizardHolder != null) {
			outputMapWizardHolder.dispose();
		}
		if (finishMapWizardHolder != null) {
			finishMapWizardHolder.dispose();
		}
		super.dispose();
	}

	/**
	 * Called when finish is pressed. Stores the selected structure if no output structure is set yet.
	 */
	public boolean performFinish() {
		// getStructNode reads the select page of the side that is active at finish. An output node
		// already stored, for example by getOutputStructureNode, is kept.
		if (outputStructureNode == null)
			outputStructureNode = getStructNode();
		return true;
	}

	public ImportWizard getimportWizard() {
		return importWizard;
	}

	public void setimportWizard(ImportWizard importWizard) {
		this.importWizard = importWizard;
	}

	public NewStructWizard getmanualWizard() {
		return manualWizard;
	}

	public void setmanualWizard(NewStructWizard manualWizard) {
		this.manualWizard = manualWizard;
	}

	public NewCustomStructWizard getcustomWizard() {
		return customWizard;
	}

	public void setcustomWizard(NewCustomStructWizard sysStruct) {
		this.customWizard = sysStruct;
	}

	/**
	 * Title text follows the active side.
	 */
	public String getSide() {
		if (isInput)
			return Messages.THMapWizard_inputTitle;
		else
			return Messages.THMapWizard_outputTitle;
	}

	public String getStructurePath() {
		if (isInput)
			return Messages.THMapWizard_inputPathTitle;
		else
			return Messages.THMapWizard_outputPathTitle;
	}

	@Override
	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	public boolean canFinish() {
		// Relies on run having created the dialog. Finish is offered only when the flag is set and
		// the current page reports itself complete.
		IWizardPage currentPage = dialog.getCurrentPage();
		if (canFinish && currentPage.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}

	public StructNode getStructNode() {
		if (isInput) {
			return getInputStructureNode();
		} else {
			return getOutputStructureNode();
		}
	}

	public StructNode getInputStructureNode() {
		// The select page's selection takes priority and the input import wizard's selection is
		// the fallback. The result is also cached in inputStructureNode, overwriting any value
		// stored by getNextPage(IWizard).
		inputStructureNode = (StructNode) inputStructSelectPage.getSelectedNode();
		if (inputStructureNode == null && importWizard != null) {
			inputStructureNode = (StructNode) importWizard.getSelectedNode();
		}
		return inputStructureNode;
	}

	public StructNode getOutputStructureNode() {
		// Same lookup as the input side, but the fallback is the separate output import wizard.
		outputStructureNode = (StructNode) outputStructSelectPage.getSelectedNode();
		if (outputStructureNode == null && outputImportWizard != null) {
			outputStructureNode = (StructNode) outputImportWizard.getSelectedNode();
		}
		return outputStructureNode;
	}

	public boolean generateOutput() {
		// Reads the page's generate flag on every call and caches it, so the result reflects the
		// page at the time of the call.
		generateOutput = outputStructWizardPage.isGenerate();
		return generateOutput;
	}

	public boolean generateInput() {
		generateInput = inputStructWizardPage.isGenerate();
		return generateInput;
	}

	/**
	 * Delegates to whichever side's struct page is active.
	 */
	public boolean isGenerate() {
		if (isInput) {
			generateInput = inputStructWizardPage.isGenerate();
			return generateInput;
		} else {
			generateOutput = outputStructWizardPage.isGenerate();
			return generateOutput;
		}
	}

	public IWizardPage getGeneratedPage() {
		if (isInput)
			return inputGeneratedPage;
		else
			return outputGeneratedPage;

	}

	public IWizardPage getStructureSelectPage() {
		if (isInput)
			return inputStructSelectPage;
		else
			return outputStructSelectPage;
	}

	@Override
	public boolean performCancel() {
		// Once set, canceled is never reset. Returning true lets the dialog close.
		canceled = true;
		return true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Return the import input wizard.
	 */
	public ImportWizard getInputImportWizard() {
		// Shares the importWizard field with getimportWizard and setimportWizard, so either setter
		// replaces the input import wizard.
		return importWizard;
	}

	/**
	 * Set the import input wizard.
	 * 
	 * @param importWizard
	 */
	public void setInputImportWizard(ImportWizard importWizard) {
		this.importWizard = importWizard;
	}

	public ImportWizard getOutputImportWizard() {
		return outputImportWizard;
	}

	public void setOutputImportWizard(ImportWizard importWizard) {
		this.outputImportWizard = importWizard;
	}

	/**
	 * True if the input side is currently handled.
	 */
	public boolean isInput() {
		return isInput;
	}

	public boolean isStructureSelectionEnabled() {
		// Structure selection is always enabled for this wizard.
		return true;
	}

	public THMapStructSelectWizardPage getOutputStructWizardPage() {
		return outputStructWizardPage;
	}
}
