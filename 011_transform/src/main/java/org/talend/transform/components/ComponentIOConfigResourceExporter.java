/*
 * Collects resources into an ExportFileResource and then writes them for one process through
 * TDMResourceUtils. Callers add resources with addResource and must call setProcess before export.
 * Each export then empties the collected map, so the next batch starts from nothing.
 */
package org.talend.transform.components;

import com.valtano.transform.ioconfig.IOConfigResourceExporter;

import java.io.IOException;
import java.net.URL;

import org.talend.core.model.process.IProcess2;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.dsql.config.DSQLConfigResourceExporter;

public class ComponentIOConfigResourceExporter implements IOConfigResourceExporter, DSQLConfigResourceExporter {

    private ExportFileResource _efr;

    private IProcess2 _process;

    private boolean _clearResourcesTarget;

    private TDMResourceUtils _tdmResourceUtils;

    public ComponentIOConfigResourceExporter(ExportFileResource efr, TDMResourceUtils tdmResourceUtils) {
        super();
        _efr = efr;
        _tdmResourceUtils = tdmResourceUtils;
    }

    /**
     * The clear flag applies only to the next export, because export resets it to false
     * afterwards.
     */
    public void setProcess(IProcess2 process, boolean clearResourcesTarget) {
        _process = process;
        _clearResourcesTarget = clearResourcesTarget;
    }

    @Override
    public void addResource(String destinationConfigFilesPath, URL sourceLocationUrl) {
        _efr.addResource(destinationConfigFilesPath, sourceLocationUrl);
    }

    @Override
    public void export() throws IOException {
        // Without a process, export fails before createFiles runs and before the collected
        // resources are dropped.
        if (_process == null) {
            throw new IOException("A process must be specified to export the resources."); //$NON-NLS-1$
        }
        _tdmResourceUtils.createFiles(_efr, _clearResourcesTarget, _process);
        // Later exports from this instance pass false unless setProcess is called again to set the
        // flag.
        _clearResourcesTarget = false;
        // Dropping the collected resources keeps the next export from writing them a second time.
        _efr.removeAllMap();
    }

}
