/*
 * Builds the label text, fonts, style ranges, tooltips and tooltip icons for DSQL map elements
 * shown on one side of a tree mapper. getText and getStyleRanges both start from getLabel, which
 * takes the name and adds a type suffix (array bounds, choice, map), then extra suffixes
 * (representation, streaming, choice alternative index, split or unrolled), followed by an
 * optional shortened description. Fonts show mapping state: bold when the element or its children
 * are mapped (left side) or have defined fragments (right side), and italic for enum symbols.
 * Tooltips give fragment issues first, then a streaming warning, then the full description. The
 * italic-bold font is created lazily and belongs to this instance until dispose.
 */
package org.talend.transform.dsql.mapper.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.mapper.DsqlMapperActivator;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;
import org.talend.transform.treemapper.TreeMapper;

public class InternalDsqlLabelProvider {

	/**
	 * Trimmed descriptions longer than this are cut and end in "...": a 60-character description
	 * shows its first 50 characters plus "...", and the tooltip then carries the whole text.
	 */
	private final static int DESCRIPTION_MAX_LENGTH = 50;
	private final static String NAME_AND_DESC_SEP = "   ";
	private final static String CHOICE_SUFFIX = " {choice}";
	private final static String MAP_SUFFIX = " [map]";
	private final static String ALTERNATIVE_SUFFIX_BEGIN = " {@";
	private final static String ALTERNATIVE_SUFFIX_END = "}";
	private final static String DESC_SUFFIX = "...";
	private final static String SPLIT_FROM_ARRAY =
			" (" + Messages.getMessage("DsqlLabelProvider.split") + ")";
	private final static String UNROLLED_FROM_ARRAY =
			" (" + Messages.getMessage("DsqlLabelProvider.unrolled") + ")";
	private final static String STREAMED_SUFFIX =
			" (" + Messages.getMessage("DsqlLabelProvider.streamed") + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * Source of the map, the mapping and the fragment state; it is queried on every call, so
	 * labels always reflect the current state.
	 */
	private DsqlMapperServices editor;
	/**
	 * Selects which representation properties are checked (left reads input, right reads output)
	 * and which test decides bold.
	 */
	private TreeMapper.Side side;
	private boolean showDescription;

	/**
	 * Unlike the registry fonts, this font is created here, so dispose must release it.
	 */
	private Font italicBoldFont;
	
	
	public InternalDsqlLabelProvider(DsqlMapperServices editor,
			TreeMapper.Side side,
			boolean displayDescription) {
		this.editor = editor;
		this.side = side;
		this.showDescription = displayDescription;
	}

	public Image getImage (Object element) {
		return null;
	}
	
	/**
	 * Every element passed to the public methods must be a DSQLMapElem, otherwise the cast throws;
	 * all label logic works on the adapted element.
	 */
	protected DSQLMapElem getDsqlMapElem (Object element) {
		
		return DsqlMapServicesUtils.adapt((DSQLMapElem)element);
	}
	
	public String getText (Object element) {
		DSQLMapElem mapElem = getDsqlMapElem (element);
		// The description is added only when it is enabled and not blank, after a three-space
		// separator: "customer" with "Client record" becomes "customer   Client record".
		return  (! showDescription (mapElem) || ! hasDescriptionText (mapElem))  ?
				getLabel (mapElem)  : getLabel (mapElem) + NAME_AND_DESC_SEP + getDescriptionText (mapElem);
	}

	/**
	 * Order matters: name, then type suffix, then extra suffixes, e.g. an array "items" with min
	 * 1, no max and choice items gives "items (1:*) {choice}".
	 */
	protected String getLabel (DSQLMapElem mapElem) {
		
		String name = getName (mapElem);
		String label = addBaseSuffix (mapElem, name);
		return addExtraSuffix (mapElem, label);
	}
	
	protected String getName (DSQLMapElem dsqlElem) {
		return dsqlElem.getName();
	}

	protected String addBaseSuffix (DSQLMapElem dsqlElem, String label) {
		DSQLMapElemType elemType = dsqlElem.getElemType();
		
		// Only arrays, choices and maps get a type suffix; every other type keeps the bare name.
		switch (elemType) {
		case ARRAY:
			return appendArraySuffix (dsqlElem, label);
		case CHOICE:
			return appendChoiceSuffix (label);
		case MAP:
			return appendMapSuffix (label);
		default:
			return label;
		}
	}

