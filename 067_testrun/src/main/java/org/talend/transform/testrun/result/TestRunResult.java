/*
 * Outcome of a test run: overall content, output results found by list, index or name, and raw
 * results.
 */
package org.talend.transform.testrun.result;

import java.util.List;

import org.talend.transform.common.utils.StringUtils;

/**
 * Result of a test run
 */
public interface TestRunResult {

    public String getContent();

    public boolean hasResults();

    public List<TestRunOutputResult> getOutputResults();

    public TestRunOutputResult getOutputResult(int index);

    public TestRunOutputResult getOutputResult(String name);

    /**
     * Skips outputs whose content is blank; returns null when hasResults is false or no output has
     * content.
     */
    public default TestRunOutputResult getFirstOutputResult() {
        if (hasResults()) {
            return getOutputResults().stream().filter(or -> !StringUtils.isBlank(or.getContent())).findFirst()
                    .orElse(null);
        } else {
            return null;
        }
    }

    public List<TestRunRawResult> getRawResults();

}
