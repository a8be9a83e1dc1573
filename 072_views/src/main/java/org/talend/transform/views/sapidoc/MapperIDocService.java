/*
 * Opens the SAP IDoc import wizard in a non-blocking dialog, preset with connection values taken
 * from the given properties. Six known jco.client keys are copied into the importer's connection
 * parameters and removed from the caller's Properties, so whatever is left is forwarded as
 * optional connection properties.
 */
package org.talend.transform.views.sapidoc;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.importing.ImportWizardSapIDocs;
import com.valtano.transform.rep.idocs.SapIDocsImporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.talend.core.service.IMapperIDocService;

public class MapperIDocService implements IMapperIDocService {

    @Override
    public void launchIDocImporter(Properties properties) {
        ImportWizardSapIDocs importWizard = new ImportWizardSapIDocs(true);
        Editor editor = Editor.getOrCreateEditor();

        importWizard.init(editor.getWorkbench(), new StructuredSelection(editor.getRuntime().getCurrentProject()));

        WizardDialog dialog = new WizardDialog(editor.getShell(), importWizard);
        // The cast requires the wizard's importer to be a SapIDocsImporter, otherwise a
        // ClassCastException is thrown.
        SapIDocsImporter importer = (SapIDocsImporter) importWizard.getImporter();

        importer.getConnectionParms().setSapHost(properties.getProperty("jco.client.ashost"));
        // Removing each key after reading it keeps it out of the option map built below; the
        // caller's Properties object is changed by this method.
        properties.remove("jco.client.ashost");
        importer.getConnectionParms().setSapClient(properties.getProperty("jco.client.client"));
        properties.remove("jco.client.client");
        importer.getConnectionParms().setSapLanguage(properties.getProperty("jco.client.lang"));
        properties.remove("jco.client.lang");
        importer.getConnectionParms().setSapSysnr(properties.getProperty("jco.client.sysnr"));
        properties.remove("jco.client.sysnr");
        importer.getConnectionParms().setSapUser(properties.getProperty("jco.client.user"));
        properties.remove("jco.client.user");
        importer.getConnectionParms().setSapPassword(properties.getProperty("jco.client.passwd"));
        properties.remove("jco.client.passwd");
        Iterator<Object> iterator = properties.keySet().iterator();
        Map<String, String> optionProperties = new HashMap<String, String>();
        // Each remaining key must be a String for the cast; values are read with get and converted
        // with String.valueOf, so non-String values are kept as their text form.
        while (iterator.hasNext()) {
            String otherProperty = (String) iterator.next();
            optionProperties.put(otherProperty, String.valueOf(properties.get(otherProperty)));
        }

        importer.getConnectionParms().setSapOptionConnectionProperties(optionProperties);

        dialog.create();
        // With blocking off, open returns right after showing the dialog instead of waiting for
        // the wizard to finish.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

}
