package org.talend.transform.flattener.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Visit REMNode in order to find output REMNode having at least one primitive.
 * This visitor could be used as a validator for REMNode considered as output
 * table.
 *
 */
public class MultiOutputValidator extends BaseREMVisitor  {

    private List<REMNode> visitedOutputs = new ArrayList<>();
    private Set<REMNode> validatedOutputs = new HashSet<>();
    private Stack<REMNode> outputStack = new Stack<>();
    private REMNode currentOutput = null;

    @Override
    public Boolean visitRoot(REMNode rootNode) {
        // The whole tree is visited first. Then only validated outputs are numbered 0, 1, 2… in
        // visit order, and all others keep -1.
        visitREMNode(rootNode);
        int outputIndex = 0;
        // update index only for validated outputs
        for (REMNode node : visitedOutputs) {
            if (isValidOutput(node)) {
                node.setOutputIndex(outputIndex++);
            }
        }
        return false;
    }

    @Override
    public Boolean visitArray(REMNode arrayNode) {
        return visitREMNode(arrayNode);
    }

    @Override
    public Boolean visitMap(REMNode mapNode) {
        return visitREMNode(mapNode);
    }

    private Boolean visitREMNode(REMNode node) {
        // Every visited REM node starts unnumbered.
        node.setOutputIndex(-1);
        if (node.isOutput()) {
            // save previously current output since there is an enclosing output
            if (currentOutput != null) {
                // Outputs can nest. The enclosing output is pushed so it becomes current again
                // once this inner output is closed.
                outputStack.push(currentOutput);
            }
            // set current output
            this.currentOutput = node;
            // store into visited output
            this.visitedOutputs.add(node);
        }
        // for currently opened output, if not yet validated, check for primitive
        if (currentOutput != null && !currentOutput.isValidOutput() 
                && node.getCurrentPrimitiveNumber() > 0) {
            // current output validated since one primitive has been found into sub node(s)
            validateOutput(currentOutput);
        }
        // visit children
        visitChildren(node);
        // current node is output so close it
        if (node.isOutput()) {
            // restore previous output
            if (!outputStack.isEmpty()) {
                // Restoring the enclosing output lets primitives found later in its subtree
                // validate it.
                this.currentOutput = outputStack.pop();
            } else {
                this.currentOutput = null;
            }
        }
        return false;
    }

    private boolean isValidOutput(REMNode node) {
        return validatedOutputs.contains(node);
    }

    private void validateOutput(REMNode node) {
        this.validatedOutputs.add(node);
    }

    public Set<REMNode> getValidatedOutputs() {
        return Collections.unmodifiableSet(validatedOutputs);
    }

}
