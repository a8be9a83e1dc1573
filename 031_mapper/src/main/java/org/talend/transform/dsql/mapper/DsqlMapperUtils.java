package org.talend.transform.dsql.mapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.actions.ExpandAllAction;
import org.talend.transform.dsql.mapper.tree.IDsqlTreeContentProvider;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapperUtils {

	/**
	 * INPUT maps to LEFT and OUTPUT to RIGHT. Any other constant gives null, and a null side
	 * throws NullPointerException in the switch.
	 */
	public static TreeMapper.Side getTreeMapperSide(DSQLMap.Side side) {
		TreeMapper.Side treeMapperSide = null;
		switch (side) {
		case INPUT:
			treeMapperSide = TreeMapper.Side.LEFT;
			break;
		case OUTPUT:
			treeMapperSide = TreeMapper.Side.RIGHT;
			break;
		}
		return treeMapperSide;
	}

    /**
     * This is the inverse of getTreeMapperSide(DSQLMap.Side); a null side throws
     * NullPointerException.
     */
    public static DSQLMap.Side getDsqlMapSide(TreeMapper.Side side) {
        DSQLMap.Side dsqlMapSide = null;
        switch (side) {
        case LEFT:
            dsqlMapSide = DSQLMap.Side.INPUT;
            break;
            
        case RIGHT:
            dsqlMapSide = DSQLMap.Side.OUTPUT;
            break;
        }
        return dsqlMapSide;
    }
	
	public static TreeMapper.Side getTreeMapperSide(DSQLMap dsqlMap, DSQLMapElem mapElem) {
		TreeMapper.Side side = null;
		DSQLMapElem rootElem = DSQLMapModelUtils.getRoot(mapElem);
		// Roots are compared by identity, so an element from neither tree gives null.
		if (dsqlMap.getInputMapElem() == rootElem) {
			side = TreeMapper.Side.LEFT;
		} else if (dsqlMap.getOutputMapElem() == rootElem) {
			side = TreeMapper.Side.RIGHT;
		}
		return side;
	}

	/**
	 * Returns current caret offset of the sql editor
	 * 
	 * @param mapperServices
	 * @return
	 */
	public static int getCurrentCaretOffset(DsqlMapperServices mapperServices) {
		return mapperServices.getDsqlViewer().getViewer().getTextWidget().getCaretOffset();
	}

	/**
	 * Returns the next DSQL MapElement (it checks first if the MapElement contains
	 * children, in that case it returns the first child)
	 * 
	 * @param mapElem
	 * @param contentProvider
	 * @return
	 */
	public static DSQLMapElem getNextMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
		DSQLMapElem nextElem = null;
		// This walk is depth-first pre-order: the first child comes first, otherwise the next
		// sibling, climbing ancestors as needed.
		if (contentProvider.hasChildren(mapElem)) {
			Object[] children = contentProvider.getDsqlChildren(mapElem);
			if (children.length > 0) {
				return (DSQLMapElem) children[0];
			}
		}

		// A top-level element has no parent, so null is returned even when later top-level
		// elements exist.
		Object parent = contentProvider.getParent(mapElem);
		if (parent != null) {
			nextElem = getNextSibling(mapElem, parent, contentProvider);
		}

		return nextElem;
	}

	/**
	 * Returns the next sibling. If mapElem contains no next siblings, the method
	 * calls itself again with mapElem's parent
	 * 
	 * @param mapElem
	 * @param parent
	 * @param contentProvider
	 * @return
	 */
	private static DSQLMapElem getNextSibling(DSQLMapElem mapElem, Object parent,
			IDsqlTreeContentProvider contentProvider) {
		// try to find the next sibling;
		DSQLMapElem next = getDirectNextSibling(mapElem, parent, contentProvider);
		if (next != null) {
			return next;
		}

		// Get the parent of the current type, and try to find the next sibling
		Object grandParent = contentProvider.getParent(parent);
		if (grandParent != null) {
			// Retries one level up, so the parent's next sibling is used; recursion ends when no
			// grandparent exists.
			return getNextSibling((DSQLMapElem) parent, grandParent, contentProvider);
		}

		// no next sibling and no further parent: return null
		return null;
	}

	/**
	 * Returns the next sibling of the given mapElem. If no next sibling the method
	 * returns null
	 * 
	 * @param mapElem
	 * @param parent
	 * @param contentProvider
	 * @return DSQLMapElem
	 */
	private static DSQLMapElem getDirectNextSibling(DSQLMapElem mapElem, Object parent,
			IDsqlTreeContentProvider contentProvider) {

		if (contentProvider.hasChildren(parent)) {
			Object[] children = contentProvider.getDsqlChildren(parent);
			if (children.length > 0) {
				int i = 0;
				// Elements are matched by reference. For children [a,b,c], b gives i=1 and returns
				// c. For c, i=2 is not below 2, so null is returned; an element that is not found
				// ends with i=3 and also gives null.
				while (i < children.length && children[i] != mapElem) {
					i++;
				}

				if (i < children.length - 1) {
					return (DSQLMapElem) children[i + 1];
				}
			}
		}
		return null;
	}

    public static DSQLMapElem getDirectNextSibling(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        return getDirectNextSibling(mapElem, contentProvider.getParent(mapElem), contentProvider);
    }
	
	// --- getPreviousMapElement

	/**
	 * Returns the previous DSQL MapElement (the last deepest child of the previous
	 * sibling if it has children, otherwise the previous sibling or the parent)
	 * 
	 * @param mapElem
	 * @param contentProvider
	 * @return
	 */
	public static DSQLMapElem getPreviousMapElement(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
		DSQLMapElem previousElem = null;
		Object parent = contentProvider.getParent(mapElem);
		if (parent != null) {
			DSQLMapElem previousSibling = getPreviousSibling(mapElem, parent, contentProvider);
			previousElem = previousSibling;
		}
		return previousElem;
	}

	/**
	 * Returns the previous sibling. If mapElem contains no previous siblings, it
	 * returns the parent
	 * 
	 * @param mapElem
	 * @param parent
	 * @param contentProvider
	 * @return
	 */
	private static DSQLMapElem getPreviousSibling(DSQLMapElem mapElem, Object parent,
			IDsqlTreeContentProvider contentProvider) {
		// try to find the previous sibling;
		DSQLMapElem previous = getDirectPreviousSibling(mapElem, parent, contentProvider);
		// In reverse pre-order, the element before mapElem is the deepest last descendant of its
		// previous sibling.
		if (previous != null) {
			if (contentProvider.hasChildren(previous)) {
				return getLastDeepestChild(previous, contentProvider);
			} else {
				return previous;
			}
		}
		// return the parent
		if (parent instanceof DSQLMapElem) {
			return (DSQLMapElem) parent;
		}
		return null;
	}

	private static DSQLMapElem getDirectPreviousSibling(DSQLMapElem mapElem, Object parent,
			IDsqlTreeContentProvider contentProvider) {

		if (contentProvider.hasChildren(parent)) {
			Object[] children = contentProvider.getDsqlChildren(parent);
			if (children.length > 0) {
				int i = 0;
				while (i < children.length && children[i] != mapElem) {
					i++;
				}

				// For [a,b,c], b gives i=1 and returns a; the first child gives i=0 and null, so
				// the caller falls back to the parent.
				if (i > 0 && i < children.length) {
					return (DSQLMapElem) children[i - 1];
				}
			}
		}
		return null;
	}

    public static DSQLMapElem getDirectPreviousSibling(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
        return getDirectPreviousSibling(mapElem, contentProvider.getParent(mapElem), contentProvider);
    }
	
	/**
	 * Returns the last deepest child of mapElem
	 * 
	 * @param mapElem
	 * @param contentProvider
	 * @return
	 */
	private static DSQLMapElem getLastDeepestChild(DSQLMapElem mapElem, IDsqlTreeContentProvider contentProvider) {
		DSQLMapElem lastDeepesChild = null;
		Object[] children = contentProvider.getDsqlChildren(mapElem);
		// Returns null if the last child is not a DSQLMapElem; an element without children is
		// returned as itself.
		if (children.length > 0) {
			Object lastChild = children[children.length - 1];
			if (lastChild instanceof DSQLMapElem) {
				lastDeepesChild = (DSQLMapElem) lastChild;
				if (contentProvider.hasChildren(lastChild)) {
					lastDeepesChild = getLastDeepestChild(lastDeepesChild, contentProvider);
				}
			}
		} else {
			lastDeepesChild = mapElem;
		}
		return lastDeepesChild;
	}

	/**
	 * Returns the first MapElem of the given input (attention : only the first
	 * level)
	 * 
	 * @param input
	 * @param contentProvider
	 * @return
	 */
	public static DSQLMapElem getFirstMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
		Object[] elements = contentProvider.getElements(input);
		// getElements may return null; that case and an empty input both give null.
		if (elements != null && elements.length > 0) {
			if (elements[0] instanceof DSQLMapElem) {
				return (DSQLMapElem) elements[0];
			}
		}
		return null;
	}

	/**
	 * Returns the last MapElem of the given input (the last deepest child of the
	 * last top-level element)
	 * 
	 * @param input
	 * @param contentProvider
	 * @return
	 */
	public static DSQLMapElem getLastMapElem(Object input, IDsqlTreeContentProvider contentProvider) {
		Object[] elements = contentProvider.getElements(input);
		if (elements != null && elements.length > 0) {
			if (elements[elements.length - 1] instanceof DSQLMapElem) {
				DSQLMapElem lastMapElem = (DSQLMapElem) elements[elements.length - 1];
				if (contentProvider.hasChildren(lastMapElem)) {
					return getLastDeepestChild(lastMapElem, contentProvider);
				}
				return lastMapElem;
			}
		}
		return null;

	}

	/**
	 * Entries that are not DSQLMapElem are dropped; the rest keep the selection's iteration order,
	 * and an empty selection gives an empty list.
	 */
	public static List<DSQLMapElem> getSelectedMapElements(IStructuredSelection selection) {
		List<DSQLMapElem> elements = new ArrayList<DSQLMapElem>();
		Iterator<?> iter = selection.iterator();
		while (iter.hasNext()) {
			Object elem = iter.next();
			if (elem instanceof DSQLMapElem) {
				elements.add((DSQLMapElem) elem);
			}
		}
		return elements;
	}
	
	// --- expand/collapse

    public static void expandTreeViewer(DsqlMapperServices editor, DSQLMap dsqlMap, DSQLMap.Side side) {
        expandTreeViewer(editor, dsqlMap, getTreeMapperSide(side));
    }

    public static void expandTreeViewer(DsqlMapperServices editor, DSQLMap dsqlMap, TreeMapper.Side side) {
        TreeViewer viewer = editor.getTreeMapper().getTreeViewer(side);
        
        DSQLMap.Side dsqlMapSide = getDsqlMapSide(side);
        DSQLMapElem root = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, dsqlMapSide);
        
        if (root != null) {
            // Expands at most two levels, or fewer when the first leaf is shallower. Example: a
            // root with no children gives 1, and a root whose first child is a leaf gives 2;
            // anything deeper is capped at 2.
            int level = Math.min(2, getFirstLeafLevel(viewer, root));
            new ExpandAllAction(editor, side, root).expandToLevel(viewer, root, level);
        }
    }

    protected static int getFirstLeafLevel(TreeViewer viewer, DSQLMapElem rootElem) {
        return getFirstLeafLevel(getDsqlTreeContentProvider(viewer), rootElem, 1);
    }

    public static IDsqlTreeContentProvider getDsqlTreeContentProvider(TreeViewer viewer) {
        // The viewer's content provider must implement IDsqlTreeContentProvider, otherwise this
        // throws ClassCastException.
        return (IDsqlTreeContentProvider) viewer.getContentProvider();
    }
	
    /**
     * Only the first DSQLMapElem child at each level is followed, so this is the depth of the
     * first path, with the root at level 1. If no child is a DSQLMapElem, the current level is
     * returned.
     */
    protected static int getFirstLeafLevel(IDsqlTreeContentProvider contentProvider, DSQLMapElem mapElem, int level) {
        if (contentProvider.hasChildren(mapElem)) {
            Object[] children = contentProvider.getDsqlChildren(mapElem);
            for (Object child : children) {
                if (child instanceof DSQLMapElem) {
                    return getFirstLeafLevel(contentProvider, (DSQLMapElem) child, level + 1);
                }
            }
        } else {
            return level;
        }
        return level;
    }
}
