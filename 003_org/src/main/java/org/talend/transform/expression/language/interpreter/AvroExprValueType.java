/*
 * Lists the value types an expression can hold, each known by one or more names. getType compares
 * the given name ignoring case and returns the first constant in declaration order that has it, or
 * null if none does.
 */
package org.talend.transform.expression.language.interpreter;

import java.util.Arrays;

/**
 * Enumerate possible types for values used in an expression.
 */
public enum AvroExprValueType {
    BIGDECIMAL("BigDecimal", "Decimal", "Dec"),
    BYTES("Bytes"),
    DATETIME("DateTime"),
    DATE("Date"),
    TIME("Time"),
    INTEGER("Integer", "Int"),
    LONG("Long"),
    FLOAT("Float"),
    DOUBLE("Double", "DOUBLE"),
    STRING("String"),
    BOOLEAN("Boolean", "Bool"),
    NULL("NULL");

    private String[] values;
    AvroExprValueType(String ... value){values = value;}
    public String[] getValues(){
        return values;
    }

    /**
     * Unlike the date-time unit lookup, name length makes no difference here, so "dec" and
     * "DECIMAL" both give BIGDECIMAL.
     */
    public static AvroExprValueType getType(String value){
        for(AvroExprValueType valueType : values()){
            boolean contains = Arrays.stream(valueType.values).anyMatch((given) -> value.equalsIgnoreCase(given));
            if(contains){
                return valueType;
            }
        }
        return null;
    }
}
