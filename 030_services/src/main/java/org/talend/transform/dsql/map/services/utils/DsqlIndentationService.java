/*
 * Pretty-prints DSQL fragments and parameterized expressions, and wraps the result in undoable
 * operations for the map editor. indent and indentFragment parse the text and export the model
 * through the shared FragmentPrinter. They then pass both the original and the printed text to
 * CommentInsertion. It tokenizes both texts and finds each comment in the original. It anchors
 * each comment to the nearest preceding token, finds that token's printed counterpart and splices
 * the comment in beside it. A parse failure yields the original text, which the create methods
 * treat as unchanged, so they return null instead of an operation.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentPrinter;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.operations.SetFragmentOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprContentOperation;

public class DsqlIndentationService {
	
	/**
	 * Comments are processed in source order, so the token indexes only move forward.
	 * insertedCommentLength shifts each offset, computed against the unmodified printed text, by
	 * everything already inserted before it.
	 */
	private static class CommentInsertion {
		/**
		 * Matches a line comment up to its line end, since MULTILINE makes $ match before each
		 * newline, or a block comment. The block match is non-greedy, so two block comments on one
		 * line are found separately.
		 */
		private static final Pattern COMMENT_PATTERN = Pattern.compile("//.*$|/\\*[\\s\\S]*?\\*/", Pattern.MULTILINE);
		private final String originalContent;
		private final String indentedContent;
		private final List<Token> originalTokens;
		private final List<Token> indentedTokens;
		/**
		 * Index of the original token the last comment was anchored to; the next search starts
		 * here, and -1 means the comment came before the first token.
		 */
		private int originalTokenIndex = 0;
		/**
		 * Kept unchanged when successive comments share the same original token, so they all land
		 * after the same printed token.
		 */
		private int indentedTokenIndex = 0;
		/**
		 * Number of spaces prepended to the next single-line comment; NEW_TOKENLINE after the last
		 * printed token reuses the previous value.
		 */
		private int commentIndentationLen = 0;
		private CommentToTokenPos commentPos;
		/**
		 * Total characters already spliced into the builder.
		 */
		private int insertedCommentLength = 0;
		/**
		 * Where a comment sits relative to its anchoring token, which decides both the insertion
		 * point and the whitespace added around it.
		 */
		private enum CommentToTokenPos {
			PROLOGUE,
			IN_BETWEEN_TOKENLINE,
			END_OF_TOKENLINE,
			NEW_TOKENLINE,
			START_NEXT_TOKENLINE;
		}
		private static class CommentToken {
			String text;
			/**
			 * The range is inclusive: the end location points at the comment's last character, not
			 * past it.
			 */
			Range range;
			public CommentToken(final String comment, final Location beginLoc, final Location endLoc) {
				this.text = comment;
				this.range = new Range(beginLoc, endLoc);
			}
			public boolean isMultiLineComment() {
				if (this.range.getBeginLocation().getLine() != this.range.getEndLocation().getLine()) {
					return true;
				}
				return false;
			}

			/**
			 * Only a single-line block comment can sit between two tokens on one line; a line
			 * comment always runs to the line end.
			 */
			public boolean isInbetweenTokensPossible() {
				if (this.text.startsWith("/*") && !isMultiLineComment()) {
					return true;
				}
				return false;
			}
			
			/**
			 * Classifies the comment against the original tokens. With no preceding token, a
			 * comment on the first token's line is START_NEXT_TOKENLINE, otherwise PROLOGUE; the
			 * token list must be non-empty in that case.
			 */
			public CommentToTokenPos calculateTokenPos(final Token fromToken, final List<Token> tokens) {
				final Location beginLoc = this.range.getBeginLocation();
				if (fromToken == null) {
					final Token firstToken = tokens.get(0);
					if (beginLoc.getLine() == firstToken.getBeginLine()) {
						return CommentToTokenPos.START_NEXT_TOKENLINE;
					} else {
						return CommentToTokenPos.PROLOGUE;	
					}
				}
				final Token nextToken = fromToken.getNextToken();
				// The comment is on a later line than the final token.
				if (fromToken.getEndLine() < beginLoc.getLine() && nextToken == null) {
					return CommentToTokenPos.NEW_TOKENLINE;
				} else if (fromToken.getEndLine() == beginLoc.getLine() && nextToken != null && nextToken.getBeginLine() == beginLoc.getLine()) {
					if (nextToken.getBeginColumn() > beginLoc.getColumn()) {
						return CommentToTokenPos.IN_BETWEEN_TOKENLINE;
					} else if (nextToken.getBeginColumn() < beginLoc.getColumn()) {
						return CommentToTokenPos.END_OF_TOKENLINE;
					} 
				} else if (fromToken.getEndLine() < range.getBeginLocation().getLine()) {
					if (!FragmentConstants.TokenType.EOF.equals(nextToken.getType()) && nextToken.getBeginLine() == beginLoc.getLine() && nextToken.getBeginColumn() > beginLoc.getColumn()) {
						return CommentToTokenPos.START_NEXT_TOKENLINE;
					} else {
						return CommentToTokenPos.NEW_TOKENLINE;
					}
				}
				return CommentToTokenPos.END_OF_TOKENLINE;
			}
		}
		
		public CommentInsertion(final String originalContent, final String indentedContent, 
				final List<Token> originalTokens, final List<Token> indentedTokens) {
			this.originalContent = originalContent;
			this.indentedContent = indentedContent;
			this.originalTokens = originalTokens;
			this.indentedTokens = indentedTokens;
		}
		
		/**
		 * Any exception while placing comments discards all of them and returns the printed text
		 * with no comments.
		 */
		public String execute() {
			final List<CommentToken> commentTokens = tokenizeComments();
			try {
				final StringBuilder sb = new StringBuilder(indentedContent);
				for (final CommentToken commentToken : commentTokens) {
					final int insertionOffset = preInsert(commentToken);
					insert(sb, insertionOffset, commentToken);
				}
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return indentedContent;
		}
		
		private List<CommentToken> tokenizeComments() {
			// Offset at which each line begins, so "ab\ncd" gives [0, 3]; getLocation uses these
			// to turn gap offsets back into line and column.
			final List<Integer> lineStartOffsets = new ArrayList<>();
			lineStartOffsets.add(0); // First line starts at offset 0
			for (int i = 0; i < originalContent.length(); i++) {
				if (originalContent.charAt(i) == '\n') {
					lineStartOffsets.add(i + 1); // Next line starts after newline character
				}
			}
			final List<CommentToken> commentTokens = new ArrayList<>();
		    int startOffset = 0;
		    int endOffset = 0;
			// Scans each gap between consecutive original tokens, from the previous token's end up
			// to the next token's begin, and collects the comments found there.
			for (final Token token : this.originalTokens) {
				String text = null;
				final Location endLocation = token.getRange().getBeginLocation();
				endOffset = calculateOffset(endLocation, originalContent);
				if (startOffset < endOffset) {
					text = originalContent.substring(startOffset, endOffset);
					text = text == null ? "" : text.stripTrailing();
					final List<CommentToken> comments = findCommentTokens(text, lineStartOffsets, startOffset);
					if (!comments.isEmpty()) {
						commentTokens.addAll(comments);
					}
				}
				// Token ranges are inclusive, so the gap begins one character after the end
				// location.
				startOffset = calculateOffset(token.getRange().getEndLocation(), originalContent) + 1;
			}
			// Comments after the last token
			if ((startOffset + 1) < originalContent.length()) {
				final String text = originalContent.substring(startOffset).stripTrailing();
				final List<CommentToken> comments = findCommentTokens(text, lineStartOffsets, startOffset);
				if (!comments.isEmpty()) {
					commentTokens.addAll(comments);
				}
			}
			return commentTokens;
		}

		private List<CommentToken> findCommentTokens(final String text, final List<Integer> lineStartOffsets, final int startOffset) {
			final List<CommentToken> commentTokens = new ArrayList<>();
			// Matcher offsets are relative to the gap text, so startOffset is added back before
			// converting them to locations.
			Matcher matcher = COMMENT_PATTERN.matcher(text);
			while (matcher.find()) {
				final String comment =  matcher.group();
				final CommentToken commentToken = new CommentToken(comment, 
						getLocation(matcher.start() + startOffset, lineStartOffsets), 
						getLocation(matcher.end() + startOffset - 1, lineStartOffsets)); // Convert offset to Location
				commentTokens.add(commentToken);	
			}
			return commentTokens;
		}
		
		/**
		 * Calculates the absolute offset of a given location in the content.
		 *
		 * @param location 	location with 1-indexed line and column
		 * @param content 	the content the location refers to
		 * @return the absolute offset (starting from 0), or -1 if the input is invalid
		 */
	    private int calculateOffset(final Location location, final String content) {
	        if (location.getLine() < 1 || location.getColumn() < 1) {
	            return -1;
	        }
	        // For "ab\ncd" and location (2, 2), the loop moves past the first newline to offset 3,
	        // then adds 1, giving 4, the 'd'. A line beyond the last newline returns length + 1,
	        // which insert treats as past the end and appends.
	        int offset = 0;
	        for (int i = 0; i < location.getLine() - 1 && i < content.length(); i++) {
	            offset = content.indexOf('\n', offset);
	            if (offset == -1) {
	                return content.length() + 1; // End of content reached
	            }
	            offset++; // Move past the newline character to the start of the next line
	        }
	        offset += location.getColumn() - 1;
	        return offset;
	    }
		
		/**
		 * Converts an offset in the original content to a Location (line, column).
		 */
		private Location getLocation(final int offset, final List<Integer> lineStartOffsets) {
			final OptionalInt index = IntStream.range(0, lineStartOffsets.size())
		            .filter(i -> offset >= lineStartOffsets.get(i) && (i + 1 == lineStartOffsets.size() || offset < lineStartOffsets.get(i + 1)))
		            .findFirst();
			return index.isPresent() ? new Location(index.getAsInt() + 1, offset - lineStartOffsets.get(index.getAsInt()) + 1) : new Location(-1, -1);
		}

		/**
		 * Walks forward from startIndex and returns the token just before the first one that ends
		 * on a later line, or on the comment's line past the given column. Returns -1 when that is
		 * the list's first token, and the last index when no token qualifies.
		 */
		private static int getNearestPreceedingToken(final int targetEndLine, final int targetColumn,
				final List<Token> tokens, final int startIndex) {
			for (int i = startIndex; i < tokens.size(); i++) {
				final Token token = tokens.get(i);
				if (token.getEndLine() > targetEndLine) {
					return (i == 0) ? -1 : i - 1;
				}
				if (token.getEndLine() == targetEndLine && targetColumn > 0
						&& token.getEndColumn() > targetColumn) {
					return (i == 0) ? -1 : i - 1;
				}
			}
			return (tokens.size() - 1);
		}

		/**
		 * Finds the printed counterpart of an original token by matching image text, searching
		 * from the original token's index. Without useLastTokenInLine the search stops at the
		 * first match, unless that match is followed by "=", in which case later matches win. With
		 * it, the candidate advances to the last token on the match's line, so end-of-line
		 * comments go after the whole printed line. No match gives the last index.
		 */
		private int getCorrespondingIndentedToken(final Token original, final int startIndex, final boolean useLastTokenInLine) {
			int candidate = -1;
			for (int i = startIndex; i < indentedTokens.size(); i++) {
				final Token token = indentedTokens.get(i);
				if (original.getImage().equals(token.getImage())) {
					if (candidate < 0 
							&& original.getPreviousToken() != null
							&& (original.getPreviousToken() == null || !original.getPreviousToken().getImage().equals(token.getPreviousToken().getImage()))) {
						continue; //Assumption: indented token needs to be preceded by the same token
					}
					candidate = i; 
					if (!useLastTokenInLine && token.getNextToken() != null && !token.getNextToken().getImage().equals("=")) {
						break;
					}
				} else if (useLastTokenInLine && candidate >= 0) {
					final Token candidateToken = indentedTokens.get(candidate);
					if (token.getBeginLine() > candidateToken.getEndLine()) {
						candidate = i - 1;
						break;
					}
					candidate = i;
				}
			}
			return (candidate == -1) ? (indentedTokens.size() - 1) : candidate;
		}

		/**
		 * Computes where the comment goes and sets the anchor indexes, commentPos and
		 * commentIndentationLen that insert then reads, so the two must run in this order for each
		 * comment.
		 */
		private int preInsert(final CommentToken commentToken) {
			final int prevOriginalTokenIndex = (originalTokenIndex == -1) ? 0 : originalTokenIndex;
			final Location commentBeginLoc = commentToken.range.getBeginLocation();
			originalTokenIndex = getNearestPreceedingToken(commentBeginLoc.getLine(),
					(commentToken.isInbetweenTokensPossible()) ? commentBeginLoc.getColumn() : -1, this.originalTokens, prevOriginalTokenIndex);
			Token originalToken = (originalTokenIndex == -1) ? null : originalTokens.get(originalTokenIndex);
			// The indented index is recomputed only when the anchor changed or is the first token;
			// comments sharing an anchor reuse it.
			if (originalToken != null && (originalTokenIndex == 0 || prevOriginalTokenIndex != originalTokenIndex )) {
				indentedTokenIndex = getCorrespondingIndentedToken(originalToken, originalTokenIndex, !commentToken.isInbetweenTokensPossible());
			}
			final Token indentedToken = (originalToken == null) ? null : indentedTokens.get(indentedTokenIndex);
			this.commentPos = commentToken.calculateTokenPos(originalToken, this.originalTokens);
			int targetLine = 0, targetColumn = 0;
			switch (commentPos) {
			case PROLOGUE: {
				targetLine = 1;
				targetColumn = 1;
				this.commentIndentationLen = 0;
				break;
			}
			case IN_BETWEEN_TOKENLINE:
			case END_OF_TOKENLINE: {
				// Right after the printed token; the single indentation space separates the
				// comment from it.
				targetLine = indentedToken.getEndLine();
				targetColumn = indentedToken.getEndColumn() + 1;
				this.commentIndentationLen = 1;
				break;
			}
			case NEW_TOKENLINE: {
				targetLine = (indentedToken == null) ? 1 : indentedToken.getEndLine() + 1;
				targetColumn = 1;
				final int nextlineIndex = getNextlineToken(this.indentedTokens, indentedTokenIndex);
				final int nextlineBeginCol = nextlineIndex == -1 ? 1
						: this.indentedTokens.get(nextlineIndex).getBeginColumn();
				// Indents to the column of the first token on the following printed line, so a
				// token at column 5 gives 4 spaces. After the last token there is no next line, so
				// the previous width is kept.
				commentIndentationLen = ((indentedTokenIndex == (indentedTokens.size() - 1)) ? commentIndentationLen
						: nextlineBeginCol - 1);
				break;
			}
			case START_NEXT_TOKENLINE: {
				final int nextlineIndex = (indentedToken == null) ? 0 : getNextlineToken(this.indentedTokens, indentedTokenIndex);
				final int nextlineBeginCol = nextlineIndex == -1 ? 1
						: this.indentedTokens.get(nextlineIndex).getBeginColumn();
				targetLine = (indentedToken == null) ? 1 : indentedToken.getEndLine() + 1;
				targetColumn = nextlineBeginCol;
				this.commentIndentationLen = 0;
				break;
			}
			}
			final Location insertionLocation = new Location(targetLine, targetColumn);
			final int insertionOffset = calculateOffset(insertionLocation, indentedContent);
			// Adds the length inserted so far, since the target offset was computed against the
			// original printed text.
			return insertionOffset + insertedCommentLength;
		}

		private int getNextlineToken(final List<Token> tokens, final int tokenIndex) {
			// Index of the first token that begins on a later line than tokens[tokenIndex] ends,
			// or -1.
			return IntStream.range(tokenIndex + 1, tokens.size())
	                .filter(i -> tokens.get(i).getBeginLine() > tokens.get(tokenIndex).getEndLine())
	                .findFirst()
	                .orElse(-1);
		}

		private void insert(final StringBuilder indentedContentSb, final int insertionOffset, final CommentToken commentToken) {
			final StringBuilder commentSb = new StringBuilder(commentToken.text);
			// Multi-line comments and comments at offset 0 get no leading spaces.
			if (!commentToken.isMultiLineComment() && insertionOffset > 0) {
				IntStream.range(0, this.commentIndentationLen).forEach(i -> commentSb.insert(0, " "));
			}
			switch (commentPos) {
			case NEW_TOKENLINE:
				// Past the end, the comment gets a newline before it. Otherwise it falls through
				// to PROLOGUE and gets a trailing newline, so the following printed line stays on
				// its own line.
				if (insertionOffset > indentedContentSb.length()) {
					commentSb.insert(0, PRINTER_LINE_SEPARATOR);
					break;
				}
			case PROLOGUE: {
				commentSb.append(PRINTER_LINE_SEPARATOR);
				break;
			}
			case IN_BETWEEN_TOKENLINE:
			case END_OF_TOKENLINE: {
				// Reset so that a later NEW_TOKENLINE comment after the last token, which reuses
				// the previous width, does not inherit this single space.
				this.commentIndentationLen = 0;
				break;
			}
			case START_NEXT_TOKENLINE: {
				if (insertionOffset > indentedContentSb.length()) {
					commentSb.insert(0, PRINTER_LINE_SEPARATOR);
					break;
				}
				// The comment is placed at the next token's column, so a space is needed to
				// separate it from that token.
				commentSb.append(" ");
				break;
			}
			}
			// Offsets past the end, from calculateOffset's length + 1 result, are appended instead
			// of inserted.
			if (insertionOffset > indentedContentSb.length()) {
				indentedContentSb.append(commentSb);
			} else {
				indentedContentSb.insert(insertionOffset, commentSb);
			}
			insertedCommentLength += commentSb.length();
		}
	}

	private DsqlMapServices dsqlMapServices;
	private DsqlFragmentParser parser;
	private FragmentPrinter printer;
	/**
	 * Matches the '\n' that the line scanning in CommentInsertion relies on.
	 */
	private static final String PRINTER_LINE_SEPARATOR = "\n";

	public DsqlIndentationService(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
		// The parser is taken once from the map services' fragments and shared by parsing and by
		// both tokenizations.
		this.parser = this.dsqlMapServices.getDsqlFragments().getFragmentParser();
		this.printer = initPrinter();
	}

	private FragmentPrinter initPrinter() {
		FragmentPrinter printer = new FragmentPrinter(true, "  ", true);
		printer.getElNodePrinter()
				.setCustomOperators(new CustomOperatorsImpl(dsqlMapServices.getExprLangContext()));
		return printer;
	}
	
	/**
	 * Creates an operation indenting the parameterized expr of the given name.
	 * 
	 * @param paramExprName
	 *            parameterized expr name
	 * @return the operation, or null if indenting does not change the content
	 */
	public ParameterizedExprOperation createIndentParamExprOperation(String paramExprName) {
		// When the content changes, the operation sets the indented content with a selection at
		// offset 0 and is registered on the map operations' undo context.
		SetParamExprContentOperation indentOperation = null;
		final DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(paramExprName);
		final String content = paramExprDef.getContent();
		String indentedContent = indent(content);
		if(isContentUpdated(content, indentedContent)) {
			DocSelection docSelection = new DocSelection(0);
			indentOperation = new SetParamExprContentOperation(dsqlMapServices, getUndoContext(), paramExprName, indentedContent, docSelection);
		}
		return indentOperation;
	}
	
	/**
	 * Parses a bare fragment, whereas indent parses a parameterized expression with content; both
	 * return the content unchanged on a parse error.
	 */
	protected String indentFragment(String content) {
		String indentedContent = null;
		FragmentNode model = null;
		try {
			model = parser.parse(content);
			indentedContent = printer.exportAsString(model);
			indentedContent = insertComments(content, indentedContent);
		} catch (FragmentParserException e) {
			indentedContent = content;
		}

		return indentedContent;
	}

	protected String indent(String content) {
		String indentedContent = null;
		ParameterizedWithContentNode model = null;
		try {
			model = parser.parseParameterizedWithContent(content);
			indentedContent = printer.exportAsString(model);
			indentedContent = insertComments(content, indentedContent);
		} catch (FragmentParserException e) {
			indentedContent = content;
		}

		return indentedContent;
	}
	
	protected boolean isContentUpdated(String oldContent, String newContent) {
		return !oldContent.equals(newContent);
	}
	
	protected IUndoContext getUndoContext() {
		return dsqlMapServices.getDsqlMapOperations().getUndoContext();
	}	

	private String insertComments(final String originalContent, final String indentedContent) {
		// Both texts are tokenized by the same parser, so their token sequences can be matched by
		// image.
		final List<Token> originalTokens = parser.tokenize(originalContent);
		final List<Token> indentedTokens = parser.tokenize(indentedContent);
		CommentInsertion commentInsertion = new CommentInsertion(originalContent, indentedContent, originalTokens, indentedTokens);
		return commentInsertion.execute();
	}

	/**
	 * Returns null when indenting changes nothing; the anonymous subclass requests a refresh for
	 * every event type.
	 */
	public DsqlOperation createIndentFragmentOperation(DSQLMapElem mapElem) {
		SetFragmentOperation indentOperation = null;
		final String fragment = mapElem.getDsqlFragment();
		String indentedContent = indentFragment(fragment);
		if (isContentUpdated(indentedContent, fragment)) {
			DocSelection docSelection = new DocSelection(0);
			indentOperation = new SetFragmentOperation(dsqlMapServices,
					dsqlMapServices.getDsqlMapOperations().getUndoContext(), mapElem, indentedContent, docSelection) {
				@Override
				public boolean needRefresh(OperationEventType eventType) {
					return true;
				}
			};
		}
		return indentOperation;
	}
	
}
