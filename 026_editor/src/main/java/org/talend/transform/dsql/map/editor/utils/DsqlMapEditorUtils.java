package org.talend.transform.dsql.map.editor.utils;

import com.valtano.base.file.TransformFileHandlerExtensionManager;
import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.transform.editor.dsql.DsqlMapPopupMenu;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.dsql.DSQLMapModelStructElemFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.dependencies.DependenciesManager;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.mapper.actions.ExpandAllAction;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.doc.DsqlTokenType;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.testrun.context.TestRunContext;
import org.talend.transform.testrun.extension.TestRunExtension;
import org.talend.transform.testrun.extension.TestRunExtensionManager;
import org.talend.transform.treemapper.TreeMapper;

/**
 *
 * Utility class for the editor.
 *
 */
public class DsqlMapEditorUtils {



    /** UTF-8 File encoding */
    public static final String UTF_8 = "UTF-8";


    /** File extension for structure file. */
    public static final String STRUCTURE_FILE_EXTENSION = ".xml";


    /** Default representation. */
    public static final SchemaExternalConstants.Representation DEFAULT_REPRESENTATION = Representation.XML;



    /**
     * Retrieves the Representation object associated to the given DSQLMap side (default is XML).
     *
     * @param dsqlMap The DSQLMap object.
     * @param side The side of the map.
     * @return The corresponding representation object (XML if no representation is set).
     */
    public static Representation getRepresentation(DSQLMap dsqlMap, Side side) {
        return getRepresentation(dsqlMap, side, DEFAULT_REPRESENTATION);
    }

    /**
     * Retrieves the Representation object associated to the given DSQLMap side (default will be defaultRep).
     *
     * @param dsqlMap The DSQLMap object.
     * @param side The side of the map.
     * @param defaultRep The default representation to return if there is no Representation object set.
     * @return The corresponding representation, or defaultRep if there's no linked representation.
     */
    public static Representation getRepresentation(DSQLMap dsqlMap, Side side, Representation defaultRep) {
        DSQLMapElem mapElem = side == Side.INPUT ? dsqlMap.getInputMapElem() : dsqlMap.getOutputMapElem();
        // A missing side element or a missing representation both fall back to defaultRep.
        DSQLMapElemRepresentation dsqlMapElemRep = mapElem != null ? mapElem.getRepresentation() : null;
        return dsqlMapElemRep != null ? dsqlMapElemRep.getRep() : defaultRep;
    }


    /**
     * Removes a file extension if it is present.
     *
     * @param path Path eventually containing the file extension.
     * @return The interesting part of the given path.
     */
    public static final String removeStructureFileExtension(String path) {
        // Only a trailing ".xml" triggers removal, e.g. "a/b.xml" becomes "a/b". Any other path is
        // returned unchanged.
        return path.endsWith(STRUCTURE_FILE_EXTENSION) ? path.substring(0, path.length() - STRUCTURE_FILE_EXTENSION.length()) : path;
    }



    public static final String removeProjectName(String path, IProject project){
       int index = path.indexOf(":");
       // The index must be above 0, so a leading colon is never treated as a project prefix.
       // Example: with project "proj", "proj:/a/b" becomes "/a/b", while "other:/a/b" is returned
       // unchanged.
       if(index > 0){
          String prefix = path.substring(0, index);
          if(project.getName().equals(prefix)){
             return path.substring(index+1);
          }
       }
       return path;
    }

    /**
     * Opens the given DSQLMap.
     *
     * @param dsqlMapFile The DSQL Map file to open.
     */
    public static void openDsqlMap(IFile dsqlMapFile) {
        DsqlMapPopupMenu.openDsqlMap(dsqlMapFile);
    }


    /**
     * Retrieves the input sample files related to a given DSQLMap.
     *
     * @param dsqlMapFile The DSQLMap file.
     * @return A Map containing the sample files.
     */
    public static Map<String, IFile> getInputSampleFiles(IFile dsqlMapFile) {
        DependenciesManager dependenciesManager = DependenciesManager.getInstance();
        return dependenciesManager.getMapInputSampleFiles(dsqlMapFile);
    }



