/*
 * Final page for one connection direction; it previews the structures collected in the shared
 * configuration. createControl places a wrapping description above a bordered, scrolling preview
 * built from the configuration's structures for that direction. The wizard forwards page-change
 * events here. When this page becomes the selected one, the preview is rebuilt from the
 * configuration's current contents, so choices made on earlier pages appear, and the buttons are
 * updated.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.views.WrapperStructurePreview;

public class ThMapRecordStructCreationEndPage extends WizardPage implements IPageChangedListener {
  private IWizardImageHolder wizardImageHolder;

  private ConnectionType connectionType;

  private MapCreationSparkComponentConfiguration config;

  /**
   * Built in createControl; pageChanged dereferences it, so the control must exist before this
   * page is selected.
   */
  private WrapperStructurePreview preview;

  public ThMapRecordStructCreationEndPage(ConnectionType pConnectionType,
          MapCreationSparkComponentConfiguration pConfig, IWizardImageHolder pWizardImageHolder) {
    super("GeneratedStructuresPage");

    connectionType = pConnectionType;
    config = pConfig;
    wizardImageHolder = pWizardImageHolder;
    setTitle(NLS.bind(Messages.ThMapRecordStructCreationEndPage_wrapperView_title, connectionType.toTitleString()));

    setMessage(NLS.bind(Messages.ThMapRecordStructCreationEndPage_msg, connectionType), IMessageProvider.INFORMATION);
  }

  public void createControl(Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());

    // The holder is optional; without it the page simply has no image panel.
    if (wizardImageHolder != null) {
      wizardImageHolder.addCurrentPanel(composite);
    }

    Label label = new Label(composite, SWT.WRAP);
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
    layoutData.horizontalIndent = 10;
    label.setLayoutData(layoutData);
    label.setText(NLS.bind(Messages.ThMapRecordStructCreationEndPage_desc, connectionType));


    Composite compo = new Composite(composite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 20;
    layout.marginWidth = 30;
    compo.setLayout(layout);
    compo.setLayoutData(new GridData(GridData.FILL_BOTH));
    // The initial contents may predate choices made on earlier pages; pageChanged refreshes them
    // on each visit.
    preview = new WrapperStructurePreview(config.getConnectionStructures(connectionType));
    Control previewControl = preview.createControl(compo, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    previewControl.setLayoutData(new GridData(GridData.FILL_BOTH));

    setControl(composite);
  }

  public void setWizardImageHolder(IWizardImageHolder mapWizardHolder) {
    wizardImageHolder = mapWizardHolder;
  }

  public void pageChanged(PageChangedEvent evt) {
    final Object selectedPage = evt.getSelectedPage();
    // Events for other pages are ignored.
    if (selectedPage == this) {

      preview.refreshContents(config.getConnectionStructures(connectionType));
      setPageComplete(true);
      // Makes the container re-evaluate canFinish, which enables Finish when this is the last
      // page.
      getWizard().getContainer().updateButtons();
    }
  }

}
