/*
 * Adapts a process graph node to the transform editor. Initialization, opening, and problem
 * reporting are passed to a lazily created ITDMExternalNode that is bound to this provider.
 * Connection renames are held in memory in a ConnectionsMap, and the same object serves as the
 * internal mapper model. Adding, removing, or changing the metadata of a connection recomputes a
 * connection-update flag. The map or structure path is resolved from the node's kind.
 */
package org.talend.transform.components.spark;

import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.StructNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.ui.swt.cursor.CursorHelper;
import org.talend.core.model.components.IODataComponent;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.AbstractExternalNode;
import org.talend.core.model.process.IComponentDocumentation;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IMapperModel;
import org.talend.core.model.process.INode;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.process.Problem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.joblet.ui.models.JobletGEFProcess;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.ConnectionsMap;
import org.talend.transform.components.ITransformComponent;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TDMExternalNodeProvider extends AbstractExternalNode implements ITransformComponent {

    public static final String TDM_DIR = "__tdm"; //$NON-NLS-1$

    /**
     * Set once by getCurrentTDMNode and then reused. Methods that read the field directly, such as
     * getStructureInputRepName, need getCurrentTDMNode to have run first; getMapPath and
     * getStructurePath make that call themselves.
     */
    private ITDMExternalNode currentTDMNode;

    /**
     * We have to explicitly indicate connection (e.g sub joblet main data flow) updates.
     */
    private boolean hasConnectionUpdates = false;

    // stores in memory the renames of the connections
    private ConnectionsMap connectionsMap = new ConnectionsMap();

    /**
     * No documentation is supplied for this node, so callers always get null.
     */
    @Override
    public IComponentDocumentation getComponentDocumentation(String componentName, String tempFolderPath) {
        return null;
    }

    /**
     * Delegates the initialization to the current TDM node instead of the parent class.
     */
    @Override
    public void initialize() {
        getCurrentTDMNode().initialize();
    }

    /**
     * The display argument is not used; the result is the node's own open code.
     */
    public int open(Display display) {
        return getCurrentTDMNode().open();
    }

    public int open(Composite parent) {
        return open(parent.getDisplay());
    }

    // open STRUCTURE or MAP
    public int openStructureOrMap(Composite parent) {
        int result = SWT.OK;
        // The work unit's run body is empty, so executing it only goes through the repository
        // factory's work-unit handling before the editor opens.
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Before open", this) {

            @Override
            protected void run() {
            }
        };
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(repositoryWorkUnit);
        // The wait cursor is cleared in the finally block, so the default cursor comes back even
        // if opening throws.
        Shell parentShell = parent.getDisplay().getActiveShell();
        CursorHelper.changeCursor(parentShell, SWT.CURSOR_WAIT);

        try {
            result = getCurrentTDMNode().open();
            // UPDATE_COMPONENTS is set only when open returns without throwing.
            originalNode.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
        } finally {
            parentShell.setCursor(null);
        }
        return result;
    }

    /**
     * The first call creates the node through the factory with this provider; later calls return
     * that same instance.
     */
    public ITDMExternalNode getCurrentTDMNode() {
        if (currentTDMNode == null) {
            // makes sure the editor API is initialized before creating the node
            EditorApi.getEditorApi();
            currentTDMNode = TDMExternalNodeFactory.create(this);
        }
        return currentTDMNode;
    }

    /**
     * Get the archive name from the given archive path.
     * 
     * @return the archive name.
     */
    public String getArchiveName(String archivePath) {
        // Only the last path segment is taken and the file is not accessed; for example
        // "/a/b/c.zip" gives "c.zip".
        return new File(archivePath).getName();
    }

    /**
     * Decide if a component of the process references another project.
     * 
     * @return true if it references to another project.
     */
    public boolean isFromReference() {
        // Scans each graphical node whose component has a process and compares that process's
        // resource project name with the current project's technical label, ignoring case. The
        // first mismatch returns true. Each such process must be an IProcess2 for the cast to
        // hold.
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        for (INode node : getProcess().getGraphicalNodes()) {
            IProcess comProcess = node.getComponent().getProcess();
            if (comProcess != null) {
                Item thMapProject = ((IProcess2) comProcess).getProperty().getItem();
                IProject comProject = ProjectManager.getInstance().getResourceProject(thMapProject);
                if (!comProject.getName().equalsIgnoreCase(currentProject.getTechnicalLabel())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Keeps the input connection rename in the transient connections map.
     */
    @Override
    public void renameInputConnection(String oldName, String newName) {
        // Renames only go into the in-memory map, tagged IN here and OUT in the output variant.
        connectionsMap.add(oldName, newName, ConnectionType.IN);
    }

    @Override
    public void renameOutputConnection(String oldName, String newName) {
        connectionsMap.add(oldName, newName, ConnectionType.OUT);
    }

    @Override
    public String escapeString(String str) {
        return escapeJava(str);
    }

    /**
     * The body is empty, so column renames change nothing on this node.
     */
    @Override
    protected void renameMetadataColumnName(final String tableName, final String oldColumnName, final String newColumnName) {
    }

    // Decouple the map apply change from update connector names
    @Override
    public void renameData(String oldName, String newName) {
        // When the names are equal, nothing is snapshotted and the parent rename is not called.
        if (oldName.equals(newName)) {
            // no change in connection names
            return;
        }

        // Takes the values of the unmodifiable parameters before the parent rename, which may
        // rewrite them; the loop after it puts each saved value back.
        List<IElementParameter> unmodifiableParameters = getCurrentTDMNode().getUnmodifiableParameters();
        Map<IElementParameter, Object> param2ValueMap = new HashMap<>();
        for (IElementParameter iElementParameter : unmodifiableParameters) {
            param2ValueMap.put(iElementParameter, iElementParameter.getValue());
        }

        super.renameData(oldName, newName);

        // restore the real value for the corresponding parameter
        for (IElementParameter iElementParameter : unmodifiableParameters) {
            iElementParameter.setValue(param2ValueMap.get(iElementParameter));
        }
    }

    @Override
    public List<Problem> getProblems() {
        return getCurrentTDMNode().getProblems();
    }

    @Override
    public IExternalData getTMapExternalData() {
        // No tMap external data exists; setExternalData ignores its argument.
        return null;
    }

    @Override
    public void setExternalData(IExternalData externalData) {
    }

    @Override
    public boolean hasConnectionUpdates() {
        return hasConnectionUpdates;
    }

    public void setHasConnectionUpdates(boolean pHasConnectionUpdates) {
        this.hasConnectionUpdates = pHasConnectionUpdates;
    }

    /**
     * Leaves the flag unchanged for a connection that is inactive, uses the REJECT connector, or
     * has a line style without category 2, and also while the node is unconfigured. Otherwise it
     * sets the flag to true, or to false while a joblet process is refactoring to a joblet.
     */
    private void setHasConnectionUpdates(final IConnection connection) {
        if (!connection.isActivate() || "REJECT".equals(connection.getConnectorName()) //$NON-NLS-1$
                || !getCurrentTDMNode().isConfigured() || !connection.getLineStyle().hasConnectionCategory(2)) {
            return;
        }
        boolean refactorToJoblet = false;
        final IProcess process = getExternalNode().getProcess();
        if (process instanceof JobletGEFProcess) {
            refactorToJoblet = ((JobletGEFProcess) process).isRefactoringToJoblet();
        }
        setHasConnectionUpdates(!refactorToJoblet);
    }

    @Override
    public void metadataInputChanged(IODataComponent dataComponent, String connectionToApply) {
        // The parent applies the metadata change first; the flag is then recomputed from the data
        // component's connection.
        super.metadataInputChanged(dataComponent, connectionToApply);
        setHasConnectionUpdates(dataComponent.getConnection());
    }

    @Override
    public void metadataOutputChanged(IODataComponent dataComponent, String connectionToApply) {
        super.metadataOutputChanged(dataComponent, connectionToApply);
        setHasConnectionUpdates(dataComponent.getConnection());
    }

    @Override
    public void addInput(IConnection connection) {
        // The flag is evaluated after the parent has registered the connection.
        super.addInput(connection);
        setHasConnectionUpdates(connection);

    }

    @Override
    public void removeInput(IConnection connection) {
        // delegates to removeOutput of the parent class on purpose
        super.removeOutput(connection);
        setHasConnectionUpdates(connection);
    }

    @Override
    public void addOutput(IConnection connection) {
        super.addOutput(connection);
        setHasConnectionUpdates(connection);
    }

    @Override
    public void removeOutput(IConnection connection) {
        // Metadata is updated before the parent's removeOutput runs, so the connection is still
        // attached to this node at that point.
        ComponentUtils.updateMetadataOnConnectionRemoved(this, connection);
        super.removeOutput(connection);
        setHasConnectionUpdates(connection);
    }

    /**
     * Returns null for STRUCTURE nodes or when there is no component map. Otherwise it returns the
     * absolute path with its quotes removed.
     */
    public String getMapPath() {
        if (getCurrentTDMNode().getComponentIdentifier().equals(TDMExternalNodeTypes.STRUCTURE))
            return null;

        String mapProjectPath = currentTDMNode.getMapOrStructureAbsolutePath();
        SparkComponentMap<?> componentMap = currentTDMNode.getComponentMap();

        if (componentMap == null) {
            return null;
        }
        return TalendTextUtils.removeQuotes(mapProjectPath);
    }

    /**
     * Returns null for MAP nodes or when no structure node loads from the path. The lookup uses
     * the path as stored, and the result has its quotes removed.
     */
    public String getStructurePath() {
        if (isMapBasedComponent()) {
            return null;
        }
        String structProjectPath = currentTDMNode.getMapOrStructureAbsolutePath();
        StructNode structureNode = TransformResourceUtil.getStructureNode(structProjectPath);
        if (structureNode == null) {
            return null;
        }
        return TalendTextUtils.removeQuotes(structProjectPath);
    }

    /**
     * Reads the field directly, so getCurrentTDMNode must have been called first.
     */
    public String getStructureInputRepName() {
        return currentTDMNode.getStructureInputRepName();
    }

    public String getStructureOutputRepName() {
        return currentTDMNode.getStructureOutputRepName();
    }

    private boolean isMapBasedComponent() {
        return getCurrentTDMNode().getComponentIdentifier().equals(TDMExternalNodeTypes.MAP);
    }

    /**
     * Always false; getMapVariablePaths likewise returns a new empty list and ignores the process.
     */
    public boolean isMapVariableDefined() {
        return false;
    }

    /**
     * 
     * Get the map variable paths from a job.
     * 
     * @param process the job.
     * @return the path list.
     */
    public List<String> getMapVariablePaths(IProcess process) {
        return new ArrayList<>();
    }

    /*
     * Escapes special characters as in a Java string literal.
     */
    private String escapeJava(String s) {
        if (s != null) {
            // Backslashes are doubled first, so the backslashes that later replacements add are
            // not doubled again. For example, a tab becomes the two characters \t, and C:\new
            // becomes C:\\new. Other characters pass through unchanged.
            return s.replace("\\", "\\\\")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\t", "\\t")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\b", "\\b")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\n", "\\n")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\r", "\\r")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\f", "\\f")//$NON-NLS-1$ //$NON-NLS-2$
                    .replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            return null;
        }
    }

    /**
     * Returns the live map, so any change the caller makes is seen by this node.
     */
    public ConnectionsMap getConnectionsMap() {
        return connectionsMap;
    }

    /**
     * Returns the transient connections map as the internal mapper model.
     */
    @Override
    public IMapperModel getInternalMapperModel() {
        // return the transient map instance itself
        return connectionsMap;
    }

    /**
     * Same as {@link #getInternalMapperModel()}: replaces the transient connections map when given one.
     */
    @Override
    public void setInternalMapperModel(IMapperModel mapperModel) {
        // A value that is not a ConnectionsMap, including null, is ignored, and the current map is
        // kept.
        if (mapperModel instanceof ConnectionsMap) {
            connectionsMap = (ConnectionsMap) mapperModel;
        }
    }
}
