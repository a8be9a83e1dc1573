/*
 * A string-keyed bag of parameters shared by the rules of one run. A key counts as defined only
 * when its value is non-null. getIntegerParam casts to Integer, so it throws on a missing key or a
 * value of another type.
 */
package org.talend.transform.avro.flattener.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Params for rules.  
 */
public class FlatteningRuleParams {
    private Map<String, Object> _params = new HashMap<>();
    public static final String NBR_OF_OUTPUT_KEY = "nbrOfOutput";  
    
    public boolean isDefined(String key) {
        if (getParam(key) != null) {
            return true;
        }
        return false;
    }
    
    public void setParam(String key, Object value) {
        _params.put(key, value);
    }
    
    public Object getParam(String key) {
        return _params.get(key);
    }
    
    public int getIntegerParam(String key) {
        return ((Integer)getParam(key)).intValue();
    }
}
