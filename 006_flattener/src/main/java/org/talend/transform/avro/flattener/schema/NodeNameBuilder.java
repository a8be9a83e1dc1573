package org.talend.transform.avro.flattener.schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The node name builder automatically generates names for nodes which are
 * prefixed with parent names, joined by "_".
 * If prefixing names with their parents result in equal names, these are
 * suffixed with indexes.
 *
 */
public class NodeNameBuilder {

	public static final String NAME_SEPARATOR = "_";
	
	public static final String AVRO_LOC_SEPARATOR = "/";
    
    /** Avro loc stack. */
    private Stack<String> _avroLocs = new Stack<String>();
    
    /** Names stack. */
	private Stack<String> _names = new Stack<String>();
	
	/** Set of names that have already been generated and used. */
	private Set<String> _generatedNames = new HashSet<String>();
	
	/** Last generation index (-1 means no index was generated). */
	private int _lastGenIndex = -1;
	
	/** Map of avro loc to the generated name. */
	private Map<String, String> _avroLoc2Names = new HashMap<String, String>(); 
	
	/** Map of path to the generated name steps. */
	private Map<String, String[]> _avroLoc2steps = new HashMap<String, String[]>(); 
	
	public NodeNameBuilder() {
	}

	/**
	 * Starts a root element node (i.e. outside of a field).
	 * 
	 * @param recordSchemaName record schema name
	 */
	public void startRoot(String recordSchemaName) {
		_avroLocs.push(recordSchemaName);
		_names.push(recordSchemaName);
	}

	/**
	 * Ends a root element node.
	 */
	public void endRoot() {
		// Each end call must pair with its start call; popping an empty Stack throws
		// EmptyStackException.
		_avroLocs.pop();
		_names.pop();
	}

	/**
	 * Starts a field.
	 * 
	 * @param fieldName field name
	 */
	public void startField(String fieldName) {
		_avroLocs.push(fieldName);
		_names.push(fieldName);
	}

	/**
	 * Ends a field.
	 */
	public void endField() {
		_avroLocs.pop();
		_names.pop();
	}
	
	/**
	 * Starts an alternative.
	 * 
	 * @param alternativeIndex alternative index
	 */
	public void startAlternative(int alternativeIndex) {
		String altIndexStr = Integer.toString(alternativeIndex);
		_avroLocs.push(altIndexStr);
		_names.push(altIndexStr);
	}
	
	/**
	 * Ends an alternative.
	 */
	public void endAlternative() {
		_avroLocs.pop();
		_names.pop();
	}
	
	/**
	 * Starts a field with a given index.
	 * 
	 * @param fieldName field name
	 * @param index field index
	 */
	public void startField(String fieldName, int index) {
		// Only the name step carries the index; the avro loc step stays the bare field name.
		_avroLocs.push(fieldName);
		_names.push(fieldName + NAME_SEPARATOR + index);
	}
	
    /**
     * Each step is preceded by "/", so ["rec","addr"] gives "/rec/addr" and an empty stack gives
     * "".
     */
    private String get(Stack<String> stack) {
        StringBuilder sb = new StringBuilder();
        for (String step : stack) {
            sb.append(AVRO_LOC_SEPARATOR + step);
        }
        return sb.toString();	
    }
	
	/**
	 * Gets the name at the top of the stack (i.e. the current name).
	 * 
	 * @return current name
	 */
	public String peekName() {
		return _names.peek();
	}
	
	/**
	 * Gets the current avro loc.
	 * 
	 * @return current avro loc
	 */
	public String getPath() {
	    return get(_avroLocs);
    }
	
	/**
	 * Generates a name that matches the current context stack.
	 * 
	 * @return generated name
	 */
	public String getName() {
	    // Each call registers the returned name, so asking twice in the same context gives two
	    // different names.
	    return validateName(generateName());
	}
	
	/**
	 * Gets the name for a given avro loc
	 * 
	 * @param avroLoc avro loc
	 * @return name name
	 */
	public String getName(String avroLoc) {
	    return _avroLoc2Names.get(avroLoc);
    }
	
	/**
	 * The index is reset on every call, so it only ever reflects the most recent validation. A
	 * later name at the same avro loc replaces the earlier map entry.
	 */
	private String validateName(String name) {
        _lastGenIndex = -1;
        String validatedName = name;
        
        if (_generatedNames.contains(name)) {
            validatedName = getNextFreeName(name);
        }
        
        _generatedNames.add(validatedName);
        String path = get(_avroLocs);
        _avroLoc2Names.put(path, validatedName);
		return validatedName;
	}
	
