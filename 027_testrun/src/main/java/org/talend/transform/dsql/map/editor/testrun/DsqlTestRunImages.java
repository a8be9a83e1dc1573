/*
 * Holds the string keys used to look up test-run images. The constants with a DIS suffix name the
 * disabled form of the icon with the same base name, for example EXECUTE_TEST_RUN and
 * EXECUTE_TEST_RUN_DIS.
 */
package org.talend.transform.dsql.map.editor.testrun;

/**
 * Image file constants
 * 
 */
public class DsqlTestRunImages {

	public static final String OPEN_TEST_RUN_VIEW     = "org.talend.transform.dsql.map.editor.images.testrun.open"; //$NON-NLS-1$
	
	public static final String EXECUTE_TEST_RUN         = "org.talend.transform.dsql.map.editor.images.testrun.execute"; //$NON-NLS-1$
	public static final String EXECUTE_TEST_RUN_DIS     = "org.talend.transform.dsql.map.editor.images.testrun.executedisabled"; //$NON-NLS-1$

	public static final String CLOSE_ALL         = "org.talend.transform.dsql.map.editor.images.testrun.closeAll"; //$NON-NLS-1$
	public static final String CLOSE_ALL_DIS     = "org.talend.transform.dsql.map.editor.images.testrun.closeAlldisabled"; //$NON-NLS-1$
	
	
	public static final String DSQL_MAP       = "org.talend.transform.dsql.map.editor.images.testrun.dsqlMap"; //$NON-NLS-1$
}
