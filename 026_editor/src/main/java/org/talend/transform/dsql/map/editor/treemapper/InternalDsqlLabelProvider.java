/*
 * Builds the label text, fonts, style ranges and tooltips for each DSQL map element on one side of
 * a tree mapper. getText and getStyleRanges both start from getLabel, which adds a type suffix in
 * addBaseSuffix and then further suffixes in addExtraSuffix. When description display is on, they
 * append the trimmed, length-capped description after a fixed separator. Fonts depend on the side:
 * left elements turn bold when they or their children are mapped, right elements when they or
 * their children have a defined virtual or model fragment. Tooltips rank fragment errors first,
 * then the streaming warning, then the description; the italic-bold font is created lazily and
 * freed by dispose.
 */
package org.talend.transform.dsql.map.editor.treemapper;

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
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.annotations.DsqlExprAnnotationType;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.treemapper.TreeMapper;

public class InternalDsqlLabelProvider {

	/**
	 * After trimming, a longer description is cut to this many characters and ends with "...", and
	 * the tooltip then shows it in full.
	 */
	private static final int DESCRIPTION_MAX_LENGTH = 50;

	/**
	 * Sits between the label and the description, and getStyleRanges counts its length inside the
	 * description range.
	 */
	private static final String NAME_AND_DESC_SEP = "   ";

	private static final String CHOICE_SUFFIX = " {choice}";

	private static final String MAP_SUFFIX = " [map]";

	private static final String ALTERNATIVE_SUFFIX_BEGIN = " {@";
	private static final String ALTERNATIVE_SUFFIX_END = "}";

	private static final String DESC_SUFFIX = "...";

	/**
	 * These are resolved through Messages once, when the class is initialized, so the text stays
	 * the same for the life of the class.
	 */
	private static final String SPLIT_FROM_ARRAY = " (" + Messages.getMessage("DsqlLabelProvider.split") + ")";
	private static final String UNROLLED_FROM_ARRAY = " (" + Messages.getMessage("DsqlLabelProvider.unrolled") + ")";
	private static final String STREAMED_SUFFIX = " (" + Messages.getMessage("DsqlLabelProvider.streamed") + ")";

	private DsqlMapEditorApi editor;

	private TreeMapper.Side side;

	/**
	 * Set at construction, and showDescription(DSQLMapElem) returns it for every element, so a
	 * subclass can decide per element by overriding that method.
	 */
	private boolean showDescription;

	/**
	 * Created on first use by getItalicBoldFont and freed by dispose; the other fonts come from
	 * the JFace registry and are not owned here.
	 */
	private Font italicBoldFont;

	public InternalDsqlLabelProvider(DsqlMapEditorApi editor, TreeMapper.Side side,
			boolean displayDescription) {
		this.editor = editor;
		this.side = side;
		this.showDescription = displayDescription;

	}

	public Image getImage(Object element) {
		return null;
	}

	/**
	 * Every public entry point goes through this cast, so an element that is not a DSQLMapElem
	 * throws ClassCastException before it is adapted.
	 */
	protected DSQLMapElem getDsqlMapElem(Object element) {
		return DsqlMapServicesUtils.adapt((DSQLMapElem) element);
	}

	public String getText(Object element) {
		DSQLMapElem mapElem = getDsqlMapElem(element);
		return showDescription(mapElem) && hasDescriptionText(mapElem) ? getLabel(mapElem)
				+ NAME_AND_DESC_SEP + getDescriptionText(mapElem) : getLabel(mapElem);
	}

	/**
	 * Example: an ARRAY named "items" with no occurrence properties, whose item is a CHOICE,
	 * becomes "items (0:*) {choice}" before any representation, streaming, alternative or split
	 * suffix is added.
	 */
	protected String getLabel(DSQLMapElem mapElem) {
		String name = getName(mapElem);
		String label = addBaseSuffix(mapElem, name);
		// then add extra suffix if any
		label = addExtraSuffix(mapElem, label);
		return label;
	}

	protected String getName(DSQLMapElem dsqlElem) {
		return dsqlElem.getName();
	}

