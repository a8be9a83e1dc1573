/*
 * Static helpers for editing an UnflatNode tree: choosing a child name that clashes with no
 * existing or pending sibling, testing name clashes under a node's parent, comparing
 * slash-separated paths, working out where a moved node lands among siblings, and checking nodes
 * or their descendants against path lists. The methods keep no state and read only the nodes and
 * lists passed to them.
 */
package org.talend.transform.unflattener.internal;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.unflattener.Unflattener.Position;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflattenerUtils {

    public static final String SLASH = "/";
    
    /**
     * Returns name unchanged unless it clashes. A clash is either a name equal to the parent's own
     * name when the parent is a primitive array or primitive group-by, or a match among the
     * parent's current children or futureChildren. The suffix search starts at 2, so "id" with
     * siblings "id" and "id_2" becomes "id_3".
     */
    public static String getUniqueName(String name, UnflatNode parentNode, List<UnflatNode> futureChildren){
        
        if((parentNode.isPrimitiveArray() || parentNode.isPrimitiveGroupby()) &&  parentNode.getName().equals(name)){
            return getName(name, parentNode, 2, futureChildren);
        }
        if(isDuplicatedNameInNodes(name, parentNode.getChildren()) || isDuplicatedNameInNodes(name, futureChildren)){
            return getName(name, parentNode, 2, futureChildren);
        }
        return name;
    }
    
    /**
     * Each recursion builds the candidate from the base name, so suffixes never stack ("a_3", not
     * "a_2_3"). It recurses until neither list holds the candidate.
     */
    private static String getName(String name, UnflatNode parentNode, int index, List<UnflatNode> futureChildren) {
        String newName = name + "_" + index;
        if(isDuplicatedNameInNodes(newName, parentNode.getChildren()) || isDuplicatedNameInNodes(newName, futureChildren)){
            index++;
            newName = getName(name,parentNode, index, futureChildren);
        }
        return newName;
    }
    
    
    /**
     * A null list counts as no clash. The comparison is exact and case-sensitive.
     */
    public static boolean isDuplicatedNameInNodes(String name, List<UnflatNode> nodes) {
        
        if(nodes == null)
            return false;
        
        for(UnflatNode node : nodes){
            String currentName = node.getName();
            if(name.equals(currentName)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * The root has no parent, so it never clashes. The node itself is among the children checked,
     * so its own name matches unless that name is in excludeNames.
     */
    public static boolean isDuplicatedNameInNodeParent(String name, UnflatNode node, List<String> excludeNames) {
        
        if(node.isRoot())
            return false;
        
        for(UnflatNode child : node.getParent().getChildren()){
            String currentName = child.getName();
            if(name.equals(currentName) && !excludeNames.contains(name)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Unlike the overload, this skips the node itself by equals and has no root check, so it
     * relies on node having a parent.
     */
    public static boolean isDuplicatedNameInNodeParent(String name, UnflatNode node) {
        
        for(UnflatNode child : node.getParent().getChildren()){
            String currentName = child.getName();
            if(name.equals(currentName) && !node.equals(child)){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the order of the given paths, with one entry per path, duplicates included.
     */
    public static List<UnflatNode> getElements(UnflatteningModel inputModel, String ... elements){
        List<UnflatNode> list = new ArrayList<>();
        for(String path : elements){
            list.add(inputModel.getNodeWithPath(path));
        }
        return list;
    }

    /**
     * A string prefix test on slash paths: "/a/b" is an ancestor of "/a/b/c" but not of "/a/bc".
     * Equal paths fail the length test, which also keeps charAt in range.
     */
    public static boolean isAncestorOf(String parent, String child){
        
        if (parent.length() >= child.length()) {
            return false;
        }
        if (child.substring(0, parent.length()).equals(parent) && child.charAt(parent.length()) == '/') {
            return true;
        }
        return false;
    }

    /**
     * UPON always yields -1. Under a different parent, AFTER gives the target index + 1 and BEFORE
     * the target index. Under the same parent, the index allows for the moved node leaving its
     * slot: target 2, moved from 5 AFTER gives 3; moved from 0 BEFORE gives 1; moved from 0 AFTER
     * gives 2.
     */
    public static int getMoveNodeTargetIndex(UnflatNode targetNode, UnflatNode movedNode, Position position){

        int refNodeIndex = targetNode.getIndexInParent();
        int movedNodeOriginalIndex = movedNode.getIndexInParent();
        
        if(position == Position.UPON)
            return -1;
        
        if(targetNode.getParent() != movedNode.getParent()){
            if(position == Position.AFTER)
                return refNodeIndex + 1;
            else
                return refNodeIndex;
        }
        
        if( movedNodeOriginalIndex > refNodeIndex && position == Position.AFTER){
            return refNodeIndex + 1;
        }
        
        if(movedNodeOriginalIndex < refNodeIndex && position == Position.BEFORE){
            return refNodeIndex - 1;
        }

        return refNodeIndex;
    }
    
    /**
     * Matches the parent's path by string equality; a node with no parent gives false.
     */
    public static boolean containsParent(UnflatNode node, List<String> elementPaths) {
        if(node.getParent() != null && elementPaths.contains(node.getParent().getPath())) {
            return true;
        }
                
        return false;
    }
    
    /**
     * Same test by node equality against the list instead of by path.
     */
    public static boolean containsParentNode(UnflatNode node, List<UnflatNode> element) {
        if(node.getParent() != null && element.contains(node.getParent())) {
            return true;
        }
                
        return false;
    }
    
    /**
     * True when the node's own path is listed, or else when every field below it is listed. A
     * non-field node with no children gives true, since contain starts true.
     */
    public static boolean containsAllDescendants(UnflatNode node, String... elementPaths) {
        boolean contain = true;
        
        if (contains(node, elementPaths)) {
            return true;
        }
        
        // The node's own path already failed the check above, so a field reaching here always
        // yields false.
        if(node.isField()) {
            return contains(node, elementPaths);
        }
        
        for(UnflatNode child : node.getChildren()) {
            contain &= containsAllDescendants(child, elementPaths);
        }
        
        return contain;
    }
    
    /**
     * Exact string match; with no paths given it returns false.
     */
    public static boolean contains(UnflatNode node, String... elementPaths) {
        for(String elementPath : elementPaths) {
            if (node.getPath().equals(elementPath)) {
                return true;
            }
        }
        return false;
    }
}
