/*
 * Tests generating a query script from a map. For the orders map it checks the exact script text,
 * the number of fragment offsets recorded, that the text parses and exports to an indented form
 * with inferred field names, and that it runs on a sample input to the expected items. The second
 * test breaks one element's fragment and checks that the generator wraps the parser's failure in
 * an error that names the element by its path.
 */
package org.talend.transform.dsql.map.dsqlgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreter;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterFactory;
import org.talend.maplang.mql.parser.MqlParser;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.dsql.common.CommonDsqlMapUtilsTest;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapRecord;

class DsqlScriptGeneratorTest {

    @Test
    void scriptOfTheMapParsesAndRunsToTheMapsOutput() {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();

        // The first test asks for the offsets with true; the failing test passes false.
        GeneratedScript generated = new DsqlScriptGenerator().generate(map, true, new NullProgressMonitor());

        String script = generated.getScript();
        // The parameterized expression comes first as a WITH clause, followed by the output root's
        // SELECT with the items fragment inlined; l.sku keeps no explicit field name.
        assertEquals("WITH twice(x) = x * 2  SELECT { items = ( FROM in.orders AS o UNNEST o.lines AS l "
                + "SELECT { order = o.id, l.sku, total = twice(l.price) } ) }", script.trim());
        // the offsets of the elements' fragments in the script: the parameterized expression, then the
        // output elements
        assertEquals(4, generated.getRefOffsets().length);
        // A parser that has the built-in functions and the expression node factory, so the
        // generated text is parsed the way the interpreter reads it.
        ExprLangContext ctx = new ExprLangContext();
        ExprInterpreterImpl.initContext(ctx);
        MqlParser parser = new MqlParser();
        parser.setDslFunctions(new ExprLangFunctions(ctx));
        parser.setELNodeFactory(new MqlELNodeFactory());
        // The exporter writes the name that the parser inferred for the unnamed field, so l.sku
        // comes back as sku = l.sku.
        assertEquals("WITH twice(x) = x * 2\nSELECT {\n\titems = (\n\t\tFROM in.orders AS o\n\t\tUNNEST o.lines AS l\n"
                + "\t\tSELECT {\n\t\t\torder = o.id,\n\t\t\tsku = l.sku,\n\t\t\ttotal = twice(l.price)\n\t\t}\n\t)\n}",
                new MqlScriptExporter(true).exportAsString(parser.parse(script)).trim());

        // A default interpreter is enough, because twice is defined in the script itself.
        JsonMqlInterpreter interpreter = JsonMqlInterpreterFactory.create();
        interpreter.setScript(script);
        interpreter.setInput("in", "{\"orders\": [{\"id\": \"o1\", \"lines\": [{\"sku\": \"a\", \"price\": 1.25},"
                + " {\"sku\": \"b\", \"price\": 2}]}, {\"id\": \"o2\", \"lines\": [{\"sku\": \"c\", \"price\": 10}]}]}");
        // UNNEST gives one row per line: o1's prices 1.25 and 2 become totals 2.50 and 4, and o2's
        // 10 becomes 20, for three items in all.
        assertEquals("{\"items\":[{\"order\":\"o1\",\"sku\":\"a\",\"total\":2.50},{\"order\":\"o1\",\"sku\":\"b\",\"total\":4},"
                + "{\"order\":\"o2\",\"sku\":\"c\",\"total\":20}]}", interpreter.evalAsString());
    }

    @Test
    void wrongFragmentGivesTheElementInError() {
        DSQLMap map = CommonDsqlMapUtilsTest.ordersMap();
        DSQLMapArray items = (DSQLMapArray) ((DSQLMapRecord) map.getOutputMapElem()).getField("items");
        // The fragment ends right after UNNEST with nothing to unnest, so it cannot be parsed.
        items.setDsqlFragment("FROM in.orders AS o UNNEST");

        DsqlScriptGenException e = assertThrows(DsqlScriptGenException.class,
                () -> new DsqlScriptGenerator().generate(map, false, new NullProgressMonitor()));
        // The message names the element by its path from the output root, and the parser's
        // exception is kept as the cause.
        assertEquals("Error in the DSQL fragment of out.items", e.getMessage());
        assertInstanceOf(FragmentParserException.class, e.getCause());
    }
}
