/*
 * Wraps one DsqlCompletionProposal as a JFace completion proposal. Applying it replaces the
 * proposal's offset and length range with its replacement string and puts the caret at its cursor
 * position. The list label is a StyledString built lazily once, colouring the part of the label
 * that matches the proposal kind and appending an optional extra label. Subclasses choose the
 * actual colours by turning a colour key and a fallback SWT colour id into a LabelStyler, and they
 * name the key used for the extra label.
 */
package org.talend.transform.dsql.map.services.content;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.talend.transform.dsql.viewer.tokens.DsqlTokenType;

/**
 * 
 * Styled proposition impl for the Map DSQL Editor (using
 * {@link org.talend.transform.dsql.map.services.content.DsqlCompletionProposal}).
 *
 */
public abstract class AbstractDsqlEditorCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

    private DsqlCompletionProposal<?> proposal;

    /**
     * Cached on first call to getStyledDisplayString; the proposal is never replaced, so the cache
     * does not need to be rebuilt.
     */
    private StyledString styledDisplayString;

    private String clauseKeyword;

    private Image image;

    protected AbstractDsqlEditorCompletionProposal(DsqlCompletionProposal<?> proposal, Image image) {
        this.proposal = proposal;
        // A null keyword makes buildClauseStyledString split on the last space instead of
        // searching for the keyword.
        this.clauseKeyword = proposal.getClauseKeyword();
        this.image = image;
    }

    public StyledString getStyledDisplayString() {
        if (styledDisplayString == null) {
            styledDisplayString = buildStyledDisplayString(proposal.getKind(), getDisplayString(),
                    proposal.getExtraDisplayString());
        }
        return styledDisplayString;
    }

    @Override
    public void apply(IDocument document) {
        try {
            // A range outside the document is silently ignored, leaving the document unchanged.
            document.replace(proposal.getReplacementOffset(), proposal.getReplacementLength(), proposal.getReplacementString());
        }
        catch (BadLocationException e) {
        }
    }

    @Override
    public Point getSelection(IDocument document) {
        // The cursor position is relative to the replacement start; the zero length means nothing
        // is selected, only the caret is placed.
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
        return null;
    }

    protected StyledString buildClauseStyledString(final String label) {
        StyledString styledString = null;
        if (clauseKeyword != null) {
            int keywordIndex = label.indexOf(clauseKeyword);
            // A keyword at index 0 has no leading text, so the string starts with the styled
            // keyword. For example, with keyword WHERE, the label "x WHERE y" gives plain "x ",
            // styled "WHERE" and plain " y".
            if (keywordIndex > 0) {
                String beforeClause = label.substring(0, keywordIndex);
                styledString = new StyledString(beforeClause);
            }
            if (styledString == null) {
                styledString = new StyledString(clauseKeyword, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
            }
            else {
                styledString.append(clauseKeyword, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
            }
            String afterClause = label.substring(keywordIndex + clauseKeyword.length());
            styledString.append(afterClause);
        }
        else {
            // The text before the last space is styled as the keyword: "GROUP BY col" gives a
            // styled "GROUP BY" and a plain " col", which keeps its leading space.
            int spaceIndex = label.lastIndexOf(" ");
            String clauseStart = label.substring(0, spaceIndex);
            String clauseEnd = label.substring(spaceIndex);
            styledString = new StyledString(clauseStart, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
            styledString.append(clauseEnd);
        }
        return styledString;
    }

    protected StyledString buildStyledDisplayString(final DsqlCompletionProposal.Kind kind, final String label,
            final String extraLabel) {
        StyledString styledString = null;
        switch (kind) {
        case CLAUSE:
            styledString = buildClauseStyledString(label);
            break;
        case KEYWORD:
            styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.KEYWORD_TYPE));
            break;
        case FUNCTION: {
            // Only the name before the first parenthesis is coloured; for example, "concat(a, b)"
            // gives a styled "concat" and a plain "(a, b)".
            int parenIndex = label.indexOf("(");
            String func = label.substring(0, parenIndex);
            String args = label.substring(parenIndex);
            styledString = new StyledString(func, getLabelStyler(DsqlTokenType.Info.FUNCTION_TYPE));
            styledString.append(args);
        }
            break;
        case PARAM_EXPR: {
            int parenIndex = label.indexOf("(");
            String paramExpr = label.substring(0, parenIndex);
            String params = label.substring(parenIndex);
            styledString = new StyledString(paramExpr, getLabelStyler(DsqlTokenType.Info.PARAM_EXPR_TYPE));
            styledString.append(params);
        }
            break;
        case VARIABLE:
            styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.VARIABLE_TYPE));
            break;
        case ANNOTATION:
            styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.ANNOTATION_TYPE));
            break;
        case ANNOTATION_PARAMETER:
            styledString = new StyledString(label, getLabelStyler(DsqlTokenType.Info.ANNOTATION_PARAMETER_TYPE));
            break;
        default:
            styledString = new StyledString(label);
        }
        if (extraLabel != null) {
            // The extra label and its " - " separator share one styler, with SWT gray (id 15) as
            // the fallback colour for the subclass key.
            LabelStyler extraLabelStyler = getLabelStyler(getExtraLabelStylerKey(), 15 /*SWT.COLOR_GRAY*/);
            styledString.append(" - ", extraLabelStyler); //$NON-NLS-1$
            styledString.append(extraLabel, extraLabelStyler);
        }
        return styledString;
    }

    /**
     * Uses the token type's preference key together with its default SWT colour, so the same
     * colours apply as in the DSQL syntax colouring.
     */
    protected LabelStyler getLabelStyler(DsqlTokenType.Info tokenInfo) {
        return getLabelStyler(tokenInfo.getFullKey(), tokenInfo.getDefaultColorId());
    }

    protected abstract LabelStyler getLabelStyler(String colorKey, int swtColorId);

    protected abstract String getExtraLabelStylerKey();

    @SuppressWarnings("restriction")
    protected static class LabelStyler extends StyledString.Styler {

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
