package org.talend.transform.runtime.common;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * One conversion of data of a structure from a source representation to a result representation.
 */
public interface StructConversionCommand extends ResourceExecutionCommand<StructConversionCommand, StructConversionStatus> {

	public StructLocation getStructLocation();
	public String getSourceRepName();
	public String getResultRepName();

	public Source getSource();
	public StructConversionCommand setSource(Source source);
	public Result getResult();
	public StructConversionCommand setResult(Result result);

	public StructConversionStatus convert() throws StructConfigurationException, StructConversionException;
	public StructConversionCommand freeConversionResources();
}