    /**
     * Saves The given dsql map.
     *
     * @param dsqlMap The dsql map to save
     * @param file The file in which the dsql map must be saved
     * @param inputSamples The input sample files
     */
    public static void saveMap(DSQLMap dsqlMap, IFile file, Map<String, IFile> inputSamples) {
       // The order matters. The map is written first, then the external handler is told, then
       // dependencies are rebuilt, and postSaved runs last, after the dependencies reflect the new
       // content.
       CommonDsqlMapUtils.save( dsqlMap, file);
       if( TransformFileHandlerExtensionManager.getInstance().isExternal(file) ) {
          TransformFileHandlerExtensionManager.getInstance().getExternalHandler(file).saved(file);
       }
       DependenciesManager dependenciesManager = DependenciesManager.getInstance();
       dependenciesManager.buildDsqlMapDependencies(file, dsqlMap, inputSamples);
       if( TransformFileHandlerExtensionManager.getInstance().isExternal(file) ) {
          TransformFileHandlerExtensionManager.getInstance().getExternalHandler(file).postSaved(file);
       }
    }


    /**
     * Retrieves the TreeMapper Side that a DSQL elem refers (being the input or the output side).
     *
     * @param dsqlMap A DSQLMap object.
     * @param mapElem A DSQL element from the dsqlMap object.
     * @return The TreeMapper Side that this DSQL element refers (being the input or the output side). Null is returned if
     *         the DsqlMapElem doesn't refer the dsqlMap object.
     */
    public static TreeMapper.Side getTreeMapperSide(DSQLMap dsqlMap, DSQLMapElem mapElem) {
        DSQLMapElem rootElem = DSQLMapModelUtils.getRoot(mapElem);
        // Roots are compared by identity. An element whose root belongs to neither side yields
        // null.
        if (dsqlMap.getInputMapElem() == rootElem) {
            return TreeMapper.Side.LEFT;
        } else if (dsqlMap.getOutputMapElem() == rootElem) {
            return TreeMapper.Side.RIGHT;
        } else {
            return null;
        }
    }


