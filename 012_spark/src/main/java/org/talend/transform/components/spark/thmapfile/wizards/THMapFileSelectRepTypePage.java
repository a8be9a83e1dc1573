/*
 * Lets the user pick a map, stores the choice in the configuration, and turns the configuration
 * into one validation result. Both the resource dialog and updateStructOrMap store the map from
 * the page's current selection. validateConfig checks the map node, its input and output elements
 * and the input representation, and later checks override earlier ones. canFlipToNextPage allows
 * Next only when a signature or multiple outputs remain to be configured.
 */
package org.talend.transform.components.spark.thmapfile.wizards;

import com.valtano.gui.ResourceSelectDialog;
import com.valtano.transform.map.MapNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.wizard.AbstractSelectRepTypePage;
import org.talend.transform.components.spark.common.view.wizard.ValidationInfo;
import org.talend.transform.components.spark.thmapfile.THMapFileConfiguration;
import org.talend.transform.components.spark.utils.SWTUtils;
import org.talend.transform.signature.SignatureType;

public class THMapFileSelectRepTypePage extends AbstractSelectRepTypePage<THMapFileConfiguration> {

    public THMapFileSelectRepTypePage(THMapFileConfiguration config) {
        super(config, Messages.SelectRepTypePage_map_title);
        setMessage(Messages.THMapFileDialog_description, INFORMATION);
    }

    @Override
    protected void createContent(Composite parent, final THMapFileConfiguration config) {
        Composite mapComposite = SWTUtils.inlineComposite(parent, 3);
        // row 1 (map)
        createStructOrMap(mapComposite, Messages.THMapFileDialog_map, config.getMap());
    }

    @Override
    protected void showResourceDialog(IProject currentIProject, final THMapFileConfiguration config) {
        // The value passed to updateConfig is not used; the map is read from the page's current
        // selection.
        ResourceSelectDialog.SetValue setValue = new StrucOrMapSetValue() {

            @Override
            protected void updateConfig(THMapFileConfiguration config, String value) {
                config.setMap(getSelectedStructOrMap());
            }

        };
        ResourceSelectDialog.showDialog(getShell(), Messages.SelectRepTypePage_selectMap, currentIProject, getSelectedFile(config),
                32, "Maps", //$NON-NLS-1$
                setValue, true, false, false);
    }

    @Override
    protected IFile getSelectedFile(THMapFileConfiguration config) {
        // Without a map node, the dialog gets null as its initially selected file.
        if (config.getMapNode() != null) {
            return config.getMapNode().getResource();
        } else {
            return null;
        }
    }

    @Override
    protected void postCreateControl() {
    }

    @Override
    public boolean canFlipToNextPage(THMapFileConfiguration config) {
        // Next is offered for a signature type other than NONE, or when multiple outputs are on.
        if (config.getSignatureType() == SignatureType.NONE && !config.isMultipleOutputs()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void updateStructOrMap(THMapFileConfiguration config) {
        config.setMap(getSelectedStructOrMap());
    }

    @Override
    protected void selectDefaultInputRep(THMapFileConfiguration config) {
    }

    @Override
    protected void updateOutputRep(THMapFileConfiguration config) {
    }

    @Override
    protected ValidationInfo validateConfig(THMapFileConfiguration config) {
        // The status stays ERROR, or TO_BE_DEFINED, unless no check below sets a message.
        ValidationInfo.Status status = ValidationInfo.Status.ERROR;
        String message = null;
        if (config.getMapNode() == null) {
            // a missing map is only an error once the page has been created; before that it is still to be defined
            if (isCreated()) {
                message = Messages.THConvertFileDialog_mapDoesNotExists;
            } else {
                message = Messages.THConvertFileDialog_mapDoesNotExists_first;
                status = ValidationInfo.Status.TO_BE_DEFINED;
            }
        } else {
            MapNode mapNode = config.getMapNode();
            // The input representation is checked only when the map has an input element.
            if (mapNode.getInputMapElem() == null) {
                message = Messages.THConvertFileDialog_mapInputDoesNotExists;
            } else {
                if (!FieldUtil.getInputReps().contains(config.getInputRepresentation())) {
                    message = Messages.SelectRepTypePage_invalidMapInputRep;
                }
            }
            // Later checks replace earlier messages, so precedence runs from last to first: a
            // deleted main object, then a missing map value, then a missing output element, then
            // the input problems. A map lacking both input and output elements reports the output
            // message.
            if (mapNode.getOutputMapElem() == null) {
                message = Messages.THConvertFileDialog_mapOutputDoesNotExists;
            }
        }

        // This can replace the first-time message without changing its TO_BE_DEFINED status. So a
        // page not yet created with no map keeps that status.
        if (config.getMap() == null || config.getMap().length() == 0) {
            message = Messages.THMapFileDialog_mapMissing;
        }
        if (config.isMainObjectDeleted()) {
            message = Messages.THMapInput_mapDeleted;
        }

        if (message == null) {
            status = ValidationInfo.Status.OK;
            message = Messages.THMapFileDialog_description;
        }
        return new ValidationInfo(message, status);
    }
}
