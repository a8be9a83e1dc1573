package org.talend.transform.io;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.io.cache.ParseTreeCache;

/**
 * <p>
 * The class <b>ExprReaderContext</b> represents the context information required by a SaxReader
 * 
 * The SaxReader uses the operandValues & operandOffsets to resolve parameters required by some expressions
 * </p>
 */
public interface ExprReaderContext {
	
	/**
	 * Being a shared static map, anything put into it is seen by every user, so it has to stay
	 * empty.
	 */
	public static final Map<String, Object> EMPTY_CACHE = new HashMap<String, Object>();

    /**
     * Get the cache of prepared parse trees, or null if none is available
     */
    public ParseTreeCache getParseTreeCache();

    /**
     * Get the operandValues associated with the current execution ( job )
     */
    public Map<String, Object> getOperandValues();
    
    /**
     * Get the operandOffsets associated with the current execution ( job )
     */
    public Map<String, Object> getOperandOffsets();
}
