package org.talend.transform.io.json.input.loc;

import java.io.Reader;

import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.org.json.JSONTokener;
import org.talend.transform.org.json.JSONTokenerException;

public class JSONTokenerLoc extends JSONTokener {
	
	public JSONTokenerLoc(Reader reader) {
		super(reader);
	}
	
	/**
	 * Nested objects and arrays come from these factories, so they carry locations too.
	 */
	@Override
    public JSONObject newJSONObject() {
    	return new JSONObjectLoc(this);
    }
    
    @Override
    public JSONArray newJSONArray() {
    	return new JSONArrayLoc(this);
    }
	
	 /**
     * Get the next value, wrapped as a JSONLoc that carries its start and
     * end position (line, column) in the source.
     *
     * @throws JSONTokenerException
     *             If syntax error.
     *
     * @return A JSONLoc, or null if the parsed value is null.
     */
    @Override
    public Object nextValue() throws JSONTokenerException {
    	
    	// Skip whitespace so the start is the value's first character; back() returns it to the
    	// parser.
    	super.nextClean();
    	
    	long startLine = this.getLine();
    	long startColumn = this.getColumn();
    	
    	super.back();
    	
    	Object o = super.nextValue();
    	if(o == null) {
    		return null;
    	}
    	
    	JSONLoc l = null;
    	if(o instanceof JSONLoc) {
			l = (JSONLoc)o;
		} else {
			// Values not already JSONLoc are wrapped, so every non-null result carries a location.
			l = new JSONPrimitiveLoc(o);
		}
    	// The end is read after the whole value is consumed, one column past the reported
    	// position.
    	long[][] loc = new long[][] {{startLine, startColumn},{this.getLine(), this.getColumn()+1L}};
    	l.setLoc(loc);
		return l;
	
    }
    
    /**
     * Current column, corrected depending on the line and on whether the
     * previous character was a delimiter; never less than 1 when it would be 0.
     */
    private long getColumn() {
    	long column = this.getCharacter(); 
    	if(getLine() > 1) {
        	if(isUsePrevious() && !isDelimiter(this.getPrevious())) {
        		column+=1;
        	}
        } else {
        	if(!isUsePrevious() || isDelimiter(this.getPrevious())) {
        		column-=1;
        	}
        }
        return column==0?1:column;
    }
    
    private boolean isDelimiter(char c) {
    	switch (c) {
	    	case ',':
	    	case ':': 
	        case '\r':
	        case '\n':
	        case ']':
	        case '}':
	        case '\t':
	        	return true;
	        default:
	        	return false;
    	}
    }
	
}
