/*
 * Decodes one validation report from a flat list of tagged values and replays it as a status item
 * on the current map execution context. The reading constructor walks the list with the _nextIndex
 * cursor. It reads a fixed report header, then an optional location block and an optional run of
 * descriptions, and it stops before the next report tag so that getNextIndex can hand the cursor
 * on to the next element. addSingleReport later copies the decoded fields into a StatusItem
 * created by the context and can attach that item to a parent.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;

public class ValidationElemImpl implements ValidationElem {

	protected static final int TAG_REPORT = 1;
	protected static final int TAG_LOCATION = 2;
	protected static final int TAG_DESCRIPTION = 3;

	private int _code;
	
	/**
	 * @see StatusItem#setValidateCode(int)
	 */
	private int _validateCode;		

	private int _severity;
	
	private int _side;

	private String _mapElemString;

	public String _location;

	private int _lineNumber;

	private int _columnNumber;

	private int _nextIndex;

	public List<DescriptionItem> _descriptions;
	
	/**
	 * Reads only a location: _nextIndex starts at 0, so args[0] is the line and args[1] the
	 * column. For example, [12, 5] gives L12C5, and code, severity and side stay 0.
	 */
	public ValidationElemImpl(List<?> args, String mapElemString) {

		consumeLocation(args);

		_mapElemString = mapElemString;
	}

	/**
	 * Example: [1, 5, 0, 2, "m", 1, 2, 10, 4, 3, 7, "n", "v"] read from index 0 gives code 5,
	 * validate code 0, severity 2, map element "m" and side 1. It also gives location L10C4 and
	 * one description (7, n, v), and leaves _nextIndex at 13.
	 */
	public ValidationElemImpl(List<?> source, int nextItemIndex) {

		// 1. Consuming status item
		_nextIndex = nextItemIndex;
		// After the tag the header holds code, validate code, severity, map element string and
		// side, in that order. A value of any other type in one of these slots makes its cast
		// throw ClassCastException.
		int tag = ((Number) source.get(_nextIndex++)).intValue();
		if (tag != TAG_REPORT) {
			throw new IllegalArgumentException("Invalid tag at: "
				+ (_nextIndex-1)
				+ " in: "
				+ source);
		}  
		_code = ((Number) source.get(_nextIndex++)).intValue();
		_validateCode = ((Number) source.get(_nextIndex++)).intValue();
		_severity = ((Number) source.get(_nextIndex++)).intValue();
		_mapElemString = (String) source.get(_nextIndex++);
		_side = ((Number) source.get(_nextIndex++)).intValue();
		
		// A report made only of a header is complete when the list ends here.
		if(_nextIndex>=source.size()) return;

		// 2. Consuming optional inner objects:

		// 2.1 The first object is optionally the location
		tag = ((Number) source.get(_nextIndex++)).intValue();
		// An unknown tag matches no case and is consumed without effect, and the second block is
		// then tried.
		switch (tag) {
		case TAG_LOCATION:
			consumeLocation(source);
			break;
		case TAG_DESCRIPTION:
			consumeDescriptions(source);
			break;
		case TAG_REPORT:
			// A report tag starts the next element, so the cursor steps back onto it for the
			// caller to pick up through getNextIndex.
			_nextIndex--;
			return;
		}

		if(_nextIndex>=source.size()) return;
		
		// 2.2 The second object is optionally the descriptions
		tag = ((Number) source.get(_nextIndex++)).intValue();
		switch (tag) {
		case TAG_DESCRIPTION:
			consumeDescriptions(source);
			break;
		case TAG_REPORT:
			_nextIndex--;
			return;
		}
	}

	@Override
	public int getNextIndex() {
		return _nextIndex;
	}

	@Override
	public StatusItem addSingleReport(StatusItem parentStatusItem) {

		MapExecutionRuntimeContext currentStatus = MapExecutionRuntimeContextManager.get();
		
		// Severity is stored as a number and mapped back to a SeverityLevel here. Line and column
		// stay 0 when no location was decoded.
		StatusItem re = currentStatus.addItem(SeverityLevel.toSeverityLevel(_severity), _code);
		re.setValidateCode(_validateCode);	
		// set location
		re.setLineNumber(_lineNumber);
		re.setColumnNumber(_columnNumber);
		
		// set descriptions, can be null
		if (_descriptions != null)
			re.getDescriptionItems().addAll(_descriptions);

		// set the map node
		String mapElemString = getMapElemString();
		// A null or empty map element string adds no map node.
		if(mapElemString!=null && mapElemString.length()>0)
			currentStatus.addMapNode(re, mapElemString);

		// set the side
		if (_side == 1)
			re.setSide(1);
		else
			re.setSide(2);

		// set itself into the parent
		if (parentStatusItem != null) 
			parentStatusItem.addItem(re);

		// Side 1 is kept, and every other stored value, including 0, is reported as side 2. The
		// item is returned even when no parent was given.
		return re;
	}

	@Override
	public void setCode(int code) {
		_code = code;
	}

	@Override
	public void setSeverity(SeverityLevel severityLevel) {
		_severity = severityLevel.getNumValue();
	}
	
	private void consumeLocation(List<?> args) {

		_lineNumber = ((Number) args.get(_nextIndex++)).intValue();
		_columnNumber = ((Number) args.get(_nextIndex++)).intValue();

		setLocationString();
	}
	
	private void setLocationString() {
		_location = "L" + _lineNumber + "C" + _columnNumber;
	}

	private void consumeDescriptions(List<?> args) {

		// Each description is a reason int, a name string and then a value. If the list ends right
		// after the name, the value is missing and becomes the text "null".
		for (;;) {
			// 1 the reason int
			int reason = ((Number) args.get(_nextIndex++)).intValue();

			// 2 the name String
			String name = (String) args.get(_nextIndex++);

			// 3 the value object
			Object obj = null;
			if(_nextIndex<args.size()) 
				obj = args.get(_nextIndex++);
			String value = valueToString(obj);

			// and add
			addDescription(reason, name, value);

			if (_nextIndex >= args.size())
				return;

			// the tag of the next object, could be either one constant or another Description
			int tag = ((Number) args.get(_nextIndex++)).intValue();

			// Another description tag after a description repeats the loop. Any other tag is
			// pushed back so the caller's switch sees it.
			switch (tag) {
			case TAG_DESCRIPTION:
				continue;
			default:
				// step back to the start of the tag
				_nextIndex--;
				return;
			}
		}
	}

	@Override
	public void addDescription(int reason, String name, String value) {
				
		DescriptionItem di = new DescriptionItemImpl (name, value, reason, 0);
		
		// The list is created on first use, so it stays null for a report without descriptions.
		if(_descriptions==null) {
			_descriptions = new ArrayList<DescriptionItem>();
		}
		_descriptions.add(di);
	}

	private String valueToString(Object obj) {
		if(obj != null)
			return obj.toString();
		else
			return "null";
	}

	public int getCode() {
		return _code;
	}
	
	public int getValidateCode() {
		return _validateCode;
	}

	public int getSeverity() {
		return _severity;
	}

	public int getSide() {
		return _side;
	}

	public String getMapElemString() {
		return _mapElemString;
	}

	public String getLocation() {
		return _location;
	}

	public int getLineNumber() {
		return _lineNumber;
	}

	public int getColumnNumber() {
		return _columnNumber;
	}

	public List<DescriptionItem> getDescriptions() {
		return _descriptions;
	}

}
