/*
 * Exports the input and output configs of a structure for a given pair of representation names,
 * after optionally checking that both can be generated. The structure is looked up by path, the
 * export folder is "__tdm/<project>/Structures/" plus the path from
 * StructConverter.getRepToRepStructPath, and the files themselves are written to the temp
 * directory derived from the structure path.
 */
package org.talend.transform.components;

import com.valtano.transform.ioconfig.StructIOConfigProvider;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;

import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.views.utils.TransformResourceUtil;

public class StructIOConfigExporter extends IOConfigExporterBase {

    /**
     * This is true only when the structure resolves and configs can be generated for both named
     * representations.
     */
    public boolean canExportStructConfigurationFiles(String structPath, String inRepName, String outRepName) throws IOException {
        StructNode structNode = TransformResourceUtil.getStructureNode(structPath);
        if (structNode != null) {
            return canExportInOutConfigs(structNode, inRepName, outRepName);
        }
        return false;
    }

    protected boolean canExportInOutConfigs(StructNode structNode, String inRepName, String outRepName) throws IOException {
        if (StructIOConfigProvider.canGenerateIOConfig(structNode, inRepName) && StructIOConfigProvider.canGenerateIOConfig(structNode, outRepName)) {
            return true;
        }
        return false;
    }

    public void exportStructConfigurationFiles(ExportFileResource efr, String structPath, String inRepName, String outRepName, String projectName) throws IOException {
        StructNode structNode = TransformResourceUtil.getStructureNode(structPath);
        if (structNode != null) {
            String repToRepStructPath = StructConverter.getRepToRepStructPath(structPath, inRepName, outRepName);
            String configFilesPath = getConfigFilesPath(projectName, "Structures", repToRepStructPath); //$NON-NLS-1$
            exportInOutConfigs(structPath, configFilesPath, structNode, inRepName, outRepName, efr, projectName);
        }
    }

    /**
     * The output config comes from outRepName and the input config from inRepName, written as
     * "outprops.json" then "inprops.json". A null config is skipped by the base class.
     */
    protected void exportInOutConfigs(String structPath, String configFilesPath, StructNode structNode, String inRepName, String outRepName, ExportFileResource efr, String projectName) throws IOException {
        IOConfig outConfig = StructIOConfigProvider.getIOConfig(structNode, outRepName, Direction.OUTPUT);
        exportOutConfig(structPath, configFilesPath, outConfig, efr);

        IOConfig inConfig = StructIOConfigProvider.getIOConfig(structNode, inRepName, Direction.INPUT);
        exportInConfig(structPath, configFilesPath, inConfig, efr);
    }
}