    /**
     * Retrieves the next mapper element of the given mapper elem. To do this we use a depth-first traversal.
     *
     * @param mapElem Current mapper element on which we want the next one.
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The next mapper element or null.
     */
    public static DSQLMapElem getNextMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        // 1) first child if any
        if (contentProvider.hasChildren(mapElem)) {
            // This is a pre-order step: a node's first child comes right after the node. The cast
            // assumes the provider only returns map elements as children.
            Object[] children = contentProvider.getDsqlChildren(mapElem);
            if (children.length > 0) {
                return (DSQLMapElem) children[0];
            }
        }
        // 2) next sibling
        Object parent = contentProvider.getParent(mapElem);
        // A top-level element without a parent has no next element once its children are
        // exhausted.
        if (parent != null) {
            return getNextSibling(mapElem, parent, contentProvider);
        }
        // 3) there is no more next element
        return null;
    }


    /**
     * Retrieves the next sibling (in the depth-first traversal sense) of the given DsqlMapElem.
     *
     * @param mapElem Current mapper element on which we want the next one.
     * @param parent Parent of the mapElem object
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The next sibling or null if none can be found.
     */
    private static DSQLMapElem getNextSibling(DSQLMapElem mapElem, Object parent, IDsqlTreeContentProvider contentProvider) {
        // 1) search if there is a direct sibling
        DSQLMapElem directNextSibling = getDirectNextSibling(mapElem, parent, contentProvider);
        if (directNextSibling != null) {
            return directNextSibling;
        }

        // 2) next sibling of the parent
        Object grandParent = contentProvider.getParent(parent);
        // This climbs the ancestors until one has a following sibling, so recursion depth is
        // bounded by tree depth. The parent is cast because it has a parent of its own.
        if (grandParent != null) {
            return getNextSibling((DSQLMapElem) parent, grandParent, contentProvider);
        }

        // 3) otherwise no more next sibling
        return null;
    }


    /**
     * Retrieves the direct next sibling of the given DsqlMapElem. Returns null if no sibling can be found.
     *
     * <p>
     * In other words, verifies that there are direct siblings, and returns the one following mapElem if there is any.
     * Otherwise the method returns null.
     * </p>
     *
     * @param mapElem DsqlMapElem from which we want the direct sibling.
     * @param parent Parent of the mapElem object.
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The direct sibling or null if it doesn't exist.
     */
    private static DSQLMapElem getDirectNextSibling(DSQLMapElem mapElem, Object parent, IDsqlTreeContentProvider contentProvider) {
        if (contentProvider.hasChildren(parent)) {
            Object[] children = contentProvider.getDsqlChildren(parent);
            if (children.length > 0) {
                int i = 0;
                // The search compares by identity, so an equal but distinct object is not found.
                while (i < children.length && children[i] != mapElem) {
                    i++;
                }
                // This holds only when mapElem was found and is not the last child. If it is
                // absent, i equals the length and null is returned.
                if (i < children.length - 1) {
                    return (DSQLMapElem) children[i + 1];
                }
                return null;
            }
        }
        return null;
    }


    /**
     * Retrieves the next direct sibling of the given DsqlMapElem. Returns null if no sibling can be found.
     *
     * <p>
     * In other words, verifies that there are direct siblings, and returns the one following mapElem if there is any.
     * Otherwise the method returns null.
     * </p>
     *
     * @param mapElem DsqlMapElem from which we want the direct sibling.
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The direct sibling or null if it doesn't exist.
     */
    public static DSQLMapElem getDirectNextSibling(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        return getDirectNextSibling(mapElem, contentProvider.getParent(mapElem), contentProvider);
    }


    /**
     * Retrieves the previous mapper element of the given mapper element. To do this we use a reverse depth-first
     * traversal algorithm.
     *
     * @param mapElem Mapper element for which we want the previous one.
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The previous mapper element if any or null.
     */
    public static DSQLMapElem getPreviousMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        // 1) search for the previous sibling => then we get the last deepest child if any or the sibling
        Object parent = contentProvider.getParent(mapElem);
        // A top-level element has no parent and therefore no previous element.
        if (parent != null) {
            return getPreviousSibling(mapElem, parent, contentProvider);
        }
        return null;
    }


    /**
     * Retrieves the previous sibling of the given mapper element (reverse depth-first traversal).
     *
     * @param mapElem Mapper element on which we want the sibling
     * @param parent Parent of the mapper element
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The previous sibling of the mapper element or null.
     */
    private static DSQLMapElem getPreviousSibling(DSQLMapElem mapElem, Object parent, IDsqlTreeContentProvider contentProvider) {
        DSQLMapElem directPreviousSibling = getDirectPreviousSibling(mapElem, parent, contentProvider);
        // 1) if there's a direct sibling, then get the last deepest child if there's any children
        if (directPreviousSibling != null) {
            if (contentProvider.hasChildren(directPreviousSibling)) {
                // In reverse pre-order, the element before a node is the deepest last descendant
                // of its previous sibling.
                return getLastDeepestChild(directPreviousSibling, contentProvider);
            } else {
                return directPreviousSibling;
            }
        }
        // 2) otherwise previous sibling is the parent
        return parent instanceof DSQLMapElem ? (DSQLMapElem) parent : null;
    }



    /**
     * Retrieves the direct previous sibling of the given DsqlMapElem. Returns null if no previous sibling can be found.
     *
     * <p>
     * In other words, verifies that there are direct previous siblings, and returns the one preceding mapElem if there
     * is any. Otherwise the method returns null.
     * </p>
     *
     * @param mapElem DsqlMapElem from which we want the direct sibling.
     * @param parent Parent of the mapElem object
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The direct sibling or null if it doesn't exist.
     */
    private static DSQLMapElem getDirectPreviousSibling(DSQLMapElem mapElem, Object parent, IDsqlTreeContentProvider contentProvider) {
        if (contentProvider.hasChildren(parent)) {
            Object[] children = contentProvider.getDsqlChildren(parent);
            if (children.length > 0) {
                int i = 0;
                while (i < children.length && children[i] != mapElem) {
                    i++;
                }
                // i > 0 excludes the first child, which has no previous sibling.
                if (i > 0 && i < children.length) {
                    return (DSQLMapElem) children[i - 1];
                }
                return null;
            }
        }
        return null;
    }



    /**
     * Retrieves the direct previous sibling of the given DsqlMapElem. Returns null if no previous sibling can be found.
     *
     * <p>
     * In other words, verifies that there are direct previous siblings, and returns the one preceding mapElem if there
     * is any. Otherwise the method returns null.
     * </p>
     *
     * @param mapElem DsqlMapElem from which we want the previous direct sibling.
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The previous direct sibling or null if it doesn't exist.
     */
    public static DSQLMapElem getDirectPreviousSibling(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        return getDirectPreviousSibling(mapElem, contentProvider.getParent(mapElem), contentProvider);
    }

    /**
     * Retrieves the last deepest child of the given mapper element.
     *
     * @param mapElem Mapper element for which we want the last deepest child (direct or indirect).
     * @param contentProvider A DsqlTreeContentProvider allowing to process the treeviewer.
     * @return The last deepest direct or indirect child of the given mapper element.
     */
    private static DSQLMapElem getLastDeepestChild(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        Object[] children = contentProvider.getDsqlChildren(mapElem);
        DSQLMapElem lastDeepestChild = null;
        // If the last child is not a map element, null is returned even though children exist.
        // Callers may then get null.
        if (children.length > 0) {
            Object lastChild = children[children.length - 1];
            // Only a last child that is a mapper element is taken into account
            if (lastChild instanceof DSQLMapElem) {
                lastDeepestChild = (DSQLMapElem) lastChild;
                // Then if this child has children=> get the last deepest child
                if (contentProvider.hasChildren(lastChild)) {
                    lastDeepestChild = getLastDeepestChild(lastDeepestChild, contentProvider);
                }
            }
        } else {
            // An element with no children is its own last deepest child.
            lastDeepestChild = mapElem;
        }
        return lastDeepestChild;
    }



    /**
     * Retrieves the first map element displayed by the given viewer handling the given content provider.
     *
     * @param input Input of the viewer handling the content provider.
     * @param contentProvider The content provider of the viewer.
     * @return The first mapper element or null.
     */
    public static DSQLMapElem getFirstMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
        Object[] elements = contentProvider.getElements(input);
        // Only the first top-level element is considered, and only when it is a map element.
        if (elements != null && elements.length > 0 && (elements[0] instanceof DSQLMapElem)) {
            return (DSQLMapElem) elements[0];
        }
        return null;
    }


    /**
     * Retrieves the last map element displayed by the given viewer handling the given content provider.
     *
     * @param input Input of the viewer handling the content provider.
     * @param contentProvider The content provider of the viewer.
     * @return The last mapper element or null.
     */
    public static DSQLMapElem getLastMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
        Object[] elements = contentProvider.getElements(input);
        if (elements != null && elements.length > 0 && (elements[elements.length - 1] instanceof DSQLMapElem)) {
            DSQLMapElem lastMapElem = (DSQLMapElem) elements[elements.length - 1];
            // The last displayed element in pre-order is the deepest last descendant of the last
            // top-level element.
            if (contentProvider.hasChildren(lastMapElem)) {
                return getLastDeepestChild(lastMapElem, contentProvider);
            } else {
                return lastMapElem;
            }
        }
        return null;
    }

    /**
     * Retrieves the root of the map elements from the given dsql map.
     *
     * @param dsqlMap The involved dsql map.
     * @param side The side in which we must look for the root element.
     * @return The root mapper element.
     */
    public static DSQLMapElem getDsqlMapElemRoot(DSQLMap dsqlMap, TreeMapper.Side side) {
        return DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, getDsqlMapSide(side));
    }



    /**
     * Retrieves the structure path of the given dsql map side.
     *
     * @param dsqlMap The dsql map
     * @param side The side whose structure file we want.
     * @return The path of the structure file.
     */
    public static String getStructurePath(DSQLMap dsqlMap, Side side) {
        switch (side) {
        case INPUT:
            return dsqlMap.getInputStructurePath();
        case OUTPUT:
            return dsqlMap.getOutputStructurePath();
        // Any side other than INPUT or OUTPUT has no structure path.
        default:
            return null;
        }
    }

    /**
     * Expands the treeviewer associated with the given side up to its first leaf level (at most 2).
     *
     * @param editor Dsql map editor
     * @param dsqlMap The dsql map
     * @param side The side of map.
     */
    public static void expandTreeViewer(DsqlMapEditorApi editor, DSQLMap dsqlMap, Side side) {
        expandTreeViewer(editor, dsqlMap, getTreeMapperSide(side));
    }

    /**
     * Expands the treeviewer associated with the given side up to its first leaf level (at most 2).
     *
     * @param editor Dsql map editor
     * @param dsqlMap The dsql map
     * @param side The side of map.
     */
    public static void expandTreeViewer(DsqlMapEditorApi editor, DSQLMap dsqlMap, TreeMapper.Side side) {
        TreeViewer viewer = editor.getTreeMapper().getTreeViewer(side);
        Side dsqlMapSide = getDsqlMapSide(side);
        DSQLMapElem root = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, dsqlMapSide);
        if (root != null) {
            // getFirstLeafLevel counts the root as level 1. Example: root → child → leaf gives 3,
            // which is capped to 2. A root without children gives 1.
            int level = Math.min(2, getFirstLeafLevel(viewer, root));
            ExpandAllAction expandAllAction = new ExpandAllAction(editor, side, root);
            expandAllAction.expandToLevel(viewer, root, level);
        }
    }


    /**
     * Refreshes the treeviewer for the given element while the auto expand flag of its
     * {@link IDsqlTreeContentProvider} is temporarily set to false.
     *
     * @param treeViewer Treeviewer to refresh
     * @param mapElem     Map elem for which we want to refresh the viewer only for this one
     */
    public static void refreshNoAutoExpand(TreeViewer treeViewer, DSQLMapElem mapElem) {
        IDsqlTreeContentProvider contentProvider = (IDsqlTreeContentProvider) treeViewer.getContentProvider();
        boolean autoExpand = contentProvider.isAutoExpand();
        // The previous auto-expand flag is restored in finally, even if refresh throws.
        try {
            contentProvider.setAutoExpand(false);
            treeViewer.refresh(mapElem);
        } finally {
            contentProvider.setAutoExpand(autoExpand);
        }
    }


    /**
     * Retrieves the level of the first leaf of the given mapper element.
     *
     * @param viewer Viewer on which we want level.
     * @param rootElem Root element for which we want the level
     * @return level of the first leaf in the mapper element
     */
    protected static int getFirstLeafLevel(TreeViewer viewer, DSQLMapElem rootElem) {
        IDsqlTreeContentProvider contentProvider = getDsqlTreeContentProvider(viewer);
        // The root starts at level 1.
        return getFirstLeafLevel(contentProvider, rootElem, 1);
    }


    /**
     * Retrieves the content provider from the viewer
     *
     * @param viewer viewer
     * @return dsql content provider
     */
    public static IDsqlTreeContentProvider getDsqlTreeContentProvider(TreeViewer viewer) {
        return (IDsqlTreeContentProvider) viewer.getContentProvider();
    }

    /**
     * Retrieves the level of the first leaf of the given mapper element.
     *
     * @param contentProvider The content provider for the tree viewer.
     * @param mapElem mapper element
     * @param level level
     * @return level of the first leaf in the mapper element.
     *
     */
    protected static int getFirstLeafLevel(IDsqlTreeContentProvider contentProvider,
            DSQLMapElem mapElem, int level) {
        if (contentProvider.hasChildren(mapElem)) {
            Object[] children = contentProvider.getDsqlChildren(mapElem);
            // Only the first map element child at each level is followed. The result is the depth
            // along that first branch, not the shallowest leaf in the tree.
            for (Object child : children) {
                if (child instanceof DSQLMapElem) {
                    return getFirstLeafLevel(contentProvider, (DSQLMapElem) child, level + 1);
                }
            }
        }
        // Also reached when children exist but none is a map element.
        return level;
    }

    /**
     * Retrieves the list of siblings before or after a given mapper element.
     * <p>
     * The siblings are the children of the parent of the mapper element, as given by the content provider.
     * </p>
     *
     *
     * @param mapElem The mapper element used to retrieve its siblings.
     * @param contentProvider The content provider to use to retrieve the siblings.
     * @param before True if we want to list the siblings before the mapper element, false for the ones after it.
     * @return The list of siblings. If before is true, the given mapper element is not included; otherwise the list
     *         starts with it.
     */
    public static List<DSQLMapElem> getSiblings(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider, boolean before) {
        Object parent = contentProvider.getParent(mapElem);
        Object[] children = contentProvider.getDsqlChildren(parent);
        List<DSQLMapElem> siblings = new ArrayList<DSQLMapElem>();
        boolean found = false;
        for (Object child : children) {
            // The match is by identity. If mapElem is absent, "before" returns every child and
            // "after" returns an empty list.
            if (child == mapElem) {
                found = true;
            }
            // With before=true, children are collected until the match, excluding it. With
            // before=false, collection starts at the match, including it.
            if ((before && !found) || (!before && found)) {
                siblings.add((DSQLMapElem) child);
            }

            // The loop stops once the match is found, because later children are not needed for
            // the "before" list.
            if (before && found) {
                break;
            }
        }
        return siblings;
    }

    /**
     * Retrieves the selected mapper elements from the structured selection.
     *
     * @param selection The selection on which we want the mapper elements.
     * @return The list of mapper elements from the structured selection.
     */
    public static List<DSQLMapElem> getSelectedMapElements(IStructuredSelection selection) {
        List<DSQLMapElem> elements = new ArrayList<DSQLMapElem>();
        Iterator<?> iter = selection.iterator();
        while (iter.hasNext()) {
            Object elem = iter.next();
            // Selected objects that are not map elements are dropped silently, and selection order
            // is kept.
            if (elem instanceof DSQLMapElem) {
                elements.add((DSQLMapElem) elem);
            }
        }

        return elements;
    }


    /**
     * Retrieves a DocSelection object from the structured selection.
     *
     * @param selection The selection from which we want the DocSelection.
     * @return The DocSelection object contained in the structured selection or null if no DocSelection is involved.
     */
    public static DocSelection getDocSelection(IStructuredSelection selection) {
        Iterator<?> iter = selection.iterator();
        while (iter.hasNext()) {
            Object elem = iter.next();
            // Only the first DocSelection in the selection is returned.
            if (elem instanceof DocSelection) {
                return (DocSelection) elem;
            }
        }

        return null;
    }


    /**
     * Retrieves the current caret offset in the DSQL view. This method doesn't take the selection into account. Its
     * value simply represents the last position.
     *
     * @param editor The dsql map editor
     * @return The caret offset.
     */
    public static int getCurrentCaretOffset(DsqlMapEditorApi editor) {
        // This is the caret position only. A selection range around it is ignored.
        return editor.getDsqlViewer().getViewer().getTextWidget().getCaretOffset();
    }


    /**
     * Checks if the given offset is inside the given offsets array (array of 1 or 2 offsets).
     *
     * @param offset The offset to check.
     * @param offsets The array of offsets to consider.
     * @return true if the given offset is inside the array of offsets (the lower bound is excluded, the upper is
     *         included).
     */
    protected static boolean isInside(int offset, int[] offsets) {
        if (offsets != null && offsets.length > 0) {
            // With one bound the range is open-ended. Example: {5} accepts 6 and above but not 5.
            if (offsets.length == 1) {
                if (offset > offsets[0]) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // With two bounds the lower one is excluded and the upper included. Example: {5,
                // 9} accepts 6..9 and rejects 5 and 10. Elements beyond the second are ignored.
                if (offset > offsets[0] && offset <= offsets[1]) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }


    /**
     * Checks if the dsql map editor is active. The editor must be currently in the active workbench window and must be
     * currently the active editor.
     *
     * @param dsqlMapFile Dsql map file representing the object that must be displayed by the editor.
     * @return true if the dsql map editor editing the given dsql map file is active (because this method returns true
     *         only if the editor is currently the active editor in the active workbench window), false otherwise.
     */
    public static boolean isDsqlMapEditorActive(IFile dsqlMapFile) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // When no workbench window is active, such as while the workbench is closing, the result
        // is false.
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            // Any active editor that is not a DSQL map editor yields false.
            if (page.getActiveEditor() instanceof DsqlMapEditorPart) {
                DsqlMapEditorApi api = ((DsqlMapEditorPart) page.getActiveEditor()).getEditorApi();
                return api.getDsqlMapFile().equals(dsqlMapFile);
            }
        }
        return false;
    }


    /**
     * Retrieves the color for the given token info from the theme service, using the default color id of the token
     * info as fallback.
     *
     * @param tokenInfo The token info for which we must give a color.
     * @return The color for the token info.
     */
    public static Color getColorFromThemeService(DsqlTokenType.Info tokenInfo) {
        String key = tokenInfo.getFullKey();
        int defaultColorId = tokenInfo.getDefaultColorId();
        return getColorFromThemeService(key, defaultColorId);
    }



    /**
     * Retrieves the color associated to the given color key from the theme service.
     *
     * @param colorKey The color id for which we must give a color.
     * @param defaultColorId A default color id used if no color can be provided from the theme service.
     * @return The color for the given key.
     * @see DsqlTokenType.Info
     */
    public static Color getColorFromThemeService(String colorKey, int defaultColorId) {
        // The plugin id is passed as the namespace under which the theme service looks up
        // colorKey. defaultColorId is used when the theme has no entry.
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.map.editor", colorKey, defaultColorId);
    }


    /**
     * Retrieves the color from the color key. This method will try to retrieve this color from the theme service
     * binded to this plugin.
     *
     * @param colorKey Key used to search the color
     * @return The color for this key
     */
    public static Color getColorFromThemeService(String colorKey) {
        return ThemeServiceUtils.getColorFromThemeService("org.talend.transform.dsql.map.editor", colorKey);
    }


    /**
     * Retrieves the TreeMapper.Side corresponding to the input/output Side.
     *
     * @param side The dsql map side.
     * @return The treemapper side (Side.INPUT => Side.LEFT, Side.OUTPUT => Side.RIGHT)
     */
    public static TreeMapper.Side getTreeMapperSide(Side side) {
        switch(side) {
        case INPUT:
            return TreeMapper.Side.LEFT;
        case OUTPUT:
            return TreeMapper.Side.RIGHT;
        }
        // Reached only for a side value not listed above.
        return null;
    }


    /**
     * Retrieves the dsql map side corresponding to the treemapper side.
     *
     * @param side Treemapper side.
     * @return The dsql map side (Side.LEFT=>Side.INPUT, Side.RIGHT=>Side.OUTPUT)
     */
    public static Side getDsqlMapSide(TreeMapper.Side side) {
        switch(side) {
        case LEFT:
            return Side.INPUT;
        case RIGHT:
            return Side.OUTPUT;
        }
        // Reached only for a treemapper side value not listed above.
        return null;
    }


    /**
     * Retrieves the identifying path of the structure element linked to the given mapper element.
     *
     * @param dsqlMap DSQLMap in which we retrieve the path.
     * @param mapElem Mapper element for which we want the structure element path.
     * @param side Side to which the mapper element is related.
     * @return The structure path for the given mapper element (the mapper element is supposed to be in the given side).
     */
    public static String getStructElemPath(DSQLMap dsqlMap, DSQLMapElem mapElem, Side side) {
        DSQLMapModelStructElemFinder finder = new DSQLMapModelStructElemFinder(dsqlMap);
        // Unlike goToStructureElement, failures of the finder propagate unchanged to the caller.
        ElemNode elemNode = finder.find(mapElem, side.isInput());
        return elemNode != null ? elemNode.getIdentifyingPath() : null;
    }

    /**
     * Get the test run context from the editor
     *
     * @param editorPart - the editor
     *
     * @return the test run context
     */
    public static TestRunContext getTestRunContext(DsqlMapEditorPart editorPart) {
        TestRunContext testRunContext = null;
        // Without a test run extension registered for this editor id, the result is null.
        final TestRunExtension extension = TestRunExtensionManager.getInstance().getExtension("org.talend.transform.dsql.map.editor.DsqlMapEditor"); //$NON-NLS-1$
        if (extension != null) {
            testRunContext = extension.getTestRunContext(editorPart);
        }
        return testRunContext;
    }

    public static void saveMapSampleInputFiles(IFile file, Map<String, IFile> inputSampleFiles) {
        DependenciesManager dependenciesManager = DependenciesManager.getInstance();
        // This only records the map-to-samples dependencies. The map file itself is not written
        // here.
        dependenciesManager.addMapToSamplesDependencies(inputSampleFiles, file);
    }

    public static void clearCurrentHighlightedToken(DocViewer viewer, DocToken currentHighlightedToken) {
        // The flag is cleared before invalidating, so the repaint draws the token unhighlighted.
        currentHighlightedToken.setHighlighted(false);
        if (viewer.getInput() != null) {
            try {
                // Only the token's line is repainted. A line index outside the document falls back
                // to repainting the whole viewer.
                int lineIndex = currentHighlightedToken.getLineIndex();
                int lineOffset = viewer.getInput().getLineOffset(lineIndex);
                int lineLength = viewer.getInput().getLineLength(lineIndex);
                viewer.getViewer().invalidateTextPresentation(lineOffset, lineLength);
            } catch (BadLocationException ex) {
                viewer.getViewer().invalidateTextPresentation();
            }
        } else {
            // With no input, line offsets cannot be resolved, so the whole viewer is repainted.
            viewer.getViewer().invalidateTextPresentation();
        }
    }

}