	/**
	 * Suffixes start at 2: if "x" is taken, "x_2" is tried, then "x_3". The chosen suffix is kept
	 * for the array forms.
	 */
	private String getNextFreeName(String name) {
        
        int index = 2;
        String nextName = name + NAME_SEPARATOR + index;
        
        while (_generatedNames.contains(nextName)) {
            index++;
            nextName = name + NAME_SEPARATOR + index;
        }
        _lastGenIndex = index;
        return nextName;
	}
	
	/**
	 * Generates a name that matches the current context stack.
	 * 
	 * @return generated name
	 */
	private String generateName() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String step : _names) {
			sb.append(first ? step : NAME_SEPARATOR + step);
			first = false;
		}
		return sb.toString();
	}
	
	/**
	 * Generates a name that matches the current context stack, suffixed
	 * with a given index.
	 * 
	 * @return generated name
	 */
	public String getNameIndexed(int index) {
		// The index is appended before the duplicate check, so a taken "n_1" becomes "n_1_2".
		String name = generateName() + NAME_SEPARATOR + index;
		return validateName(name);
	}
	
	/**
	 * Generates a name that matches the current context stack, suffixed
	 * with a given string
	 * 
	 * @return generated name
	 */
	public String getNameWithSuffix(String suffix) {
		String name = generateName() + NAME_SEPARATOR + suffix;
		return validateName(name);
	}
	
	/**
	 * Get the name as a string array.
	 * 
	 * @return name as a string array
	 */
	public String[] getNameAsArray() {
	    // Uses the index left by the last validateName call, so it should follow the matching
	    // getName call. For example, after "rec_a_2" it gives ["rec","a","2"].
	    return validateArrayForName(buildArrayForName());
    }

    /**
     * Get the name as a string array for an avro loc.
     * 
     * @param avroLoc avro loc
     * @return name as a string array for avroLoc
     */
    public String[] getNameAsArray(String avroLoc) {
        return _avroLoc2steps.get(avroLoc);
    }
	
    private String[] buildArrayForName() {
        String[] result = new String[_names.size()];
        int index = 0;
        for (String step : _names) {
            result[index] = step;
            index++;
        }
        return result;
    }
	
	/**
	 * Get the name as a string array, with a trailing index.
	 * 
	 * @param index index
	 * @return name as a string array, with a trailing index
	 */
	public String[] getNameIndexedAsArray(int index) {
	    return appendArrayForName(Integer.toString(index));
	}
	
    /**
     * Get the name as a string array, with a trailing name.
     * 
     * @param suffix suffix
     * @return name as a string array, with a trailing name
     */
    public String[] getNameWithSuffixAsArray(String suffix) {
        return appendArrayForName(suffix);
    }
    
    private String[] appendArrayForName(String value) {
        String[] array = buildArrayForName();
        String[] result = new String[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return validateArrayForName(result);
    }
    
    private String[] validateArrayForName(String[] array) {
        String[] result = array;
        // Adds the duplicate suffix as its own trailing step, matching the string form.
        if (_lastGenIndex >= 0) {
            result = new String[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
            result[array.length] = Integer.toString(_lastGenIndex);
        }
        // Keyed by the "/"-joined avro loc stack, which for indexed fields is the bare field name.
        _avroLoc2steps.put(get(_avroLocs), result);
        return result;
    }
	
	@Override
	public String toString() {
		return generateName();
	}

    /**
     * Builds a node name from an array of steps.
     * 
     * @param steps steps
     * @return node name built from steps
     */
    public static String build(String[] steps) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String step : steps) {
            // Null and empty steps are skipped, so ["a","","b"] gives "a_b" with no doubled
            // separator.
            if ((step != null) && (!step.isEmpty())) {
                sb.append(first ? step : NAME_SEPARATOR + step);
                first = false;
            }
        }
        return sb.toString();
    }
    
    /**
     * Clears the node name builder.
     */
    public void clear() {
    	// The last generation index is not reset here; the next name validation resets it.
    	_avroLocs.clear();
        _names.clear();
        _generatedNames.clear();
    	_avroLoc2Names.clear();
    	_avroLoc2steps.clear();
    }
}
