/*
 * Edits a parameter that holds a comma-separated list of quoted map paths. When the button is
 * pressed, createButtonCommand splits and unquotes the current value to preselect entries in a
 * multi-map repository dialog. It then rebuilds the quoted list from the files the user chose. The
 * new value is applied only when the returned command executes, and that command also flags the
 * node for component updates and refreshes it.
 */
package org.talend.transform.components.controller;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.repository.ProjectManager;
import org.talend.transform.views.dialog.MultiMapRepositoryReviewDialog;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * This creates a custom UI for the Used Maps parameter. Typically, this represents the properties of
 * maps that are read by a transform tool.
 */
public class UsedMapsController extends MapperSectionController {

    /**
     * Used both to split the stored value and to join the selected paths, so reading and writing
     * share one format.
     */
    private static final String MAP_PATH_SEPARATOR = ",";

    /**
     * Constructor for the UsedMapsController.
     * 
     * @param dp
     */
    public UsedMapsController(IDynamicProperty dp) {
        super(dp);
    }

    /**
     * Handles the removal of the quotes fro the paths
     */
    private static String[] removeQuotes(String[] values) {
        // Null input gives null; otherwise a new array of the same length is filled with each
        // element unquoted, and the input array is left untouched.
        if (values != null) {
            String[] result = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = TalendTextUtils.removeQuotes(values[i]);
            }
            return result;
        }
        return null;
    }

    /**
     * Opens the map selection dialog and returns a command storing the selected map paths, or null if cancelled.
     */
    @Override
    protected Command createButtonCommand(SelectionEvent e) {
        String value = (String) this.curParameter.getValue();
        // A null value means nothing is preselected; for example, the stored value "a/m1","a/m2"
        // splits into two entries and unquotes to a/m1 and a/m2.
        String[] paramPaths = value == null ? new String[0] : removeQuotes(value.split(MAP_PATH_SEPARATOR));
        MultiMapRepositoryReviewDialog dialog = new MultiMapRepositoryReviewDialog(DisplayUtils.getDefaultShell(),
                TransformRepositoryNodeType.HIERARCHICAL_MAPPER, TransformRepositoryNodeType.MAP_TYPES, paramPaths);
        // Any result other than OK falls through to return null, so no command runs and the
        // parameter keeps its value.
        if (dialog.open() == Window.OK) {
            Collection<IFile> resources = dialog.getSelectedResources();
            Iterator<IFile> resourceIter = resources.iterator();
            StringBuffer multiplePaths = new StringBuffer();

            // An empty selection stores a pair of quotes rather than an empty string.
            if (resourceIter.hasNext()) {
                while (resourceIter.hasNext()) {
                    IFile resource = resourceIter.next();
                    Project currentProject = ProjectManager.getInstance().getCurrentProject();
                    IPath path = resource.getFullPath();
                    // The file extension is stripped from the OS-specific form of the full
                    // workspace path, which is then parsed again as a Path.
                    path = new Path(TransformResourceUtil.removeFileExtension(path.toOSString()));
                    // Outside a joblet context, a path whose first segment matches the current
                    // project's technical label (ignoring case) loses its first two segments and
                    // is made relative; for example, /PROJ/maps/folder/m1 becomes folder/m1. In a
                    // joblet context, and for other projects, the full path is kept.
                    if (!isJobletContext() && path.segment(0).equalsIgnoreCase(currentProject.getTechnicalLabel())) {
                        path = path.removeFirstSegments(2);
                        path = path.makeRelative();
                    }
                    // Each path is written in portable form and wrapped in quotes; the separator
                    // is added only while another entry follows, so it never trails the last one.
                    multiplePaths.append(TalendTextUtils.addQuotes(path.toPortableString()));
                    if (resourceIter.hasNext()) {
                        multiplePaths.append(MAP_PATH_SEPARATOR);
                    }
                }
            } else {
                multiplePaths.append("\"\"");
            }
            // The value is captured now, so the command applies exactly this selection whenever it
            // executes.
            final String updatedValue = multiplePaths.toString();
            return new Command() {

                @Override
                public void execute() {
                    // The parameter is updated first; only then is UPDATE_COMPONENTS set on the
                    // node and the node checked and refreshed.
                    UsedMapsController.this.curParameter.setValue(updatedValue);
                    ((Node) UsedMapsController.this.elem).setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(),
                            Boolean.TRUE);
                    ((Node) UsedMapsController.this.elem).checkAndRefreshNode();

                }
            };
        }
        // Reached only when the dialog was not confirmed with OK.
        return null;
    }

}
