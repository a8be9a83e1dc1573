package org.talend.transform.flattener.editor.multioutput;

import java.util.List;

import org.talend.transform.flattener.model.REMNode;

/**
 * A view showing one output of a multi-output flattening at a time.
 */
public interface OutputView {

    List<REMNode> getOutputNodes();

    boolean hasOutputs();

    void showOutput(int index);

    void showPreviousOutput();

    void showNextOutput();
}
