/*
 * Lexes a document lazily in blocks of a fixed number of lines, 250 by default, so only the blocks
 * being queried get tokenized. Each block's text is cut from the content using the line tracker.
 * It is lexed through a BlockLineTracker that shifts line numbers by the block's first line, then
 * cached in tokenMap by block index. Every setter clears that cache. Lookups by offset, line or
 * region map to a block index and read tokens from the cache, lexing a block on first use. Queries
 * for all tokens or for a token by index throw UnsupportedOperationException.
 */
package org.talend.transform.doc.viewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Point;

public class BlockDocTokens extends AbstractDocTokens {
    
    /**
     * Returned for a region whose start offset the line tracker cannot place; it is shared and
     * unmodifiable, so callers must not add to it.
     */
    protected static final List<DocToken> EMPTY_TOKENS = Collections.unmodifiableList(new ArrayList<DocToken>());
    
    protected static final int DEFAULT_BLOCK_SIZE = 250; // number of lines
    
    /**
     * Lines per block; it must be positive, because line indexes are divided by it.
     */
    protected int blockSize;

    /**
     * Maps a block index to that block's tokens; empty lists for blank or unreadable blocks are
     * cached too, so those blocks are not lexed again.
     */
    protected Map<Integer, List<DocToken>> tokenMap;
    
    protected BlockLineTracker blockLineTracker;

    public BlockDocTokens() {
        this(DEFAULT_BLOCK_SIZE);
    }
    
