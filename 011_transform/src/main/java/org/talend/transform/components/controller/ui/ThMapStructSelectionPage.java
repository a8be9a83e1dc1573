/*
 * Presents a repository node picker, filtered to structures, for choosing the structure of one IN
 * or OUT side of a map, optionally tied to a named connection. The title depends on whether a
 * connection name was given. Each successful validation that selects a structure node writes it
 * into the configuration under the connection type and name. Each completeness check puts back the
 * instruction message while no error is set.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionType;

public class ThMapStructSelectionPage extends NodePage
{
   protected IWizardImageHolder wizardImageHolder;

   /**
    * Must not be null, because the constructor calls isEmpty on it; unlike the end page, a
    * whitespace-only name is not treated as empty here.
    */
   private String correspondingConnection;

   private MapCreationComponentConfiguration config;

   private ConnectionType type;

   public ThMapStructSelectionPage(Editor pEditor, String pConnectionName, ConnectionType pType,
      MapCreationComponentConfiguration pConfig, IStructuredSelection defaultSelection)
   {
      super(pEditor.getRuntime().getType(150), 64,
         defaultSelection);

      setFilterReposType("Structures", false); //$NON-NLS-1$

      correspondingConnection = pConnectionName;
      type = pType;
      config = pConfig;
      // An empty name selects the no-connection title, which takes only the type's title string;
      // otherwise the connection name fills the first placeholder and the type the second.
      if (correspondingConnection.isEmpty())
      {
         setTitle(NLS.bind(Messages.ThMapStructSelectionPage_noConnection_title, type.toTitleString()));
      }
      else
      {
         setTitle(NLS.bind(Messages.ThMapStructSelectionPage_selectStructPage_title, correspondingConnection,
            type.toTitleString()));
      }
   }

   private void setDescription()
   {
      setMessage(Messages.THMapWizard_instructSelectWizardPageTitle, IMessageProvider.INFORMATION);
   }

   @Override
   public void createControl(Composite parent)
   {
      initializeDialogUnits(parent);

      setResourceLabel(Messages.ThMapStructSelectionPage_select_lbl);

      super.createControl(parent);
   }

   @Override
   public boolean isPageComplete()
   {
      boolean result = super.isPageComplete();

      // The instruction message is reset only while no error message is set, so a validation error
      // is not replaced by it.
      String m = getErrorMessage();
      if (m == null)
      {
         setDescription();
      }

      return result;
   }

   public String getCorrespondingConnection()
   {
      return correspondingConnection;
   }

   @Override
   protected boolean validatePage()
   {
      boolean isValid = super.validatePage();
      if (isValid)
      {
         // Store the selected structure in the configuration
         BaseNode selectedNode = getSelectedNode();
         // Other node kinds pass validation without touching the configuration, so whatever
         // structure was stored earlier for this connection stays in place.
         if (selectedNode instanceof StructNode)
         {
            config.setConnectionStruct(type, correspondingConnection, (StructNode) selectedNode);
         }
      }
      return isValid;
   }
}