	// All NOT including choice and map
	protected String addExtraSuffix (DSQLMapElem mapElem, String label) {
		String result = label;

		DSQLMapElemType elemType = mapElem.getElemType();
		
		// AND ARRAY of choice/map
		if (elemType == DSQLMapElemType.ARRAY) {
			DSQLMapArray array = (DSQLMapArray)mapElem;
			DSQLMapElem arrayItem = array.getItem();
			if (arrayItem.getElemType() == DSQLMapElemType.CHOICE) {
				result = appendChoiceSuffix (result);
				
			} else if (arrayItem.getElemType() == DSQLMapElemType.MAP) {
				result = appendMapSuffix (result);
			}
		}
		
		// Root elements never show a representation name, even when they have representation
		// properties.
		if (! DSQLMapModelUtils.isRoot (mapElem) && providesRepresentation (mapElem)) {
		    result = appendRepresentationSuffix (result, DSQLMapModelUtils.getRepresentationName (mapElem));
		}

		if (DSQLMapModelUtils.isStreamingEnabled (editor.getDsqlMap(), mapElem)) {
			result = appendStreamingSuffix (result);
		}
		
		// A child of a choice shows its alternative index, e.g. " {@2}"; a negative index gives "
		// {@}".
		DSQLMapElem parent = DSQLMapModelUtils.getParent (mapElem);
		if (parent != null && parent.getElemType() == DSQLMapElemType.CHOICE) {
			DSQLMapChoice choice = (DSQLMapChoice)parent;
			int altIndex = DSQLMapModelUtils.getBaseAlternativeIndex (choice, mapElem);
			String altIndexStr = altIndex >= 0 ? Integer.toString (altIndex) : "";
			result += ALTERNATIVE_SUFFIX_BEGIN + altIndexStr + ALTERNATIVE_SUFFIX_END;
		}
		
		// Split takes precedence: an element that is both split and unrolled shows only the split
		// suffix.
		if (mapElem.isSplit()) {
			result += SPLIT_FROM_ARRAY;
		} else if (mapElem.isUnrolled()) {
			result += UNROLLED_FROM_ARRAY;
		}
		return result;

	}

	// Input side checks input representation properties, output side the output ones
	private boolean providesRepresentation (DSQLMapElem mapElem) {
		return side.isLeft() ?
				DSQLMapModelUtils.hasInputIoRepProps (mapElem) :
					DSQLMapModelUtils.hasOutputIoRepProps (mapElem);
	}

	
	/**
	 * Each bound comes from a representation property; a missing bound becomes -1 and shows the
	 * default, so min "1" and no max yields " (1:*)".
	 */
	protected String appendArraySuffix (DSQLMapElem dsqlElem, String label) {
	    
	    Object minOccurs = dsqlElem.getRepProp ("talend.min.occurs");
	    int min = getIntValue (minOccurs);
	    
	    Object maxOccurs = dsqlElem.getRepProp ("talend.max.occurs");
	    int max = getIntValue (maxOccurs);
	    
	    return label + " (" + getOccurLabel (min, "0") + ":" + getOccurLabel (max, "*") + ")";
	}
	
	
	/**
	 * Null gives -1; a String is parsed, and non-numeric text throws NumberFormatException; any
	 * other value is unboxed as an Integer and throws ClassCastException if it is not one.
	 */
	private int getIntValue (Object value) {
	    if (value == null) {
	        return -1;
	    }
	    if (value instanceof String) {
	        return Integer.valueOf ((String)value);
	    }
	    return (int)value;
	}
	
	/**
	 * Any negative value, including the -1 for an absent property, shows the default label.
	 */
	private String getOccurLabel (int value, String defLabel) {
	    return value >= 0 ? Integer.toString (value) : defLabel;
	}
	
	protected String appendChoiceSuffix (String label) {
		return label + CHOICE_SUFFIX;
	}
	
	protected String appendMapSuffix (String label) {
		return label + MAP_SUFFIX;
	}
	
	protected String appendStreamingSuffix (String label) {
		return label + STREAMED_SUFFIX;
	}
	
	protected String appendRepresentationSuffix (String label, String repName) {
		return label + " (" + repName + ")";
	}
	