    public BlockDocTokens(int blockSize) {
        this.blockSize = blockSize;
        this.tokenMap = new HashMap<>();
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setContent(java.lang.String)
     */
    @Override
    public void setContent(String content) {
        // The cached tokens were lexed from the old content, so the cache is dropped first.
        clear();
        super.setContent(content);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setLexer(org.talend.transform.doc.viewer.DocLexer)
     */
    @Override
    public void setLexer(DocLexer lexer) {
        clear();
        super.setLexer(lexer);
    }

    /* (non-Javadoc)
     * @see org.talend.transform.doc.viewer.AbstractDocTokens#setLineTracker(org.eclipse.jface.text.ILineTracker)
     */
    @Override
    public void setLineTracker(ILineTracker lineTracker) {
        clear();
        // The wrapper is created only here, so a line tracker must be set before any block is
        // lexed.
        this.blockLineTracker = new BlockLineTracker(lineTracker);
        super.setLineTracker(lineTracker);
    }
    
    protected void clear() {
        this.tokenMap.clear();
    }

    @Override
    public DocToken getTokenAtOffset(int offset) {
        int blockIndex = getBlockIndexForOffset(offset);
        if (blockIndex >= 0) {
            List<DocToken> tokens = getTokensInBlock(blockIndex);
            return getTokenAtOffset(tokens, offset);
        }
        return null;
    }
    
    @Override
    public DocToken getTokenByIndex(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<DocToken> getTokens() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<DocToken> getTokens(int lineIndex) {
        int blockIndex = getBlockIndexForLineIndex(lineIndex);
        List<DocToken> tokens = getTokensInBlock(blockIndex);
        // Filters the whole cached block, so asking for one line of block 2 lexes all of block 2
        // first.
        return tokens.stream()
            .filter(t -> (t.getLineIndex() == lineIndex))
            .collect(Collectors.toList());
    }

    @Override
    public List<DocToken> getTokens(IRegion region) {
        // Only the region's first line chooses the blocks, so the result covers at most three
        // blocks around that line whatever the region's length, and the tokens are not filtered to
        // the region.
        int lineIndex = getFirstLineIndex(region);
        if (lineIndex >= 0) {
            int blockIndex = getBlockIndexForLineIndex(lineIndex);
            int firstBlockIndex = (blockIndex > 0) ? blockIndex - 1 : blockIndex;
            int endBlockIndex = getLastBlockIndex();
            if (blockIndex < endBlockIndex) {
                endBlockIndex = blockIndex + 1;
            }
            List<DocToken> tokens = new ArrayList<>();
            for (int i = firstBlockIndex; i <= endBlockIndex; i++) {
                tokens.addAll(getTokensInBlock(i));
            }
            return tokens;
        }
        return EMPTY_TOKENS;
    }
    
    protected List<DocToken> getTokensInBlock(int blockIndex) {
        List<DocToken> tokens = this.tokenMap.get(blockIndex);
        if (tokens == null) {
            tokens = tokenize(blockIndex);
            this.tokenMap.put(blockIndex, tokens);
        }
        return tokens;
    }
    
    /**
     * Blank blocks skip the lexer. Otherwise the shared tracker's base is moved to this block's
     * first line just before lexing, so the line numbers the lexer computes become document lines.
     * The lexer must be done with the tracker before another block resets that base.
     */
    protected List<DocToken> tokenize(int blockIndex) {
        List<DocToken> tokens = new ArrayList<>();
        String content = getBlockContent(blockIndex);
        if (content != null && !content.trim().isEmpty()) {
            this.blockLineTracker.setBaseLineIndex(getFirstLineIndex(blockIndex));
            populateTokens(content, tokens, this.blockLineTracker);
        }
        return tokens;
    }
    
    protected String getBlockContent(int blockIndex) {
        int firstLineIndex = blockIndex * this.blockSize;
        int lastLineIndex = firstLineIndex + this.blockSize - 1;
        try {
            int startOffset = getLineTracker().getLineOffset(firstLineIndex);
            int numberOfLines = getLineTracker().getNumberOfLines();
            // A block that runs past the document's end takes everything from its first line to
            // the end of the content.
            if (lastLineIndex < numberOfLines) {
                int lastLineOffset = getLineTracker().getLineOffset(lastLineIndex);
                int lastLineLength = getLineTracker().getLineLength(lastLineIndex);
                int endOffset = lastLineOffset + lastLineLength;
                return getContent().substring(startOffset, endOffset);
            }
            return getContent().substring(startOffset);
        } catch (BadLocationException e) {
            return null;
        }
    }

    protected int getFirstLineIndex(int blockIndex) {
        return blockIndex * this.blockSize;
    }
    
    protected int getFirstLineIndex(IRegion region) {
        try {
            return getLineTracker().getLineNumberOfOffset(region.getOffset());
        } catch (BadLocationException e) {
            return -1;
        }
    }
    
    /**
     * Gives the start and end line of a region as x and y, or null when either offset cannot be
     * placed.
     */
    protected Point getLineIndexes(IRegion region) {
        try {
            int startLineIndex = getLineTracker().getLineNumberOfOffset(region.getOffset());
            int endLineIndex = getLineTracker().getLineNumberOfOffset(region.getOffset() + region.getLength());
            return new Point(startLineIndex, endLineIndex);
        } catch (BadLocationException e) {
            return null;
        }
    }
    
    protected int getBlockIndexForLineIndex(int lineIndex) {
        return lineIndex / this.blockSize;
    }

    protected int getBlockIndexForOffset(int offset) {
        try {
            int lineIndex = getLineTracker().getLineNumberOfOffset(offset);
            return getBlockIndexForLineIndex(lineIndex);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    /**
     * Example with 250-line blocks: 500 lines make blocks 0 and 1, giving 1; 501 lines need a
     * third block, giving 2.
     */
    protected int getLastBlockIndex() {
        int numberOfLines = getLineTracker().getNumberOfLines();
        if (numberOfLines % this.blockSize == 0) {
            return (numberOfLines / this.blockSize) - 1;
        } else {
            return numberOfLines / this.blockSize;
        }
    }

    protected static class BlockLineTracker implements ILineTracker {

        private ILineTracker lineTracker;

        private int baseLineIndex = 0;

        public BlockLineTracker(ILineTracker lineTracker) {
            this.lineTracker = lineTracker;
        }

        /**
         * @param baseLineIndex the baseLineIndex to set
         */
        public void setBaseLineIndex(int baseLineIndex) {
            this.baseLineIndex = baseLineIndex;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLegalLineDelimiters()
         */
        @Override
        public String[] getLegalLineDelimiters() {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineDelimiter(int)
         */
        @Override
        public String getLineDelimiter(int line) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#computeNumberOfLines(java.lang.String)
         */
        @Override
        public int computeNumberOfLines(String text) {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getNumberOfLines()
         */
        @Override
        public int getNumberOfLines() {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getNumberOfLines(int, int)
         */
        @Override
        public int getNumberOfLines(int offset, int length) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineOffset(int)
         */
        @Override
        public int getLineOffset(int line) throws BadLocationException {
            return this.lineTracker.getLineOffset(this.baseLineIndex + line);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineLength(int)
         */
        @Override
        public int getLineLength(int line) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineNumberOfOffset(int)
         */
        @Override
        public int getLineNumberOfOffset(int offset) throws BadLocationException {
            return this.lineTracker.getLineNumberOfOffset(offset);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineInformationOfOffset(int)
         */
        @Override
        public IRegion getLineInformationOfOffset(int offset) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#getLineInformation(int)
         */
        @Override
        public IRegion getLineInformation(int line) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#replace(int, int, java.lang.String)
         */
        @Override
        public void replace(int offset, int length, String text) throws BadLocationException {
            throw new UnsupportedOperationException();
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.ILineTracker#set(java.lang.String)
         */
        @Override
        public void set(String text) {
            throw new UnsupportedOperationException();
        }

    }

}
