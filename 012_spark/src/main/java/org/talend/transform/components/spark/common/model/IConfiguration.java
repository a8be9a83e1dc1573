/*
 * Describes a record-signature configuration: how input is split into records (the signature type
 * with its separator, start and end patterns, signature content and sizes), the structure and the
 * input and output representations it applies to, and its sample and test files. Sizes are held as
 * strings, each with a validity check and an int form. In AbstractConfiguration, the setters for
 * signature, separator, start, end and sizes can change the signature type, so the order of those
 * calls matters.
 */
package org.talend.transform.components.spark.common.model;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.signature.SignatureType;

public interface IConfiguration {

	void reset();

	boolean isMultipleOutputs();

	String getStructure();

	StructNode getStructureNode();

	String getSignature();

	void setSignature(String signature);

	String getSeparator();

	void setSeparator(String separator);

	String getStartWith();

	void setStartWith(String startsWith);

	boolean isRegexStart();

	boolean isRegexEnd();

	void setRegexStart(boolean isRegex);

	void setRegexEnd(boolean isRegex);

	String getEndWith();

	void setEndWith(String endsWith);

	SchemaExternalConstants.Representation getInputRepresentation();

	void setInputRepresentation(SchemaExternalConstants.Representation representation);

	SchemaExternalConstants.Representation getOutputRepresentation();

	void setOutputRepresentation(SchemaExternalConstants.Representation representation);

	/**
	 * In AbstractConfiguration, a blank size counts as valid and reads as 0 through its int form,
	 * while a non-numeric size makes the int form throw NumberFormatException.
	 */
	boolean isMinSizeValid();

	int getMinSizeAsInt();

	String getMinSize();

	void setMinSize(String minSize);

	boolean isMaxSizeValid();

	int getMaxSizeAsInt();

	String getMaxSize();

	void setMaxSize(String maxSize);

	boolean isFooterSizeValid();

	int getFooterSizeAsInt();

	String getFooterSize();

	void setFooterSize(String footerSize);

	String getTestSignatureFilePath();

	void setTestSignatureFilePath(String filePath);

	boolean isMainObjectDeleted();

	String getSignatureFieldSize();

	void setSignatureFieldSize(String signatureFieldSize);

	Fields getFields();

	void setFields(Fields value);

	/**
	 * Given a structure, set the default min and max sizes when they are not set.
	 */
	void setDefaultSizes();

	SignatureType getSignatureType();

	void setSignatureType(SignatureType curValue);

	SignatureType[] getCompatibleSignatureTypes();

	boolean isMaxBlkSizeValid();

	String getMaxBlkSize();

	int getMaxBlkSizeAsInt();

	void setMaxBlkSize(String maxBlkSize);

	/**
	 * Switches to the first entry of getCompatibleSignatureTypes when the current type is not in
	 * that list, so the input representation and structure should be set first; an empty list
	 * leaves the type unchanged.
	 */
	void setCompatibleSignatureType();

	boolean isValid();

	void setValid(boolean valid);

	/**
	 * @return the component name
	 */
	String getComponentName();

	/**
	 * @return the main input node
	 */
	BaseNode getMainInputNode();

	void setInputRecord(String namePath);

	String getInputRecord();

	void setSampleFiles(String sampleFiles);

	String getSampleFiles();

}