	public Font getFont (Object element) {
		DSQLMapElem mapElem = getDsqlMapElem (element);

		// Enum symbols use italic fonts whatever the side.
		if (DsqlMapServicesUtils.isEnumSymbol (mapElem)) {
			return getFont ((DSQLSymbolElem)mapElem);
		}

		switch (side) {
		case LEFT:
			// Left side: bold when the element itself or any of its children is mapped.
			return (! editor.getDsqlMapping().isMapped (mapElem)) &&
					(! editor.getDsqlMapping().hasMappedChildren (mapElem)) ?
							getDefaultFont() : getBoldFont();
		case RIGHT :
			// Right side: bold when the element or its children have a defined virtual or model
			// fragment.
			return (! VirtualFragmentUtils.hasDefinedVirtualOrModelFragment (editor, mapElem)) &&
					(! VirtualFragmentUtils.hasChildrenWithDefinedVirtualOfModelFragment (editor, mapElem, true)) ?
							getDefaultFont() : getBoldFont();
		default:
			return getDefaultFont();
		}
	}

	protected Font getFont (DSQLSymbolElem symbolElem) {
		return editor.getDsqlMapping().isMapped (symbolElem) ?
				getItalicBoldFont() : getItalicFont();
	}

	public Color getForeground (Object element) {
		return null;
	}

	public Color getBackground (Object element) {
		return null;
	}

	public String getToolTipText (Object element) {
		DSQLMapElem mapElem = getDsqlMapElem (element);
		
		// Order of precedence: fragment issues, then the streaming warning, then the description;
		// null means no tooltip.
		if (editor.getDsqlFragments().hasFragmentIssues (mapElem)) {
			return getAllIssues (mapElem);
		}

		if (needStreamingWarning (mapElem)) {
			return Messages.getMessage ("DsqlLabelProvider.streamingIssue");
		}

		StringBuilder buf = null;
		// The description goes in the tooltip only when the label does not already show it in
		// full: descriptions are hidden or the text was cut.
		if (hasDescriptionText (mapElem) && (! showDescription || isDescriptionTruncated (mapElem))) {
			buf = new StringBuilder();
			buf.append (mapElem.getDescription());
		}
		return buf != null ? buf.toString() : null;
	}

	/**
	 * Errors come first and warnings second, joined by a newline; when either is empty only the
	 * other is returned, and both empty gives "".
	 */
	protected String getAllIssues (DSQLMapElem mapElem) {
		DsqlFragments.FragmentType fragmentType = editor.getDsqlFragments().getFragmentType (mapElem);
		FragmentErrors fragmentErrors =
				editor.getDsqlFragments().getFragmentErrors (mapElem, fragmentType);
		
		String warningMessages = getWarningMessages (mapElem);
		
		// Null errors become "" so the emptiness check and the join below still work.
		String errorMessages =
				fragmentErrors != null ? fragmentErrors.getAllErrors() : "";

		if (warningMessages == null || warningMessages.isEmpty()) {
			return errorMessages;
		}
		return errorMessages.isEmpty() ? warningMessages : errorMessages + "\n" + warningMessages;
	}


	protected String getWarningMessages (DSQLMapElem mapElem) {
		FragmentModel fragmentModel = editor.getDsqlFragments().getFragmentModel (mapElem);
		return fragmentModel != null && fragmentModel.hasFragmentWarnings() ?
				 fragmentModel.getFragmentWarnings().getAllMessages() : null;
	}

	/**
	 * Warns when streaming is enabled for the element but no fragment model exists for it.
	 */
	protected boolean needStreamingWarning (DSQLMapElem mapElem) {
		if (! editor.getDsqlFragments().hasFragmentModel (mapElem, true)) {
			if (DSQLMapModelUtils.isStreamingEnabled (editor.getDsqlMap(), mapElem)) {
				return true;
			}
		}
		
		return false;
	}
	
