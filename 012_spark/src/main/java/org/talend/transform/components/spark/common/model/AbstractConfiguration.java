package org.talend.transform.components.spark.common.model;

import com.valtano.transform.struct.StructNode;
import com.valtano.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.dataflow.common.AbstractFileParms;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.signature.SignatureType;

/**
 * Holds record-signature settings as strings and derives the SignatureType from them. Each setter
 * for separator, start, end, signature, min or max size may overwrite the type, so the last setter
 * called wins.
 */
public abstract class AbstractConfiguration implements IConfiguration {

	private SignatureType signatureType;

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Property name for the {@link #endsWith} field.
	 */
	public static final String END_WITH = "END_WITH"; //$NON-NLS-1$

	/**
	 * Property name for the {@link #footerSize} field.
	 */
	public static final String FOOTER_SIZE = "FOOTER_SIZE"; //$NON-NLS-1$

	/**
	 * Used for signature content end-of-line value.
	 */
	private String endsWith;

	/**
	 * The footer length.
	 */
	private String footerSize;

	/**
	 * The signature content.
	 */
	private String signature;

	/**
	 * Not cleared by reset(), nor are testFilePath, inputRecPath, fields and sampleFiles.
	 */
	private String signatureFieldSize;

	/**
	 * The minimum record length. Used for a record Signature.
	 */
	private String minSize;

	/**
	 * The max. block size.
	 */
	private String maxBlkSize;

	/**
	 * The maximum record length. Used for a record Signature.
	 */
	private String maxSize;

	/**
	 * Used for record Signature.
	 */
	private String separator;

	/**
	 * Used for signature content start value.
	 */
	private String startsWith;

	private String testFilePath;

	private Fields fields;

	/**
	 * Used for regular expression for a record Signature.
	 */
	private boolean isRegexStart;

	/**
	 * Used for regular expression for a record signature.
	 */
	private boolean isRegexEnd;

	private String inputRecPath;

	boolean isValid;

	private String sampleFiles;

	/**
	 * reset() runs first so every size and content field is non-null before the setters below
	 * compare them.
	 */
	public AbstractConfiguration(final AbstractFileParms isc) {
		// The setters that follow each re-derive the type in turn: separator, then start, then
		// end, then signature. The final setSignatureType call replaces whatever they derived with
		// the value from isc.
		this.reset();
		setMinSize(isc.getMinRecLen());
		setMaxSize(isc.getMaxRecLen());
		setMaxBlkSize(isc.getMaxBlkSize());
		setSeparator(isc.getSeparator());
		setStartWith(isc.getStartsWith());
		this.isRegexStart = isc.isRegexStart();
		this.isRegexEnd = isc.isRegexEnd();
		setEndWith(isc.getEndsWith());
		setSignature(isc.getSignature());
		// Footer and field size are assigned directly because they take no part in type
		// derivation.
		this.footerSize = isc.getFooterLen();
		this.signatureFieldSize = isc.getSignatureFieldSize();
		this.testFilePath = isc.getTestFilePath();
		this.inputRecPath = isc.getInputRecordRoot();
		setSignatureType(isc.convertSignatureType());
	}

	@Override
	public void setRegexStart(final boolean isRegex) {
		this.isRegexStart = isRegex;
	}

	@Override
	public boolean isRegexStart() {
		return this.isRegexStart;
	}

	@Override
	public void setRegexEnd(final boolean isRegex) {
		this.isRegexEnd = isRegex;
	}

	@Override
	public boolean isRegexEnd() {
		return this.isRegexEnd;
	}

	@Override
	public void reset() {
		this.setSignatureType(SignatureType.UNKNOWN);
		this.endsWith = "";
		this.footerSize = "";
		this.signature = "";
		this.minSize = "";
		this.maxSize = "";
		this.maxBlkSize = "";
		this.separator = "";
		this.startsWith = "";
		this.isRegexStart = false;
		this.isRegexEnd = false;
		isValid = false;
	}

	/**
	 * @return the end-of-line data for a signature
	 */
	@Override
	public final String getEndWith() {
		return this.endsWith;
	}

	@Override
	public final String getFooterSize() {
		return this.footerSize;
	}

	@Override
	public final boolean isFooterSizeValid() {
		return isValidInteger(this.footerSize);
	}

	/**
	 * This returns the size of the footer for the signature.
	 *
	 * @return the footer size, or 0 when it is blank.
	 */
	@Override
	public final int getFooterSizeAsInt() {
		// Blank gives 0. A non-numeric value throws NumberFormatException, so check
		// isFooterSizeValid first.
		return parseInt(this.footerSize);
	}

	@Override
	public final boolean isMinSizeValid() {
		return isValidInteger(this.minSize);
	}

	@Override
	public boolean isMaxSizeValid() {
		return isValidInteger(this.maxSize);
	}

	@Override
	public boolean isMaxBlkSizeValid() {
		return isValidInteger(this.maxBlkSize);
	}

	/**
	 * A blank value counts as valid, because it means unset and parses to 0. "abc" and
	 * "3000000000" fail: the second overflows int.
	 */
	protected final boolean isValidInteger(String value) {
		if (!StringUtils.isBlank(value)) {
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the min record size for a signature
	 */
	@Override
	public final int getMinSizeAsInt() {
		return parseInt(this.minSize);
	}

	@Override
	public final int getMaxSizeAsInt() {
		return parseInt(this.maxSize);
	}

	/**
	 * Blank or null gives 0; anything else must parse as an int or this throws
	 * NumberFormatException.
	 */
	public final int parseInt(String value) {
		if (StringUtils.isBlank(value)) {
			return 0;
		}
		return Integer.parseInt(value);
	}

	/**
	 * @return the max record size for a signature
	 */
	@Override
	public final String getMaxSize() {
		return this.maxSize;
	}

	/**
	 * @return the min record size for a signature
	 */
	@Override
	public final String getMinSize() {
		return this.minSize;
	}

	/**
	 * @return the maxBlkSize
	 */
	@Override
	public String getMaxBlkSize() {
		return this.maxBlkSize;
	}

	@Override
	public int getMaxBlkSizeAsInt() {
		return parseInt(this.maxBlkSize);
	}

	/**
	 * @return the separator for a signature
	 */
	@Override
	public final String getSeparator() {
		return this.separator;
	}

	/**
	 * @return the signature.
	 */
	@Override
	public final String getSignature() {
		return this.signature;
	}

	@Override
	public final String getSignatureFieldSize() {
		return this.signatureFieldSize;
	}

	/**
	 * @return the start content of a signature
	 */
	@Override
	public final String getStartWith() {
		return this.startsWith;
	}

	@Override
	public final String getTestSignatureFilePath() {
		return this.testFilePath;
	}

	@Override
	public Fields getFields() {
		return fields;
	}

	@Override
	public void setFields(Fields fields) {
		this.fields = fields;
	}

	/**
	 * @param endOfLine the footer size to set
	 */
	@Override
	public final void setFooterSize(final String endOfLine) {
		this.footerSize = endOfLine;
	}

	@Override
	public final void setSignatureFieldSize(final String signatureFieldSize) {
		this.signatureFieldSize = signatureFieldSize;
	}

	@Override
	public final void setTestSignatureFilePath(final String testFile) {
		// Trims the path, so a null argument throws NullPointerException.
		this.testFilePath = testFile.trim();
	}

	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public final void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void setSignatureType(SignatureType curValue) {
		this.signatureType = curValue;
	}

	@Override
	public SignatureType getSignatureType() {
		return this.signatureType;
	}

	/**
	 * Given a structure, calculate the default min and max sizes when either is unset.
	 */
	@Override
	public void setDefaultSizes() {
		// Only the empty side is filled. For example, min "10" with max "" keeps "10" and takes
		// the default max. A value of only spaces is not empty and is kept.
		if (this.minSize.isEmpty() || this.maxSize.isEmpty()) {
			String[] minMax = SignatureUtil.createDefaultMinMaxSize(getStructureNode());
			// Both sizes go through the setters so the FIELDS or FIXED_LENGTH choice is
			// re-derived.
			setMinSize(this.minSize.isEmpty() ? minMax[0] : this.minSize);
			setMaxSize(this.maxSize.isEmpty() ? minMax[1] : this.maxSize);
		}
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder().append("Configuration [") //$NON-NLS-1$
				.append("type=").append(this.signatureType) //$NON-NLS-1$
				.append(", separator=").append(this.separator) //$NON-NLS-1$
				.append(", startsWith=").append(this.startsWith) //$NON-NLS-1$
				.append(", endsWith=").append(this.endsWith) //$NON-NLS-1$
				.append(", signature=").append(this.signature) //$NON-NLS-1$
				.append(", signatureFieldSize=").append(this.signatureFieldSize) //$NON-NLS-1$
				.append(", maxSize=").append(this.maxSize) //$NON-NLS-1$
				.append(", minSize=").append(this.minSize) //$NON-NLS-1$
				.append(", maxBlkSize=").append(this.maxBlkSize) //$NON-NLS-1$
				.append(", footerSize=").append(this.footerSize) //$NON-NLS-1$
				.append(", testFilePath=").append(this.testFilePath) //$NON-NLS-1$
				.append("]"); //$NON-NLS-1$
		return str.toString();
	}

	private void doFields() {
		// A signature of only spaces is ignored and leaves the type as it was. This does not check
		// min against max, so setSignature gives FIELDS even when the sizes are equal.
		if (!this.signature.trim().isEmpty()) {
			this.setSignatureType(SignatureType.FIELDS);
		}
	}

	private void doFixedSize() {
		// Only refines a type already set to FIELDS or FIXED_LENGTH; any other type is left
		// unchanged.
		if (SignatureType.FIELDS.equals(this.signatureType)
				|| (SignatureType.FIXED_LENGTH.equals(this.signatureType))) {
			// Equal, non-empty sizes mean fixed length. Min "80" and max "80" give FIXED_LENGTH;
			// min "10" and max "80", or an empty max, give FIELDS.
			this.setSignatureType(this.maxSize.isEmpty() || !this.maxSize.equals(this.minSize)
					? SignatureType.FIELDS
					: SignatureType.FIXED_LENGTH);
		}
	}

	private void doSeparator() {
		if (!this.separator.isEmpty()) {
			this.setSignatureType(SignatureType.SEPARATOR);
		}
	}

	private void doStartEnd() {
		// With no start value the type is untouched, so setting only an end value changes nothing.
		if (!this.startsWith.isEmpty()) {
			this.setSignatureType(this.endsWith.isEmpty() ? SignatureType.START_WITH : SignatureType.START_END);
		}
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	@Override
	public final void setMaxSize(final String maxSize) {
		this.maxSize = maxSize;
		doFixedSize();
	}

	/**
	 * @param minSize the minSize to set
	 */
	@Override
	public final void setMinSize(final String minSize) {
		this.minSize = minSize;
		doFixedSize();
	}

	/**
	 * @param maxBlkSize the maxBlkSize to set
	 */
	@Override
	public void setMaxBlkSize(final String maxBlkSize) {
		this.maxBlkSize = maxBlkSize;
	}

	/**
	 * @param signature the content of signature
	 */
	@Override
	public final void setSignature(final String signature) {
		this.signature = signature;
		doFields();
	}

	/**
	 * @param separator The signature separator.
	 */
	@Override
	public final void setSeparator(final String separator) {
		this.separator = separator;
		doSeparator();
	}

	/**
	 * @param endWith the end-of-line data for the signature
	 */
	@Override
	public final void setEndWith(final String endWith) {
		this.endsWith = endWith;
		doStartEnd();
	}

	/**
	 * @param startWith the signature start data value.
	 */
	@Override
	public final void setStartWith(final String startWith) {
		this.startsWith = startWith;
		doStartEnd();
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	@Override
	public SignatureType[] getCompatibleSignatureTypes() {
		StructNode structNode = getStructureNode();
		SchemaExternalConstants.Representation rep = getInputRepresentation();
		// With no input representation no type is compatible.
		if (rep == null) {
			return new SignatureType[] {};
		}
		switch (rep) {
		case AVRO:
			return new SignatureType[] { SignatureType.NONE };
		case COBOL:
			return FieldUtil.isVariableBlockedFormat(structNode)
					? new SignatureType[] { SignatureType.VARIABLE_BLOCKED }
					: new SignatureType[] { SignatureType.FIELDS, SignatureType.FIXED_LENGTH };
		case EDIFACT:
		case HL7V2:
		case SAP_IDOC:
		case X12:
			return new SignatureType[] { SignatureType.START_END, SignatureType.START_WITH };
		case XML:
		case JSON:
			return new SignatureType[] { SignatureType.SEPARATOR, SignatureType.START_END, SignatureType.START_WITH };
		case FLAT:
			// Binary encoding is tested before positional, so a binary positional structure gets
			// only FIELDS and FIXED_LENGTH.
			return (FieldUtil.isBinaryPhysicalEncoding(structNode))
					? new SignatureType[] { SignatureType.FIELDS, SignatureType.FIXED_LENGTH }
					: (FieldUtil.isPositional(structNode))
							? new SignatureType[] { SignatureType.FIELDS, SignatureType.START_END,
									SignatureType.START_WITH, SignatureType.SEPARATOR }
							: new SignatureType[] { SignatureType.SEPARATOR, SignatureType.START_END,
									SignatureType.START_WITH };
		case CSV:
			return new SignatureType[] { SignatureType.SEPARATOR, SignatureType.START_END, SignatureType.START_WITH };
		}
		// Representations not listed above have no compatible types.
		return new SignatureType[] {};
	}

	// Falls back to the first compatible signature type when the current one is
	// not in the compatible list.
	@Override
	public void setCompatibleSignatureType() {
		SignatureType configSigType = getSignatureType();
		if (configSigType == null) {
			this.setSignatureType(SignatureType.UNKNOWN);
		}
		SignatureType[] compSigTypes = getCompatibleSignatureTypes();
		// An empty compatible list leaves the current type unchanged.
		if (compSigTypes.length > 0 && !Arrays.asList(compSigTypes).contains(configSigType)) {
			this.setSignatureType(compSigTypes[0]);
		}
	}

	@Override
	public void setInputRecord(String recPath) {
		this.inputRecPath = recPath;
	}

	@Override
	public String getInputRecord() {
		return this.inputRecPath;
	}

	@Override
	public void setSampleFiles(String pSampleFiles) {
		sampleFiles = pSampleFiles;
	}

	@Override
	public String getSampleFiles() {
		return sampleFiles;
	}
}
