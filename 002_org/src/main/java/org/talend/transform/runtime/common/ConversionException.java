/*
 * Carries the details of a failed value conversion: element name, data type and format codes, the
 * offending value and an error code. DateConverter.convert declares it. A caller later passes a
 * status object to report, which adds one status item built from these stored fields.
 */
package org.talend.transform.runtime.common;

public class ConversionException extends Exception {
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;

	final private String _elemName;
	final private int _dataType;
	final private int _dataFormat;
	final private int _errorCode;
	final private String _value;

	/**
	 * Leaves the message null, so report adds no reason-text description for exceptions built with
	 * this constructor.
	 */
	public ConversionException(
		String		elemName,
		int			dataType,
		int			dataFormat,
		String		value,
		int 		errorCode
	) {
		_elemName = elemName;
		_dataType = dataType;
		_dataFormat = dataFormat;
		_value = value;
		_errorCode = errorCode;
	}

	public ConversionException(
		String		elemName,
		int			dataType,
		int			dataFormat,
		String		value,
		int 		errorCode,
		String		errorMessage
	) {
		super(errorMessage);
		_elemName = elemName;
		_dataType = dataType;
		_dataFormat = dataFormat;
		_value = value;
		_errorCode = errorCode;
	}

	public ConversionException(
		String		elemName,
		int			dataType,
		int			dataFormat,
		String		value,
		int 		errorCode,
		String		errorMessage,
		Throwable	cause
		) {
		super(errorMessage, cause);
		_elemName = elemName;
		_dataType = dataType;
		_dataFormat = dataFormat;
		_value = value;
		_errorCode = errorCode;
	}

	public String getElemName() {
		return _elemName;
	}

	public int getDataType() {
		return _dataType;
	}

	public int getDataFormat() {
		return _dataFormat;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * Adds one item to sp at the given severity, keyed by the stored error code and carrying
	 * getCause(). It then attaches the message only when non-null, followed by the element name,
	 * the type and format as decimal strings, and the raw value under REASON_VALUE. The item is
	 * returned so the caller can add more descriptions.
	 */
	public StatusItem report(
		CommonExecutionStatus	sp,
		SeverityLevel			severity
	) {
		StatusItem si = sp.addItem(severity, _errorCode, getCause());

		if (getMessage() != null) {
			si.addDescription(DescriptionItem.REASON_TEXT, getMessage());
		}

		si.addDescription(Messages.getMessage("ConversionException_Element_Name"), _elemName);
		si.addDescription(Messages.getMessage("ConversionException_DataType"), Integer.toString(_dataType));
		si.addDescription(Messages.getMessage("ConversionException_DataFormat"), Integer.toString(_dataFormat));
		si.addDescription(DescriptionItem.REASON_VALUE, _value);

		return si;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Omits elemName and value when null. For example, elemName null, type 3, format 0, code 7
		// and value null give "ConversionException [dataType=3, dataFormat=0, errorCode=7, ]".
		StringBuilder builder = new StringBuilder();
		builder.append("ConversionException [");
		if (_elemName != null) {
			builder.append("elemName=");
			builder.append(_elemName);
			builder.append(", ");
		}
		builder.append("dataType=");
		builder.append(_dataType);
		builder.append(", dataFormat=");
		builder.append(_dataFormat);
		builder.append(", errorCode=");
		builder.append(_errorCode);
		builder.append(", ");
		if (_value != null) {
			builder.append("value=");
			builder.append(_value);
		}
		builder.append("]");
		return builder.toString();
	}


}
