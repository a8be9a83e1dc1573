/*
 * Evaluates expression-language text over one Avro record, whose fields are given to the
 * interpreter as a map from a path such as "/Order/qty" to the field's value. The setup builds the
 * record and that map once per test. Each evaluation sets the input string, evaluates it and
 * unwraps the value of the result. The tests cover operators and short-circuit logic, if, switch
 * and assignment statements, casts and literal forms, function calls with global and element
 * properties, mixed number types with null, and errors. Syntax errors surface as
 * ParseCancellationException, and evaluation errors as AvroExprException.
 */
package org.talend.transform.expression.language.interpreter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The expression language from its text to its value, over the fields of an Avro record.
 */
class AvroExprInterpreterTest {

    /**
     * Rebuilt by setUp before each test, so global properties stored by put do not leak between
     * tests.
     */
    private AvroExprInterpreter interpreter;

    @BeforeEach
    void setUp() {
        // Order record with qty = 4L, price = 2.5 and code = "B7".
        Schema schema = SchemaBuilder.record("Order").fields().requiredLong("qty").requiredDouble("price")
                .requiredString("code").endRecord();
        GenericRecord order = new GenericData.Record(schema);
        order.put("qty", 4L);
        order.put("price", 2.5);
        order.put("code", "B7");
        // the operands: each field's value under its Avro location
        Map<String, Object> values = new HashMap<>();
        // Each key is "/Order/" plus the field name, e.g. "/Order/qty" maps to 4L, which is the
        // form the expressions use to reference operands.
        for (Schema.Field field : schema.getFields()) {
            values.put("/Order/" + field.name(), order.get(field.name()));
        }
        interpreter = new AvroExprInterpreter();
        interpreter.setOperandValues(values);
    }

    /**
     * setInputString returns the interpreter, so the calls chain; this helper suits only input for
     * which eval returns a result, unlike the empty string checked below.
     */
    private Object eval(String expression) {
        return interpreter.setInputString(expression).eval().getValue();
    }

    @Test
    void evaluatesOperatorsOverRecordFields() {
        // 4 * 2.5 = 10.0 is a double because one operand is; 4 + 6 / 2 = 7L shows division binding
        // first and long arithmetic; (4 - 1) % 2 = 1L.
        assertEquals(10.0, eval("/Order/qty * /Order/price"));
        assertEquals(7L, eval("/Order/qty + 6 / 2"));
        assertEquals(1L, eval("(/Order/qty - 1) % 2"));
        assertEquals(true, eval("/Order/qty = 4 && /Order/code <> 'A1'"));
        assertEquals(true, eval("/Order/qty < 5 && /Order/qty <= 4 && /Order/qty >= 4 && /Order/qty > 3"));
        // !(2.5 > 3) is true, true && false is false, and false || 4 < 0 is false.
        assertEquals(false, eval("!(/Order/price > 3) && false || /Order/qty < 0"));
        // the left operand guards the right one, which is not evaluated
        assertEquals(true, eval("/Order/code = 'B7' || long(/Order/code) > 0"));
        // A false left side of && likewise skips long('B7'), a cast that would fail just as
        // long('x') does in reportsErrors.
        assertEquals(false, eval("/Order/code <> 'B7' && long(/Order/code) > 0"));
        // For empty input, eval itself returns null rather than a result holding null.
        assertNull(interpreter.setInputString("").eval());
    }

    @Test
    void runsStatements() {
        // With qty 4, the first condition 4 > 10 fails and the elseif 4 > 2 holds, giving 'few'.
        assertEquals("few", eval("if /Order/qty > 10 then 'many' elseif /Order/qty > 2 then 'few' else 'one' end"));
        assertEquals("none", eval("if /Order/qty > 10 then 'many' else 'none' end"));
        assertEquals("bee", eval("switch /Order/code case 'A1': 'ay' case 'B7': 'bee' default: '?' end"));
        // The switch value 4 matches no case, so the default branch gives '?'.
        assertEquals("?", eval("switch /Order/qty case 1: 'one' default: '?' end"));
        // $n := 4 * 2 = 8, the comment is skipped, and 8 + 8 / 2 = 12 as a long.
        assertEquals(12L, eval("$n := /Order/qty * 2; /* twice */ $n + $n / 2"));
    }

