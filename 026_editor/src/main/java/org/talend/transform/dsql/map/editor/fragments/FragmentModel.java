/*
 * Holds a fragment's source text together with either its parsed FragmentNode or its
 * FragmentErrors, depending on which constructor was used, and answers simple questions about
 * them. The node and errors can also be set later. hasContent treats the model as empty unless
 * there is a node of a type other than NONE or errors that report at least one error.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.talend.maplang.fragment.parser.model.FragmentNode;

public class FragmentModel {

    /**
     * Any occurrence of this text anywhere in the fragment counts, since it is matched as a plain
     * substring.
     */
    private static final String DSQL_JAVA_CALL_SIGNATURE = "java:call"; //$NON-NLS-1$

    private String fragment;
    private FragmentNode fragmentNode;
    private FragmentErrors fragmentErrors;

    public FragmentModel(String fragment) {
        super();
        this.fragment = fragment;
    }

    public FragmentModel(String fragment, FragmentNode fragmentNode) {
        super();
        this.fragment = fragment;
        this.fragmentNode = fragmentNode;
    }

    public FragmentModel(String fragment, FragmentErrors fragmentErrors) {
        super();
        this.fragment = fragment;
        this.fragmentErrors = fragmentErrors;
    }

    public boolean hasContent() {
        // A NONE node alone is not content, and neither is an errors object without errors; for
        // example, a NONE node with no errors returns false.
        if ((hasFragmentNode() && fragmentNode.getType() != FragmentNode.Type.NONE) || hasFragmentErrors()) {
            return true;
        }
        return false;
    }

    public boolean hasFragment() {
        if (fragment != null)
            return true;
        return false;
    }

    public String getFragment() {
        return fragment;
    }

    public boolean hasFragmentNode() {
        if (fragmentNode != null)
            return true;
        return false;
    }

    public FragmentNode getFragmentNode() {
        return fragmentNode;
    }

    public void setFragmentNode(FragmentNode fragmentNode) {
        this.fragmentNode = fragmentNode;
    }

    public boolean hasFragmentErrors() {
        // A non-null FragmentErrors still returns false when its hasErrors reports none.
        if (fragmentErrors != null && fragmentErrors.hasErrors())
            return true;
        return false;
    }

    public FragmentErrors getFragmentErrors() {
        return fragmentErrors;
    }

    public void setFragmentErrors(FragmentErrors fragmentErrors) {
        this.fragmentErrors = fragmentErrors;
    }

    public boolean hasExternalJavaCalls() {
        // For example, a fragment containing "java:call" returns true, and a null fragment returns
        // false.
        if (fragment != null && fragment.contains(DSQL_JAVA_CALL_SIGNATURE))
            return true;
        return false;
    }

}
