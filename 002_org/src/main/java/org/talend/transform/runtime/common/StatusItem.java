/*
 * Describes one status entry: severity, given both as a raw number and as a SeverityLevel, a code,
 * an optional throwable, descriptions keyed by reason, nested items and a source position. Several
 * properties pair a getter with a setter, so an item can be filled in after it is created.
 */
package org.talend.transform.runtime.common;

import java.util.List;

/**
 * One entry of an execution status: severity, code, optional exception, descriptions, nested items
 * and a position in the source document.
 */
public interface StatusItem {

	public int getSeverity();
	public SeverityLevel getSeverityLevel();

	public int getSequenceNumber();
	public void setSequenceNumber(int sequenceNumber);

	public int getCode();
	public String getCodeName();

	public Throwable getException();

	public int getValidateCode();
	public void setValidateCode(int number);

	public int getSide();
	public void setSide(int side);

	public String getGeneratedCodeText();
	public void setGeneratedCodeText(String codeText);

	public List<DescriptionItem> getDescriptionItems();
	/**
	 * The four overloads differ only in which of reason, name and priority they carry. Each
	 * returns a DescriptionItem so that the caller can keep working with it.
	 */
	public DescriptionItem addDescription(String name, Object description);
	public DescriptionItem addDescription(int reason, Object description);
	public DescriptionItem addDescription(int reason, String name, Object description);
	public DescriptionItem addDescription(int reason, String name, Object description, int priority);
	public void addNode(int reason, int mainType, String mainPath, int nodeType, String nodePath);
	public Object getDescription(int reason);

	/**
	 * Nested items make status entries a tree; addItem appends one child to this list.
	 */
	public List<StatusItem> getContainedItems();
	public void addItem(StatusItem item);

	/**
	 * Line, column, byte offset and the public and system ids locate the item in the source
	 * document read.
	 */
	public int getColumnNumber();
	public void setColumnNumber(int columnNumber);
	public int getLineNumber();
	public void setLineNumber(int lineNumber);
	public int getByteOffset();
	public void setByteOffset(int offset);
	public String getPublicId();
	public void setPublicId(String publicId);
	public String getSystemId();
	public void setSystemId(String systemId);
}