    @Test
    void castsAndReadsLiterals() {
        assertEquals(12L, eval("long('12')"));
        assertEquals(2.5, eval("double('2.5')"));
        assertEquals(OffsetDateTime.parse("2020-01-31T10:30:00Z"), eval("datetime('2020-01-31T10:30:00Z')"));
        // date() accepts slashes here, and time() accepts hours and minutes without seconds.
        assertEquals(LocalDate.of(2020, 1, 31), eval("date('2020/01/31')"));
        assertEquals(LocalTime.of(10, 30), eval("time('10:30')"));
        assertEquals(new BigDecimal("2.5"), eval("decimal(/Order/price)"));
        assertEquals(true, eval("boolean('true')"));
        // The hex literal 0x0A1B gives two bytes, 0x0A and 0x1B.
        assertArrayEquals(new byte[] { 0x0A, 0x1B }, (byte[]) eval("bytes(0x0A1B)"));
        assertEquals("4", eval("string(/Order/qty)"));
        // Unquoted date, time and date-time literals are read as values of their type, and two
        // dates compare in calendar order.
        assertEquals(LocalDate.of(2020, 1, 31), eval("2020-01-31"));
        assertEquals(LocalTime.of(10, 30, 15), eval("10:30:15"));
        assertEquals(OffsetDateTime.parse("2020-01-31T10:30:00+02:00"), eval("2020-01-31T10:30:00+02:00"));
        assertTrue((Boolean) eval("2020-01-31 < 2020-02-01"));
        assertNull(eval("null"));
    }

    @Test
    void callsFunctions() {
        // concat gives "B7-x", which upperCase turns into "B7-X".
        assertEquals("B7-X", eval("upperCase(concat(/Order/code, '-x'))"));
        assertEquals(new BigDecimal("2.46"), eval("round(2.456, 2)"));
        // A dotted name calls the Java static method, and max(3, 7) returns 7 as a long.
        assertEquals(7L, eval("java.lang.Math.max(3, 7)"));
        // put stores into the interpreter's global properties, which get reads within the same
        // script and the caller reads afterwards.
        assertEquals("v", eval("put('k', 'v'); get('k')"));
        assertEquals("v", interpreter.getGlobalProperties().get("k"));
        // With this property key, getElemProp returns the operand's own value, 4L.
        assertEquals(4L, eval("getElemProp(/Order/qty, 'talend.element.property.key.value')"));
        // Loop-index values are stored under the key for true; loopIndex(true, /Order/qty) reads 3
        // back, while false finds nothing and fails below.
        interpreter.setOperandPropertyValues(ElementProperties.getLoopIndexPropertyKey(true), Map.of("/Order/qty", 3));
        assertEquals(3, eval("loopIndex(true, /Order/qty)"));
        // The millisecond field of .250 comes back as the int 250.
        assertEquals(250, eval("extractFromDateTime(datetime('2020-01-31T10:30:00.250Z'), 'Millisecond')"));
    }

    @Test
    void mixesNumberTypesAndNull() {
        // a whole number is not truncated to compare with a fraction, neither a long nor an int
        assertEquals(true, eval("/Order/qty < 4.5"));
        assertEquals(false, eval("4 = 4.5"));
        // The hour 10 is an integer, and the comparison 10 < 10.5 holds without truncating 10.5.
        assertEquals(true, eval("extractFromDateTime(datetime('2020-01-31T10:30:00Z'), 'Hour') < 10.5"));
        // a value against null orders after it
        assertEquals(false, eval("/Order/qty = null"));
        assertEquals(true, eval("/Order/qty > null"));
        // a small decimal keeps its digits
        assertEquals(new BigDecimal("0.0025"), eval("decimal('0.005') / 2"));
        // Arithmetic between bytes and a number is refused.
        assertThrows(AvroExprException.class, () -> eval("bytes(0x01) - 1"));
    }

    @Test
    void reportsErrors() {
        ParseCancellationException syntax = assertThrows(ParseCancellationException.class, () -> eval("1 +"));
        assertTrue(syntax.getMessage().startsWith("line 1:3"), syntax.getMessage());
        assertThrows(ParseCancellationException.class, () -> eval("1 # 2"));
        // A failed cast of a string literal surfaces as a parse cancellation, like a syntax error,
        // not as AvroExprException.
        assertThrows(ParseCancellationException.class, () -> eval("long('x')"));
        // An unqualified name that is not a known function is read as a Java call, and the message
        // asks for the package.Class.method form.
        AvroExprException unknown = assertThrows(AvroExprException.class, () -> eval("noSuchFunction(1)"));
        assertEquals("Invalid Java function noSuchFunction: package.Class.method is expected", unknown.getMessage());
        assertThrows(AvroExprException.class, () -> eval("getElemProp('x', 'y')"));
        assertThrows(AvroExprException.class, () -> eval("loopIndex(false, /Order/qty)"));
        // A path missing from the operand map fails at evaluation.
        assertThrows(AvroExprException.class, () -> eval("/Order/missing + 1"));
    }
}
