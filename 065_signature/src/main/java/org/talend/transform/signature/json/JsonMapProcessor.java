/*
 * Builds a tree of JsonObject and JsonArray containers from parser callbacks, keeping the open
 * containers on a stack. The first container opened becomes the result. Names and values are
 * gathered character by character into one shared buffer. An object's name becomes a key holding
 * null until a following value or array fills it, while an array's name is added as a string
 * element. Objects may open only at the root or inside an array, and arrays only at the root or as
 * an object's value.
 */
package org.talend.transform.signature.json;

import java.util.Map;
import java.util.Stack;

/**
 * This processor translates tokens into objects of form
 * 
 * <pre>
 * Object := Type 1 (
 *     Map&lt;String,Object&gt; : Complex objects
 *     | List&lt;Object&gt; : Arrays
 *     | String : String primitives trimming the left spaces
 * );
 * </pre>
 * 
 * 
 */
public class JsonMapProcessor implements JsonParser.JsonProcessor {
    /**
     * Open containers with the innermost on top; when empty, the next opened container becomes the
     * result.
     */
    private final Stack<Object> _stack = new Stack<Object>();

    /**
     * Shared by names and values, so addNameChar and addValueChar need a preceding newName or
     * newValue.
     */
    private StringBuilder _sb;

    private Object _result;

    /**
     * Key from the latest endName inside an object; newArray and endValue store under it.
     */
    private String _lastName;

    /**
     * Inside an object this fails, since object members here can only be strings or arrays.
     */
    public void newObject() {
        JsonObject map = new JsonObject();
        if(_stack.isEmpty()) {
            _result = map;
        } else {
            Object entity = _stack.peek();
            if(entity instanceof JsonArray) {
                JsonArray array = (JsonArray) entity;
                array.add(map);
            } else {
                throw new IllegalStateException("New Object found but previous object not closed");
            }
        }
        // Pushed even as root, so later names and values target it.
        _stack.push(map);
    }

    public void newArray() {
        JsonArray array = new JsonArray();
        if(_stack.isEmpty()) {
            _result = array;
        } else {
            Object entity = _stack.peek();
            if(entity instanceof JsonObject) {
                JsonObject map = (JsonObject) entity;
                // Replaces the null placeholder that endName stored under this key.
                map.put(_lastName, array);
            } else {
                throw new IllegalStateException("No support for nested arrays");
            }
        }
        _stack.push(array);
    }

    public void newName() {
        _sb = new StringBuilder();
    }

    public void addNameChar(char c) {
        _sb.append(c);
    }

    /**
     * Names are trimmed on both sides, e.g. " id " gives "id".
     */
    public void endName() {
        if(_stack.isEmpty()) {
            throw new IllegalStateException("New name found but there are no opened objects or arrays");
        }
        Object entity = _stack.peek();
        if(entity instanceof JsonArray) {
            JsonArray array = (JsonArray) entity;
            array.add(getCurrentName());
        } else {
            JsonObject map = (JsonObject) entity;
            // The key exists with null until endValue or newArray fills it.
            map.put(getCurrentName(), null);
            _lastName = getCurrentName();
        }
    }

    public void newValue() {
        _sb = new StringBuilder();
    }

    public void addValueChar(char c) {
        _sb.append(c);
    }

    /**
     * Values are only left-trimmed, so "  ab " is stored as "ab ".
     */
    public void endValue() {
        if(_stack.isEmpty()) {
            throw new IllegalStateException("New value found but there are no opened objects");
        }
        Object entity = _stack.peek();
        if(entity instanceof JsonObject) {
            JsonObject map = (JsonObject) entity;
            map.put(_lastName, getCurrentValue());
        } else {
            throw new IllegalStateException("New value found but the current opened entity is an array");
        }
    }

    public void newPrimitive() {
        // Do nothing
    }

    public void endPrimitive() {
        // Do nothing
    }

    /**
     * Pops only when an array is on top, so a mismatched close fails instead of closing the wrong
     * container.
     */
    public void endArray() {
        if(_stack.isEmpty()) {
            throw new IllegalStateException("End of array found but there are no opened arrays");
        }
        if(_stack.peek() instanceof JsonArray) {
            _stack.pop();
        } else {
            throw new IllegalStateException("End of array found but the currently opened entity is an object");
        }
    }

    public void endObject() {
        if(_stack.isEmpty()) {
            throw new IllegalStateException("End of object found but there are no opened objects");
        }
        if(_stack.peek() instanceof JsonObject) {
            _stack.pop();
        } else {
            throw new IllegalStateException("End of object found but the currently opened entity is an array");
        }
    }

    /**
     * Null until the first container opens; still holds the root after it closes.
     */
    public Object getResult() {
        return _result;
    }

    public String getResultAsString() {
        return _result == null ? null : _result.toString();
    }

    private String getCurrentName() {
        return _sb.toString().trim();
    }

    private String getCurrentValue() {
        return ltrim(_sb.toString());
    }

    /**
     * Stops at the first non-whitespace character or the end, so "\t x " gives "x " and a blank
     * string gives "".
     */
    private String ltrim(String s) {
        int i = 0;
        while(i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    public static interface MapProcessor {

        void newMap(Map<String, String> map);
    }
}
