/*
 * Tracks a position in a nested Avro schema as a stack of step names. Each start method pushes a
 * step and its matching end method pops it, so calls must nest. get renders the steps from bottom
 * to top as a path.
 */
package org.talend.transform.avro;

import java.util.Stack;

/**
 * Handle the location on an AVRO schema
 *
 */

public class AvroLocationBuilder extends Stack<String> {

    private static final long serialVersionUID = 1L;

    public AvroLocationBuilder startRoot(String recordSchemaName) {
        push(recordSchemaName);
        return this;
    }

    /**
     * Calling an end method on an empty stack throws EmptyStackException.
     */
    public AvroLocationBuilder endRoot() {
        pop();
        return this;
    }

    public AvroLocationBuilder startField(String fieldName) {
        push(fieldName);
        return this;
    }

    public AvroLocationBuilder endField() {
        pop();
        return this;
    }

    public AvroLocationBuilder startAlternative(int alternativeIndex) {
        push(Integer.toString(alternativeIndex));
        return this;
    }

    public AvroLocationBuilder endAlternative() {
        pop();
        return this;
    }

    /**
     * For example, root "User", field "address" and alternative 1 give "/User/address/1". An empty
     * stack gives "".
     */
    public String get() {
        StringBuilder sb = new StringBuilder();
        for (String step : this)
            sb.append(new StringBuilder().append("/").append(step).toString());
        return sb.toString();
    }

    @Override
    public String toString() {
        return get();
    }

}
