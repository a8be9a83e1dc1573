/*
 * Tokenises DSQL script text for the document viewer, either in blocks of source lines or as a
 * whole. clear resets the cache and fetches the reference offsets from the provider; when these
 * are null, offset and region lookups tokenise the whole document once and filter that list,
 * otherwise they use the block machinery of BlockDocTokens, which calls tokenize(int) per block.
 * Block tokenising restarts the lexer at reference offsets around the block and keeps only tokens
 * inside the block's offset range. Lexing needs an ExtendedDocLexer.
 */
package org.talend.transform.dsql.map.editor.view.script;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;
import org.talend.transform.doc.viewer.BlockDocTokens;
import org.talend.transform.doc.viewer.DocContentException;
import org.talend.transform.doc.viewer.DocLexer;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.doc.viewer.ExtendedDocLexer;
import org.talend.transform.doc.viewer.Messages;

public class ScriptDocTokens extends BlockDocTokens {

    /**
     * Source of the reference offsets; consulted on every clear.
     */
    private RefOffsetsProvider refOffsetsProvider;

    /**
     * Reference offsets, read in ascending order by the block search, re-read on every clear; null
     * switches to whole-document tokenising.
     */
    private int[] refOffsets;

    /**
     * Whole-document token cache, null until getAllTokens runs after a clear.
     */
    private List<DocToken> tokens;

    /**
     * Constructs the default instance
     * 
     * @param refOffsetsProvider the reference offsets provider
     */
    public ScriptDocTokens(RefOffsetsProvider refOffsetsProvider) {
        // Uses blocks of 250 lines.
        this(250, refOffsetsProvider);
    }

    /**
     * Constructs a new {@code BlockDocTokens} instance for tokenizing a {@code DocContent} in blocks of source-code
     * lines.
     * 
     * @param blockSize the number of source-code lines to tokenize at once. The default is 250
     * @param refOffsetsProvider the reference offsets provider
     */
    public ScriptDocTokens(int blockSize, RefOffsetsProvider refOffsetsProvider) {
        // The provider must not be null, since clear calls it.
        super(blockSize);
        this.refOffsetsProvider = refOffsetsProvider;
    }

    @Override
    protected void clear() {
        super.clear();
        tokens = null;
        // Refreshed here so a new content version picks up new reference offsets.
        refOffsets = refOffsetsProvider.getRefOffsets();
    }

    public DocToken getTokenAtOffset(int offset) {
        if (refOffsets == null) {
            // No reference offsets: search the full cached token list.
            return getTokenAtOffset(getAllTokens(), offset);
        }
        return super.getTokenAtOffset(offset);
    }

    public List<DocToken> getTokens(int lineIndex) {
        // Line-based lookup is not supported; callers must use offset or region lookups.
        throw new UnsupportedOperationException();
    }

    public List<DocToken> getTokens(IRegion region) {
        if (refOffsets == null) {
            List<DocToken> allTokens = getAllTokens();
            // Keeps every token that overlaps the region even partly.
            return allTokens.stream().filter(t -> isTokenPartiallyInsideRegion(t, region)).collect(Collectors.toList());
        }
        return super.getTokens(region);
    }

