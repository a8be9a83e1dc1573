/*
 * Holds the delimiter characters, character encoding and parsing options used to read or write HL7
 * v2 text, as a mutable settings object that implements RepConfiguration. All constructors lead
 * into the eight-argument one. It fixes the segment delimiter to a carriage return and turns a
 * null encoding into the platform default charset name. An instance can come from the standard
 * defaults through getDefault, be copied from another instance, or be filled from the public
 * fields of an Hl7V2RepConfig. Every setting except the segment delimiter has a setter, and the
 * root element node is attached after construction.
 */
package org.talend.transform.io.hl7v2;

import java.nio.charset.Charset;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.Hl7V2RepConfig;

public class Hl7v2RepConfiguration implements RepConfiguration {
	private static final boolean DEFAULT_REORDER_SEGMENTS = false;
	/**
	 * This is private, has no setter and is not a constructor argument, so every instance splits
	 * segments on a carriage return.
	 */
	private static final String DEFAULT_SEGMENTDELIM = "\r";
	public static final String DEFAULT_FIELDDELIM = "|";
	public static final String DEFAULT_COMPONENTDELIM = "^";
	public static final String DEFAULT_SUBCOMPONENTDELIM = "&";
	public static final String DEFAULT_REPETITIONCHAR = "~";
	public static final String DEFAULT_ESCCHAR = "\\";

	private boolean _reorderOutOfOrderSegments;
	private String _segmentDelimiter, _fieldDelimiter, _componentDelimiter, _subComponentDelimiter;
	private String _repetitionDelimiter, _escapeChar, _encoding;
	private Hl7v2ElemNode _rootElem;
	private boolean _includeEmptyTrailingFields;

	/**
	 * Gives reordering off, the standard | ^ & ~ \ delimiters, empty trailing fields included, and
	 * the platform default encoding, because the null encoding is resolved in the constructor.
	 */
	public static Hl7v2RepConfiguration getDefault() {
		return new Hl7v2RepConfiguration(DEFAULT_REORDER_SEGMENTS, DEFAULT_FIELDDELIM, DEFAULT_COMPONENTDELIM,
				DEFAULT_SUBCOMPONENTDELIM, DEFAULT_REPETITIONCHAR, DEFAULT_ESCCHAR, null);
	}

	public Hl7v2RepConfiguration(boolean pReorderOutOfOrderSegments, String pFieldDelimiter, String pComponentDelimiter,
			String pSubComponentDelimiter, String pRepetitionDelimiter, String pEscapeChar, String pEncoding) {
		// When this flag is not given, empty trailing fields are kept.
		this(pReorderOutOfOrderSegments, pFieldDelimiter, pComponentDelimiter, pSubComponentDelimiter, pRepetitionDelimiter,
				pEscapeChar, pEncoding, true);
	}

	public Hl7v2RepConfiguration(boolean pReorderOutOfOrderSegments, String pFieldDelimiter, String pComponentDelimiter,
			String pSubComponentDelimiter, String pRepetitionDelimiter, String pEscapeChar, String pEncoding,
			boolean includeEmptyTrailingFields) {
		_reorderOutOfOrderSegments = pReorderOutOfOrderSegments;
		_segmentDelimiter = DEFAULT_SEGMENTDELIM;
		_fieldDelimiter = pFieldDelimiter;
		_componentDelimiter = pComponentDelimiter;
		_subComponentDelimiter = pSubComponentDelimiter;
		_repetitionDelimiter = pRepetitionDelimiter;
		_escapeChar = pEscapeChar;
		// _encoding is still null at this point, so getEncodingOrDefault returns
		// Charset.defaultCharset().name(). For example, it gives "UTF-8" on a JVM whose default
		// charset is UTF-8.
		_encoding = (pEncoding == null ? getEncodingOrDefault() : pEncoding);
		_includeEmptyTrailingFields = includeEmptyTrailingFields;
		// No constructor argument supplies the root element, so callers must attach it with
		// setRootElem before they rely on getRootElem.
		_rootElem = null;
	}

	public Hl7v2RepConfiguration(Hl7v2RepConfiguration configuration) {
		// The root element is not carried over, so the copy starts with a null root. The source's
		// encoding is passed through getEncodingOrDefault, so a null set through setEncoding
		// becomes the platform default.
		this(configuration._reorderOutOfOrderSegments, configuration._fieldDelimiter, configuration._componentDelimiter,
				configuration._subComponentDelimiter, configuration._repetitionDelimiter, configuration._escapeChar,
				configuration.getEncodingOrDefault(), configuration._includeEmptyTrailingFields);
	}

	public Hl7v2RepConfiguration(Hl7V2RepConfig repConfig) {
		// This reads the config's public fields directly and passes through the seven-argument
		// constructor, so empty trailing fields are always included whatever the config holds.
		this(repConfig.reorderOutOfOrderSegments, repConfig.fieldDelimiter, repConfig.componentDelimiter,
				repConfig.subcomponentDelimiter, repConfig.repetitionDelimiter, repConfig.escapeChar, repConfig.encoding);
	}

	public boolean isReorderOutOfOrderSegments() {
		return _reorderOutOfOrderSegments;
	}

	public void setReorderOutOfOrderSegments(boolean reorderOutOfOrderSegments) {
		_reorderOutOfOrderSegments = reorderOutOfOrderSegments;
	}

	public String getSegmentDelimiter() {
		return _segmentDelimiter;
	}

	public String getFieldDelimiter() {
		return _fieldDelimiter;
	}

	public void setFieldDelimiter(String fieldDelimiter) {
		_fieldDelimiter = fieldDelimiter;
	}

	public String getComponentDelimiter() {
		return _componentDelimiter;
	}

	public void setComponentDelimiter(String componentDelimiter) {
		_componentDelimiter = componentDelimiter;
	}

	public String getSubComponentDelimiter() {
		return _subComponentDelimiter;
	}

	public void setSubComponentDelimiter(String subComponentDelimiter) {
		_subComponentDelimiter = subComponentDelimiter;
	}

	public String getRepetitionDelimiter() {
		return _repetitionDelimiter;
	}

	public void setRepetitionDelimiter(String repetitionDelimiter) {
		_repetitionDelimiter = repetitionDelimiter;
	}

	public String getEscapeChar() {
		return _escapeChar;
	}

	public void setEscapeChar(String escapeChar) {
		_escapeChar = escapeChar;
	}

	public String getEncoding() {
		return _encoding;
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public String getEncodingOrDefault() {
		// This differs from getEncoding only after setEncoding(null), because construction already
		// replaces a null encoding.
		return _encoding == null ? Charset.defaultCharset().name() : _encoding;
	}

	public boolean isIncludeEmptyTrailingFields() {
		return _includeEmptyTrailingFields;
	}

	public void setIncludeEmptyTrailingFields(boolean includeEmptyFields) {
		_includeEmptyTrailingFields = includeEmptyFields;
	}

	public void setRootElem(Hl7v2ElemNode rootElem) {
		_rootElem = rootElem;
	}

	public Hl7v2ElemNode getRootElem() {
		return _rootElem;
	}
}
