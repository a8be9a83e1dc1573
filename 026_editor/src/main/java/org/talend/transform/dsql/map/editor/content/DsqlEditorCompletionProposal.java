package org.talend.transform.dsql.map.editor.content;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;
import org.talend.transform.dsql.map.services.doc.DsqlTokenType;

/**
 * Proposal that will be displayed by the DSQL content assist processors.
 *
 */
public class DsqlEditorCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	public static final String EXTRA_LABEL_STYLER_KEY = "org.talend.transform.dsql.map.editor.proposal.extra.label";

	private DsqlCompletionProposal<?> proposal;
	// lazy creation of the styled display string
	private StyledString styledDisplayString;

	// cache to avoid to re-compute a same text attribute.
	private static final Map<String, LabelStyler> LABEL_STYLERS = new HashMap<>();

	private String clauseKeyword;

	private Image image;

	private static LabelStyler getLabelStyler(String key, int defaultColorId) {
		LabelStyler labelStyler = LABEL_STYLERS.get(key);
		if (labelStyler == null) {
			// The theme service supplies the color for the key, and defaultColorId is used as the
			// fallback.
			Color color = DsqlMapEditorUtils.getColorFromThemeService(key, defaultColorId);
			labelStyler = new LabelStyler(color);
			LABEL_STYLERS.put(key, labelStyler);
		}
		return labelStyler;
	}

	private static LabelStyler getLabelStyler(DsqlTokenType.Info tokenInfo) {
		return getLabelStyler(tokenInfo.getFullKey(), tokenInfo.getDefaultColorId());
	}

	/**
	 * Constructor.
	 *
	 * @param proposal the proposal completion to wrap
	 * @param image    the image to display with the proposal
	 */
	public DsqlEditorCompletionProposal(DsqlCompletionProposal<?> proposal, Image image) {
		this.proposal = proposal;
		this.clauseKeyword = proposal.getClauseKeyword();
		this.image = image;
	}

	@Override
	public StyledString getStyledDisplayString() {
		// The styled string is built on first request and then reused, because the proposal's
		// strings are read only once.
		if (styledDisplayString == null) {
			styledDisplayString = buildStyledDisplayString(proposal.getKind(), getDisplayString(),
					proposal.getExtraDisplayString());
		}
		return styledDisplayString;
	}

	@Override
	public void apply(IDocument document) {
		try {
			// If the offset or length is outside the document, the document is left unchanged.
			document.replace(proposal.getReplacementOffset(), proposal.getReplacementLength(),
					proposal.getReplacementString());
		} catch (BadLocationException e) {
			// Ignore the error.
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		// The cursor lands relative to where the replacement starts, with an empty selection.
		// Example: offset 10 with cursor position 4 gives a caret at 14.
		return new Point(proposal.getReplacementOffset() + proposal.getCursorPosition(), 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return proposal.getAdditionalInfo();
	}

	@Override
	public String getDisplayString() {
		// Falls back to the inserted text when the proposal has no separate label.
		String displayString = proposal.getDisplayString();
		if (displayString != null) {
			return displayString;
		}
		return proposal.getReplacementString();
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public IContextInformation getContextInformation() {
		// no context actions
		return null;
	}

	/**
	 * Build the display string styled for a {@link DsqlCompletionProposal.Kind#CLAUSE} that is the
	 * keyword of the clause + the data model.
	 * 
	 * @param label the label to style
	 * @return the display string styled for a {@link DsqlCompletionProposal.Kind#CLAUSE}
	 */
	protected StyledString buildClauseStyledString(String label) {
		StyledString styledString = null;
		if (clauseKeyword != null) {
			// When the keyword is found past index 0, the text before it stays plain. When it is
			// found at index 0, the styled string starts with the keyword.
			int i = label.indexOf(clauseKeyword);
			if (i > 0) {
				String beforeClause = label.substring(0, i);
				styledString = new StyledString(beforeClause);
			}

			if (styledString == null) {
				styledString = new StyledString(clauseKeyword, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
			} else {
				styledString.append(clauseKeyword, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
			}

			String afterClause = label.substring(i + clauseKeyword.length());
			styledString.append(afterClause);

		} else {
			// no clause keyword: everything before the last space is styled
			int i = label.lastIndexOf(" ");
			String clauseStart = label.substring(0, i);
			String clauseEnd = label.substring(i);

			styledString = new StyledString(clauseStart, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
			styledString.append(clauseEnd);
		}
		return styledString;
	}

	/**
	 * Builds the {@link #styledDisplayString}. If proposal <code>kind</code> is:
	 * <ul>
	 * <li>{@link DsqlCompletionProposal.Kind#KEYWORD} :the keyword is styled.</li>
	 * <li>{@link DsqlCompletionProposal.Kind#FUNCTION} : the function name is styled.</li>
	 * <li>{@link DsqlCompletionProposal.Kind#PARAM_EXPR} : the parameterized expression name
	 * is styled.</li>
	 * <li>{@link DsqlCompletionProposal.Kind#CLAUSE} : the clause keyword is styled and the clause data model
	 * is not styled.</li>
	 * <li>{@link DsqlCompletionProposal.Kind#VARIABLE} : variable name is styled</li>
	 * <li>any other kind : nothing is styled : the original
	 * <code>label</code> is returned.</li>
	 * </ul>
	 * 
	 * @param kind       kind of the current {@link DsqlCompletionProposal}
	 * @param label      text to display in the editor
	 * @param extraLabel additional information for the display string (DSQL
	 *                   variable, subquery alias)
	 * @return the {@link #styledDisplayString}.
	 */
	protected StyledString buildStyledDisplayString(DsqlCompletionProposal.Kind kind, String label, String extraLabel) {
		StyledString styledString = null;

		switch (kind) {
		case CLAUSE:
			styledString = buildClauseStyledString(label);
			break;

		case KEYWORD:
			styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
			break;

		case FUNCTION:
			// The label must contain '('. Example: "upper(str)" styles "upper" and leaves "(str)"
			// plain.
			int j = label.indexOf("(");
			String func = label.substring(0, j);
			String args = label.substring(j);
			styledString = new StyledString(func, getLabelStyler(DsqlTokenType.Info.FUNCTION_TYPE));
			styledString.append(args);
			break;

		case PARAM_EXPR:
			// The same split as FUNCTION: the name before the first '(' is styled and the
			// parameter part stays plain.
			int k = label.indexOf("(");
			String paramExpr = label.substring(0, k);
			String params = label.substring(k);
			styledString = new StyledString(paramExpr, getLabelStyler(DsqlTokenType.Info.PARAM_EXPR_TYPE));
			styledString.append(params);
			break;

		case VARIABLE:
			styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.VARIABLE_TYPE));
			break;

		default:
			styledString = new StyledString(label);
			break;
		}

		// The extra label is appended in gray, or in its theme color, after " - ". Example: "x -
		// alias".
		if (extraLabel != null) {
			LabelStyler extraLabelStyler = getLabelStyler(EXTRA_LABEL_STYLER_KEY, SWT.COLOR_GRAY);
			styledString.append(" - ", extraLabelStyler);
			styledString.append(extraLabel, extraLabelStyler);
		}
		return styledString;
	}

	/**
	 * {@link StyledString.Styler} to change the color of a {@link StyledString} portion.
	 */
	private static class LabelStyler extends StyledString.Styler {
		private Color color;

		public LabelStyler(Color color) {
			this.color = color;
		}
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = color;
		}
	}

}