    protected List<DocToken> tokenize(int blockIndex) {
        List<DocToken> tokens = new ArrayList<>();
        // Null when the block's first line does not exist, which makes this method return an empty
        // list.
        int[] blockOffsets = getBlockOffsets(blockIndex);
        if (blockOffsets != null) {
            int blockOffset1 = blockOffsets[0];
            int blockOffset2 = blockOffsets[1];

            // find the bordering reference offsets
            int offset1 = 0, index1 = 0;
            // offset2 stays -1 and index2 stays at the array length when no reference offset lies
            // after the block, so lexing then runs to the end of the content.
            int offset2 = -1, index2 = refOffsets.length;
            for (int i = 0; i < refOffsets.length; i++) {
                int refOffset = refOffsets[i];
                if (refOffset <= blockOffset1) {
                    offset1 = refOffset;
                    index1 = i;
                }
                if (refOffset > blockOffset2) {
                    offset2 = refOffset;
                    index2 = i;
                    break;
                }
            }

            // Example: refOffsets {0, 120, 480, 900} and block [300, 700] give offset1 120 at
            // index 1 and offset2 900 at index 3, so blockRefOffsets is {120, 480}.
            int[] blockRefOffsets = new int[index2 - index1];
            // Copies the reference offsets from the last one at or before the block start up to,
            // but not including, the first one after the block end.
            System.arraycopy(refOffsets, index1, blockRefOffsets, 0, blockRefOffsets.length);

            // tokenize the block
            int offset = offset1;
            List<DocToken> tempTokens = new ArrayList<>();
            try {
                do {
                    // base line for the block of content
                    int baseLineIndex = getLineTracker().getLineNumberOfOffset(offset);
                    int baseLineOffset = getLineTracker().getLineOffset(baseLineIndex);
                    // Lexing starts at the beginning of the line holding offset and stops before
                    // offset2, so with the example above the text is from line start of 120 up to
                    // 900.
                    String content = (offset2 < 0) ? getContent().substring(baseLineOffset)
                            : getContent().substring(baseLineOffset, offset2);

                    // Token line numbers are reported relative to this base line.
                    blockLineTracker.setBaseLineIndex(baseLineIndex);
                    tempTokens.clear();
                    // The lexer is told it starts at the document root only when the offset is 0.
                    boolean root = offset == 0;
                    populateTokens(content, tempTokens, blockLineTracker, root);

                    if (tempTokens.isEmpty()) {
                        // An empty pass ends the loop.
                        break;
                    }
                    tokens.addAll(tempTokens);

                    // find the the next reference offset outside the current reference offset range
                    DocToken lastToken = tempTokens.get(tempTokens.size() - 1);
                    // Example: if the last token ends at 400, the next restart is 480; if it ends
                    // at 500, no offset in {120, 480} is at or after it, so offset becomes -1 and
                    // the loop stops.
                    int endOffset = lastToken.getEndOffset();
                    offset = -1;
                    for (int i = 0; i < blockRefOffsets.length; i++) {
                        int blockRefOffset = blockRefOffsets[i];
                        if (endOffset <= blockRefOffset) {
                            offset = blockRefOffset;
                            break;
                        }
                    }
                    // the loop is stopped if there is no out-the-range reference offsets
                } while (offset >= 0);

            } catch (BadLocationException ignored) {
            }

            // only keep tokens which are inside the block range
            return tokens.stream().filter(t -> isTokenInsideOffsetRange(t, blockOffset1, blockOffset2))
                    .collect(Collectors.toList());
        }
        return tokens;
    }

    protected int[] getBlockOffsets(int blockIndex) {
        int lineIndex1 = blockIndex * blockSize;
        int lineIndex2 = (lineIndex1 + blockSize) - 1;
        try {
            int offset1 = getLineTracker().getLineOffset(lineIndex1);
            int numberOfLines = getLineTracker().getNumberOfLines();
            int offset2;
            if (lineIndex2 < numberOfLines) {
                offset2 = getEndOffsetOfLine(lineIndex2);
            } else {
                offset2 = getEndOffsetOfLine(numberOfLines - 1);
            }
            return new int[] { offset1, offset2 };
        } catch (BadLocationException e) {
            // Wrong get line offset! don't do anything!
        }
        return null;
    }

    protected int getEndOffsetOfLine(int lineIndex) {
        try {
            int offset = getLineTracker().getLineOffset(lineIndex);
            int lineLength = getLineTracker().getLineLength(lineIndex);
            // Start offset of the line plus its tracked length; -1 if the tracker rejects the
            // line.
            return offset + lineLength;
        } catch (BadLocationException e) {
            // Wrong get line offset! don't do anything!
        }
        return -1;
    }

    protected List<DocToken> getAllTokens() {
        if (tokens == null) {
            // Tokenises lazily, once per clear.
            tokenize();
        }
        return tokens;
    }

    protected void tokenize() {
        if (tokens != null) {
            // Reuses the existing list, so earlier references to it see the new tokens.
            tokens.clear();
        } else {
            tokens = new ArrayList<>();
        }
        String content = getContent();
        // Null or whitespace-only content leaves the list empty.
        if (content != null && !content.trim().isEmpty()) {
            populateTokens(content, tokens, getLineTracker());
        }
    }

    protected void populateTokens(String value, List<DocToken> tokens, ILineTracker lineTracker, boolean root) {
        if (getLexer() == null) {
            // Throws when no lexer is set, before any tokenising.
            throw new DocContentException(Messages.getMessage("DocContent.lexerMissing"));
        }
        DocLexer lexer = getLexer();
        if (lexer instanceof ExtendedDocLexer) {
            ExtendedDocLexer extendedLexer = (ExtendedDocLexer) lexer;
            tokens.addAll(extendedLexer.tokenize(value, lineTracker, root));
        } else {
            // Block tokenising needs the root flag, which only ExtendedDocLexer accepts.
            throw new DocContentException("The internal DSQL lexer is not an instance of ExtendedDocLexer");
        }
    }

    /**
     * Reference offsets provider
     */
    public interface RefOffsetsProvider {

        /**
         * Returns the ref offsets
         * 
         * @return the reference offsets
         */
        int[] getRefOffsets();

    }

}
