/*
 * String keys under which TestRunActivator registers each icon in the plugin image registry. The
 * values only need to be distinct from one another, because each one names a single registry
 * entry.
 */
package org.talend.transform.testrun;

public class TestRunImages {

    public static final String OPEN_TEST_RUN_VIEW = "org.talend.transform.testrun.images.open";

    public static final String SAMPLE_DATA = "org.talend.transform.testrun.images.sample";

    public static final String EXECUTE_TEST_RUN = "org.talend.transform.testrun.images.execute";

    /**
     * Each _DIS key is the disabled form of the key above it and is registered with its own image
     * file.
     */
    public static final String EXECUTE_TEST_RUN_DIS = "org.talend.transform.testrun.images.executedisabled";

    public static final String EXECUTE_TEST_RUN_TO_FILE = "org.talend.transform.testrun.file.images.execute";

    public static final String EXECUTE_TEST_RUN_TO_FILE_DIS = "org.talend.transform.testrun.file.images.execute.disabled";

    public static final String CLEAR_TEST_RUN = "org.talend.transform.testrun.images.clear";

    public static final String CLEAR_TEST_RUN_DIS = "org.talend.transform.testrun.images.cleardisabled";

    public static final String COPY_KEY = "org.talend.transform.testrun.images.copy";

    public static final String COPY_DIS_KEY = "org.talend.transform.testrun.images.copydisabled";

    public static final String WARNING_KEY = "org.talend.transform.testrun.images.warning";

    public static final String ERROR_KEY = "org.talend.transform.testrun.images.error";

}
