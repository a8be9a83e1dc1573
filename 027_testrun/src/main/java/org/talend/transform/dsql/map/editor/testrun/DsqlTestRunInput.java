/*
 * Carries everything a DSQL map test run needs: the map info provider, the Eclipse project, the
 * map model and the execution properties, plus the input samples in one of two forms. The first
 * constructor fills the multi-sample map and the second a single java.io.File, leaving the other
 * field null. isSingleSample and isMultiSample tell callers which getSampleFile accessor applies.
 */
package org.talend.transform.dsql.map.editor.testrun;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.talend.transform.dsql.map.dsqlgen.IDsqlMapInfoProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.testrun.sample.InputSampleFile;

/**
 * Simple class which encapsulate DSQL Map Test Run Input attributes
 *
 * @see DsqlTestRunOutput
 */
public class DsqlTestRunInput {
    private final IDsqlMapInfoProvider mapInfoProvider;
    private final IProject project;
    private final DSQLMap dsqlMap;
    /**
     * Not final because each constructor sets only one of the two sample fields; the other stays
     * null.
     */
    private File sampleFile;
    private Map<String, InputSampleFile> sampleFiles; //inputSamplePath -> InputSampleFile, multi sample case
    private final Map<String, Object> executionProperties;

    public DsqlTestRunInput(IDsqlMapInfoProvider mapInfoProvider,
    	IProject project, DSQLMap dsqlMap, Map<String, InputSampleFile> sampleFiles,
    	Map<String, Object> executionProperties) {

		this.mapInfoProvider = mapInfoProvider;
		this.project = project;
		this.dsqlMap = dsqlMap;
		this.sampleFiles = sampleFiles;
		this.executionProperties = executionProperties;
	}

	public DsqlTestRunInput(IDsqlMapInfoProvider mapInfoProvider,
    	IProject project, DSQLMap dsqlMap, File sampleFile,
    	Map<String, Object> executionProperties) {

    	this.mapInfoProvider = mapInfoProvider;
    	this.project = project;
		this.dsqlMap = dsqlMap;
		this.sampleFile = sampleFile;
		this.executionProperties = executionProperties;
	}

	public IDsqlMapInfoProvider getDsqlMapInfoProvider() {
        return mapInfoProvider;
    }

	public IProject getProject() {
		return project;
	}

	public DSQLMap getDsqlMap() {
		return dsqlMap;
	}

	/**
	 * True only when built through the single-file constructor with a non-null file; passing null
	 * there makes both this and isMultiSample false.
	 */
	public boolean isSingleSample(){
		if (sampleFile != null){
			return true;
		}else{
			return false;
		}
	}

	public boolean isMultiSample(){
		if (sampleFiles != null){
			return true;
		}else{
			return false;
		}
	}

	public File getSampleFile() {
		return sampleFile;
	}

	/**
	 * Valid only in the multi-sample case and for a key present in the map; otherwise the map or
	 * the looked-up entry is null and this throws NullPointerException.
	 */
	public File getSampleFile(String key) {
		return sampleFiles.get(key).getJavaFile();
	}

	public Map<String, Object> getExecutionProperties() {
		return executionProperties;
	}
}