	public Image getToolTipImage (Object element) {
		DSQLMapElem mapElem = getDsqlMapElem (element);
		
		if (editor.getDsqlFragments().hasFragmentIssues (mapElem)) {
			// With issues, the icon follows the effective annotation type; a non-null type other
			// than error or warning returns null directly, so the streaming check is skipped.
			DsqlExprAnnotationType annotationType = DsqlFragmentErrorsUtils.getEffectiveAnnotationType (
					editor.getDsqlFragments(), mapElem);

			if (annotationType != null) {
				switch (annotationType) {
				case ERROR:
					return DsqlMapperActivator.getImage ("org.talend.transform.dsql.mapper.images.error1");
				case WARNING:
					return DsqlMapperActivator.getImage ("org.talend.transform.dsql.mapper.images.warn");
				default:
					return null;
				}
			}
		}
		if (needStreamingWarning (mapElem)) {
			return DsqlMapperActivator.getImage ("org.talend.transform.dsql.mapper.images.warn");
		}

		return null;
	}


	protected Color getForegroundColor (DSQLMapElem mapElem) {
		// Invisible elements are drawn in dark gray; null keeps the tree's default color.
		return mapElem.isInvisible() ?
				Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY) : null;
	}

	/**
	 * Ranges follow the text from getText: the first covers the label and the second covers the
	 * separator plus description. A 10-character label with description "abc" gives ranges
	 * starting at 0 (length 10) and 10 (length 6).
	 */
	protected StyleRange[] getStyleRanges (Object element) {
		List<StyleRange> styleRanges = new ArrayList<StyleRange>();

		DSQLMapElem mapElem = getDsqlMapElem (element);
		
		int startIndex = 0;
		String label = getLabel (mapElem);
		int length = label.length();
		Color foregroundColor = getForegroundColor (mapElem);

		StyleRange labelStyle = new StyleRange();
		labelStyle.start = startIndex;
		labelStyle.length = length;

		labelStyle.foreground = foregroundColor;
		labelStyle.font = getFont (mapElem);

		styleRanges.add (labelStyle);

		startIndex = length;
		if (showDescription (mapElem) && hasDescriptionText (mapElem)) {
			String desc = getDescriptionText (mapElem);
			
			// The separator is counted because this range starts right at the end of the label.
			length = desc.length() + NAME_AND_DESC_SEP.length();

			Color descColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

			StyleRange descStyle = new StyleRange();
			descStyle.start = startIndex;
			descStyle.length = length;
			descStyle.foreground = descColor;
			descStyle.font = getItalicFont();
			
			styleRanges.add (descStyle);
		}

		return styleRanges.toArray (new StyleRange[styleRanges.size()]);
	}

	/**
	 * Hook per element; this version ignores the element and uses the constructor flag.
	 */
	protected boolean showDescription (DSQLMapElem dsqlElem) {
		return showDescription;
	}

	protected boolean hasDescriptionText (DSQLMapElem dsqlElem) {
		String description = dsqlElem.getDescription();
		if (description == null || description.trim().isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Needs a non-null description, so callers check hasDescriptionText first.
	 */
	protected boolean isDescriptionTruncated (DSQLMapElem dsqlElem) {
		String description = dsqlElem.getDescription().trim();
		if (description.length() > DESCRIPTION_MAX_LENGTH) {
			return true;
		}
		return false;
	}

	protected String getDescriptionText (DSQLMapElem dsqlElem) {
		String description = dsqlElem.getDescription().trim();
		if (description.length() > DESCRIPTION_MAX_LENGTH) {
			description = description.substring (0, DESCRIPTION_MAX_LENGTH);
			description += DESC_SUFFIX;
		}
		return description;
	}

	protected Font getDefaultFont() {
		return JFaceResources.getFontRegistry().get (JFaceResources.DEFAULT_FONT);
	}

	protected Font getItalicFont() {
		return JFaceResources.getFontRegistry().getItalic (JFaceResources.DEFAULT_FONT);
	}

	protected Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold (JFaceResources.DEFAULT_FONT);
	}
	
	protected Font getItalicBoldFont() {
		// Built once from the default font descriptor with italic and bold set, then reused until
		// dispose.
		if (italicBoldFont == null) {
			FontDescriptor fontDesc = JFaceResources.getFontRegistry().defaultFontDescriptor();
			fontDesc = fontDesc.setStyle (SWT.ITALIC | SWT.BOLD);
			italicBoldFont = fontDesc.createFont (Display.getDefault());
		}
		return italicBoldFont;
	}

	/**
	 * Frees only the font this instance created; registry fonts are managed by JFace. Resetting
	 * the field lets a later call create it again.
	 */
	public void dispose() {
		
		if (italicBoldFont != null) {
			italicBoldFont.dispose();
			italicBoldFont = null;
		}
	}
}
