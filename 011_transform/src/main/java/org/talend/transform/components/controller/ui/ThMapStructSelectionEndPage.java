/*
 * Builds the closing wizard page that summarizes the structure chosen for one IN or OUT side of a
 * map. The constructor fixes the title and message from the selection type (generate or existing)
 * and the connection type. createControl lays out a blank spacer label and a description label.
 * Every isPageComplete call rebuilds the description from the configuration, so it reflects
 * choices made on earlier pages. An existing structure is looked up either in the configuration's
 * no-connection structures or in its per-connection structure map, depending on whether a
 * connection name is present.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionType;

public class ThMapStructSelectionEndPage extends WizardPage
{

   /**
    * Used both as the spacer label's text and as the fallback whenever no description or structure
    * name can be produced.
    */
   private static final String EMPTY_NAME = ""; //$NON-NLS-1$

   private IWizardImageHolder wizardImageHolder;

   private ConnectionType connectionType;

   private String connectionName;

   /**
    * Selects between the GENERATE and EXISTING texts; any other value makes the constructor throw.
    */
   private StructureSelectionType _structureSelectionType;

   private MapCreationComponentConfiguration _config;

   /**
    * Only assigned in createControl, so updateDescription needs the control to exist before it
    * runs.
    */
   private Label descriptionLabel;
   
   public ThMapStructSelectionEndPage(MapCreationComponentConfiguration config, ConnectionType pConnectionType,
      String pConnectionName, IWizardImageHolder pWizardImageHolder, StructureSelectionType structureSelectionType)
   {
      super("StructureSelectionEnd"); //$NON-NLS-1$

      _config = config;
      connectionType = pConnectionType;
      connectionName = pConnectionName;
      _structureSelectionType = structureSelectionType;

      wizardImageHolder = pWizardImageHolder;
      
      // Title and message are computed once here; an unsupported selection type throws
      // IllegalArgumentException before the page can be used.
      setTitle(getTitle(structureSelectionType, pConnectionType));
      setMessage(getMessage(structureSelectionType, pConnectionType), IMessageProvider.INFORMATION);

   }
   
   @Override
   public void createControl(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NONE);

      composite.setLayout(new GridLayout());

      // The image holder is optional; when one is set, it is given this panel.
      if (wizardImageHolder != null)
      {
         wizardImageHolder.addCurrentPanel(composite);
      }

      // An empty label that acts as a blank row above the description.
      new Label(composite, SWT.NONE).setText(EMPTY_NAME);

      descriptionLabel = new Label(composite, SWT.NONE);
      descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Fills the description immediately, so the page shows text before the first completeness
      // check.
      updateDescription();

      setControl(composite);
   }

   protected void updateDescription()
   {
      descriptionLabel.setText(getDescription(_config, _structureSelectionType, connectionType, connectionName));      
   }

   public void setWizardImageHolder(IWizardImageHolder mapWizardHolder)
   {
      wizardImageHolder = mapWizardHolder;
   }

   @Override
   public boolean isPageComplete()
   {
      // The description is refreshed here so it picks up structure choices stored in the
      // configuration since the page was built; the completion result itself is left entirely to
      // the superclass.
      updateDescription();
      return super.isPageComplete();
   }

   private String getTitle(StructureSelectionType type, ConnectionType connectionType)
   {
      String result = null;
      switch (type)
      {
         case GENERATE:
         {
            // The connection type fills the message placeholder through its string form.
            result = NLS.bind(Messages.ThMapStructSelectionEndPage_Generate_title, connectionType);
            break;
         }
         case EXISTING:
         {
            result = NLS.bind(Messages.ThMapStructSelectionEndPage_Existing_title, connectionType);
            break;
         }
         default:
         {
            throw new IllegalArgumentException(Messages.ThMapStructSelectionEndPage_UnsupportedStructureSelectionType);
         }
      }
      return result;
   }
   
   private String getMessage(StructureSelectionType type, ConnectionType connectionType)
   {
      String result = null;
      switch (type)
      {
      case GENERATE:
         {
            result = NLS.bind(Messages.ThMapStructSelectionEndPage_Generate_description, connectionType);         
            break;
         }
      case EXISTING:
         {
            result = NLS.bind(Messages.ThMapStructSelectionEndPage_Existing_description, connectionType);
            break;
         }
      default:
         {
            throw new IllegalArgumentException(Messages.ThMapStructSelectionEndPage_UnsupportedStructureSelectionType);
         }
      }
      return result;
   }
   
   /**
    * GENERATE needs only the connection name and type, while EXISTING also needs the chosen
    * structure's name, which has to be read from the configuration.
    */
   private String getDescription(MapCreationComponentConfiguration config, StructureSelectionType type,
      ConnectionType connectionType, String connectionName)
   {
      String result = null;
      switch (type)
      {
         case GENERATE:
         {
            result = NLS.bind(Messages.ThMapStructSelectionEndPage_Generate_description_text, connectionName, connectionType);         
            break;
         }
         case EXISTING:
         {
            // A null, empty or whitespace-only name such as "  " counts as no connection, so the
            // structure comes from the configuration's IN or OUT no-connection slot instead of its
            // connection map.
            if(isWithoutConnection(connectionName))
            {
               String selectedStructureName = getSelectedStructureName(config, connectionType);
               if(selectedStructureName != null)
               {
                  result = NLS.bind(Messages.ThMapStructSelectionEndPage_Existing_without_connection_description_text, selectedStructureName, connectionType);
               }
            }
            else
            {
               String selectedStructureName = getSelectedStructureName(config, connectionType, connectionName);
               if(selectedStructureName != null)
               {
                  // Three arguments are more than the two-argument bind overload takes, so they
                  // are passed as an array in placeholder order: structure name, connection name,
                  // type.
                  result = NLS.bind(Messages.ThMapStructSelectionEndPage_Existing_with_connection_description_text, new Object[]{selectedStructureName, connectionName, connectionType});
               }
            }
            break;
         }
         default:
         {
            throw new IllegalArgumentException(Messages.ThMapStructSelectionEndPage_UnsupportedStructureSelectionType);
         }
      }      
      // When no structure was found, result is still null; it becomes the empty string so the
      // label is blanked rather than given null.
      if(result == null)
      {
         result = EMPTY_NAME; 
      }
      return result;
   }

   private boolean isWithoutConnection(String connectionName)
   {
      if(connectionName==null || connectionName.trim().isEmpty())
      {
         return true;
      }
      else
      {
         return false;
      }      
   }   
   
   /**
    * Returns the name of the structure stored for use without a connection, or the empty string
    * when none is set or the type is neither IN nor OUT.
    */
   private String getSelectedStructureName(MapCreationComponentConfiguration config, ConnectionType connectionType)
   {
      StructNode structure = null;
      switch(connectionType)
      {
         case IN:
         {
            structure = config.getNoConnectionInStructure();
            break;
         }
         case OUT:
         {
            structure = config.getNoConnectionOutStructure();
            break;
         }     
         default:
         {
            
         }
      }
      return structure!=null?structure.getName():EMPTY_NAME;
   }
   
   /**
    * Resolves the connection by type and name, then looks up its structure in the configuration's
    * map for that type; returns null if either step finds nothing.
    */
   private String getSelectedStructureName(MapCreationComponentConfiguration config, ConnectionType connectionType, String connectionName)
   {
      IConnection connection = config.getConnection(connectionType, connectionName);
      if(connection!=null)
      {
         StructNode structure = config.getConnectionStructures(connectionType).get(connection);
         if(structure!=null)
         {
            return structure.getName();
         }
      }
      return null;
   }
   
}