	protected String addBaseSuffix(DSQLMapElem dsqlElem, String label) {
		DSQLMapElemType elemType = dsqlElem.getElemType();
		switch (elemType) {
			case ARRAY:
				return appendArraySuffix(dsqlElem, label);
			case CHOICE:
				return appendChoiceSuffix(label);
			case MAP:
				return appendMapSuffix(label);
			default:
				return label;
		}
	}

	protected String addExtraSuffix(DSQLMapElem mapElem, String label) {
		String result = label;
		// for an array, append choice or map if the array item is a choice and map
		// respectively
		DSQLMapElemType elemType = mapElem.getElemType();
		if (elemType == DSQLMapElemType.ARRAY) {
			DSQLMapArray array = (DSQLMapArray) mapElem;
			// The base suffix already gave the array's bounds; this step describes the type of its
			// item.
			DSQLMapElem arrayItem = array.getItem();
			if (arrayItem.getElemType() == DSQLMapElemType.CHOICE) {
				result = appendChoiceSuffix(result);
			} else if (arrayItem.getElemType() == DSQLMapElemType.MAP) {
				result = appendMapSuffix(result);
			}
		}

		// add representation information (e.g. XML or JSON) for non-root elements
		// that have a representation
		if (!DSQLMapModelUtils.isRoot(mapElem) && DSQLMapModelUtils.hasRepresentation(mapElem)) {
			String representationName = DSQLMapModelUtils.getRepresentationName(mapElem);
			result = appendRepresentationSuffix(result, representationName);
		}

		// Whether streaming applies is decided against the editor's whole DSQL map, not from the
		// element alone.
		if (DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), mapElem)) {
			result = appendStreamingSuffix(result);
		}

		// add {@n} suffix if the element is alternative of a choice, with n representing
		// the index of alternative
		DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
		if (parent != null && parent.getElemType() == DSQLMapElemType.CHOICE) {
			DSQLMapChoice choice = (DSQLMapChoice) parent;
			// Index 2 gives " {@2}", and a negative index gives " {@}".
			int altIndex = DSQLMapModelUtils.getBaseAlternativeIndex(choice, mapElem);
			String altIndexStr = altIndex >= 0 ? Integer.toString(altIndex) : "";
			result += ALTERNATIVE_SUFFIX_BEGIN + altIndexStr + ALTERNATIVE_SUFFIX_END;
		}

		// if the element is split or unrolled, leave a trace by showing an additional text
		if (mapElem.isSplit()) {
			result += SPLIT_FROM_ARRAY;
		} else if (mapElem.isUnrolled()) {
			result += UNROLLED_FROM_ARRAY;
		}

		return result;
	}

	protected String appendArraySuffix(DSQLMapElem dsqlElem, String label) {
		// Bounds come from representation properties as a String or an Integer. A missing bound
		// becomes -1 and prints as "0" for min and "*" for max, so min "1" with no max gives "
		// (1:*)".
		Object minOccurs = dsqlElem.getRepProp("talend.min.occurs");
		int min = getIntValue(minOccurs);
		Object maxOccurs = dsqlElem.getRepProp("talend.max.occurs");
		int max = getIntValue(maxOccurs);
		return label + " (" + getOccurLabel(min, "0") + ":" + getOccurLabel(max, "*") + ")";
	}

	/**
	 * Null becomes -1, meaning unset. A non-numeric String throws NumberFormatException, and any
	 * type other than String or Integer throws ClassCastException.
	 */
	private int getIntValue(Object value) {
		if (value == null) {
			return -1;
		} else if (value instanceof String) {
			return Integer.valueOf((String) value);
		} else {
			return (Integer) value;
		}
	}

	/**
	 * Any negative value falls back to the default label, not only -1.
	 */
	private String getOccurLabel(int value, String defLabel) {
		return value >= 0 ? Integer.toString(value) : defLabel;
	}

	protected String appendChoiceSuffix(String label) {
		return label + CHOICE_SUFFIX;
	}

	protected String appendMapSuffix(String label) {
		return label + MAP_SUFFIX;
	}

	protected String appendStreamingSuffix(String label) {
		return label + STREAMED_SUFFIX;
	}

	protected String appendRepresentationSuffix(String label, String repName) {
		return label + " (" + repName + ")";
	}

	public Font getFont(Object element) {
		DSQLMapElem mapElem = getDsqlMapElem(element);

		// Enum symbols are handled before the side switch, so they get italic fonts on both sides.
		if (DsqlMapServicesUtils.isEnumSymbol(mapElem)) {
			return getFont((DSQLSymbolElem) mapElem);
		} else {
			switch (side) {
				case LEFT:
					// Bold when the element itself is mapped or any child reported by
					// hasMappedChildren is mapped; otherwise the default font.
					return !editor.getDsqlMapping().isMapped(mapElem)
							&& !editor.getDsqlMapping().hasMappedChildren(mapElem)
									? getDefaultFont()
									: getBoldFont();

				case RIGHT:
					return !VirtualFragmentUtils.hasDefinedVirtualOrModelFragment(editor, mapElem)
							&& !VirtualFragmentUtils
									.hasChildrenWithDefinedVirtualOfModelFragment(editor, mapElem, true)
											? getDefaultFont()
											: getBoldFont();
				// Any side other than LEFT or RIGHT uses the default font.
				default:
					return getDefaultFont();
			}
		}
	}

	/**
	 * Used for enum symbols: italic-bold when the symbol is mapped, plain italic otherwise.
	 */
	protected Font getFont(DSQLSymbolElem symbolElem) {
		return editor.getDsqlMapping().isMapped(symbolElem) ? getItalicBoldFont() : getItalicFont();
	}

	public Color getForeground(Object element) {
		return null;
	}

	public Color getBackground(Object element) {
		return null;
	}

	public String getToolTipText(Object element) {
		DSQLMapElem mapElem = getDsqlMapElem(element);

		// The order of these checks sets precedence: fragment errors win over the streaming
		// warning, which wins over the description; getToolTipImage follows the same order.
		if (editor.getDsqlFragments().hasFragmentErrors(mapElem)) {
			return getAllErrors(mapElem);
		} else if (needStreamingWarning(mapElem)) {
			return Messages.getMessage("DsqlLabelProvider.streamingIssue");
		} else {
			StringBuilder buf = null;
			if (hasDescriptionText(mapElem)) {
				// The tooltip shows the description only when the label does not show it in full,
				// either because display is off or because it was cut. The tooltip text is the
				// raw, untrimmed description.
				if (!showDescription || isDescriptionTruncated(mapElem)) {
					buf = new StringBuilder();
					buf.append(mapElem.getDescription());
				}
			}
			return buf != null ? buf.toString() : null;
		}
	}

	protected String getAllErrors(DSQLMapElem mapElem) {
		DsqlFragments.FragmentType fragmentType = editor.getDsqlFragments().getFragmentType(mapElem);
		FragmentErrors fragmentErrors = editor.getDsqlFragments()
				.getFragmentErrors(mapElem, fragmentType);
		// When no errors exist for the element's fragment type, the tooltip is an empty string
		// rather than null.
		return fragmentErrors != null ? fragmentErrors.getAllErrors() : ""; //$NON-NLS-1$
	}

	protected boolean needStreamingWarning(DSQLMapElem mapElem) {
		// Warns when streaming is enabled for the element but no fragment model is found for it.
		if (!editor.getDsqlFragments().hasFragmentModel(mapElem, true)
				&& DSQLMapModelUtils.isStreamingEnabled(editor.getDsqlMap(), mapElem)) {
			return true;
		}

		return false;
	}

	public Image getToolTipImage(Object element) {
		DSQLMapElem mapElem = getDsqlMapElem(element);

		if (editor.getDsqlFragments().hasFragmentErrors(mapElem)) {
			DsqlFragments.FragmentType fragmentType = editor.getDsqlFragments().getFragmentType(mapElem);
			FragmentErrors fragmentErrors = editor.getDsqlFragments()
					.getFragmentErrors(mapElem, fragmentType);
			// If errors are reported but none exist for the element's fragment type, control falls
			// through to the streaming check.
			if (fragmentErrors != null) {
				DsqlExprAnnotationType annotationType = fragmentErrors.getType();

				// Only ERROR and WARNING have icons. Any other annotation type returns null here
				// and skips the streaming check.
				switch (annotationType) {
					case ERROR:
						return DsqlMapEditorActivator
								.getImage("org.talend.transform.dsql.map.editor.images.error1");
					case WARNING:
						return DsqlMapEditorActivator
								.getImage("org.talend.transform.dsql.map.editor.images.warn");
					default:
						return null;
				}
			}
		}
		if (needStreamingWarning(mapElem)) {
			return DsqlMapEditorActivator
					.getImage("org.talend.transform.dsql.map.editor.images.warn");
		}

		return null;
	}

	protected Color getForegroundColor(DSQLMapElem mapElem) {
		// Invisible elements are drawn dark gray, and null keeps the tree's default foreground.
		return mapElem.isInvisible() ? Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY) : null;
	}

	protected StyleRange[] getStyleRanges(Object element) {
		List<StyleRange> styleRanges = new ArrayList<StyleRange>();
		DSQLMapElem mapElem = getDsqlMapElem(element);

		// The ranges match the string getText builds: the label starts at 0 and the description
		// range starts where the label ends.
		int startIndex = 0;
		String label = getLabel(mapElem);
		int length = label.length();
		Color foregroundColor = getForegroundColor(mapElem);
		StyleRange labelStyle = new StyleRange();
		labelStyle.start = startIndex;
		labelStyle.length = length;
		labelStyle.foreground = foregroundColor;
		// getFont receives the already adapted element and passes it through getDsqlMapElem again.
		labelStyle.font = getFont(mapElem);
		styleRanges.add(labelStyle);

		startIndex = length;

		if (showDescription(mapElem) && hasDescriptionText(mapElem)) {
			String desc = getDescriptionText(mapElem);
			// The range covers the separator plus the description. Example: label "id" and
			// description "key" give a range starting at 2 with length 6, matching "id   key".
			length = desc.length() + NAME_AND_DESC_SEP.length();
			Color descColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
			StyleRange descStyle = new StyleRange();
			descStyle.start = startIndex;
			descStyle.length = length;
			descStyle.foreground = descColor;
			descStyle.font = getItalicFont();
			styleRanges.add(descStyle);
		}
		return styleRanges.toArray(new StyleRange[styleRanges.size()]);
	}

	protected boolean showDescription(DSQLMapElem dsqlElem) {
		return showDescription;
	}

	protected boolean hasDescriptionText(DSQLMapElem dsqlElem) {
		String description = dsqlElem.getDescription();
		// A description of only whitespace counts as absent, so neither the label nor the tooltip
		// shows it.
		if (description == null || description.trim().isEmpty()) {
			return false;
		}
		return true;
	}

	protected boolean isDescriptionTruncated(DSQLMapElem dsqlElem) {
		// Expects a non-null description; getToolTipText calls it only after hasDescriptionText
		// has passed.
		String description = dsqlElem.getDescription().trim();
		if (description.length() > DESCRIPTION_MAX_LENGTH) {
			return true;
		}
		return false;
	}

	protected String getDescriptionText(DSQLMapElem dsqlElem) {
		String description = dsqlElem.getDescription().trim();
		if (description.length() > DESCRIPTION_MAX_LENGTH) {
			// remove characters beyond max length
			description = description.substring(0, DESCRIPTION_MAX_LENGTH);
			description += DESC_SUFFIX;
		}
		return description;
	}

	protected Font getDefaultFont() {
		return JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
	}

	protected Font getItalicFont() {
		return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
	}

	protected Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	protected Font getItalicBoldFont() {
		if (italicBoldFont == null) {
			// Starts from the registry's default font descriptor with both italic and bold set,
			// and creates the font on the default display.
			FontDescriptor fontDesc = JFaceResources.getFontRegistry().defaultFontDescriptor();
			fontDesc = fontDesc.setStyle(SWT.ITALIC | SWT.BOLD);
			italicBoldFont = fontDesc.createFont(Display.getDefault());
		}
		return italicBoldFont;
	}

	public void dispose() {
		// Disposes only the lazily created font. Resetting the field to null lets a later
		// getItalicBoldFont call create a new one.
		if (italicBoldFont != null) {
			italicBoldFont.dispose();
			italicBoldFont = null;
		}
	}

}
