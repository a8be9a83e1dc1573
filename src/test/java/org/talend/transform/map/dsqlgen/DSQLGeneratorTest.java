/*
 * Builds small map models by hand and checks the DSQL text that DSQLGenerator produces from them.
 * Each model has an input and an output structure, a map joining them, and expressions set on
 * output elements. The first test also parses the generated DSQL with the MQL parser and exports
 * it on one line, so the text must be valid for that parser. The last test checks how map-model
 * date patterns are rewritten.
 */
package org.talend.transform.map.dsqlgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.parser.MqlParser;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;
import org.talend.transform.common.utils.DateTimeFormatsUtils;

import com.valtano.transform.Types;
import com.valtano.transform.expr.ExprFuncArgNode;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.FormatDateTimeNode;
import com.valtano.transform.func.functions.IterSeqNode;
import com.valtano.transform.func.functions.JavaNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

class DSQLGeneratorTest {

    /**
     * Builds a structure element with its maximum occurrences and its children in the given order;
     * the later getChildAt indexes rely on that order.
     */
    static ElemNode elem(String name, int maxOccurs, ElemNode... children) {
        ElemNode elem = new ElemNode(name);
        elem.setOccurMaxTimes(maxOccurs);
        for (ElemNode child : children) {
            elem.addChild(child);
        }
        return elem;
    }

    @Test
    void hostMapToDsql() {
        StructNode in = new StructNode("/Shop/Structures/orders");
        in.setRootElem(elem("orders", 1, elem("order", -1, elem("id", 1), elem("date", 1))));
        StructNode out = new StructNode("/Shop/Structures/items");
        out.setRootElem(elem("items", 1, elem("item", -1, elem("ref", 1), elem("day", 1))));
        MapNode map = new MapNode("/Shop/Maps/orders2items");
        map.addStructToMap(in, true);
        map.addStructToMap(out, false);
        // The map elements mirror the structures: child 0 of the input root is order, and child 0
        // of the output root is item.
        MapElemNode order = (MapElemNode) map.getInputMapElem().getChildAt(0);
        MapElemNode item = (MapElemNode) map.getOutputMapElem().getChildAt(0);
        // the loop (tree 0): one item per order; a plain reference; a value expression (tree 6)
        item.setExpr(0, new ExprNode(new IterSeqNode(), new ExprMapElemRefNode(order), new ExprFuncArgNode()));
        ((MapElemNode) item.getChildAt(0)).setExpr(0, new ExprMapElemRefNode((MapElemNode) order.getChildAt(0)));
        ((MapElemNode) item.getChildAt(1)).setExpr(6, new ExprNode(new FormatDateTimeNode().setPattern("DD/MM/CCYY"),
                new ExprMapElemRefNode((MapElemNode) order.getChildAt(1))));

        // The loop on item becomes FROM orders.order, the plain reference becomes ref = id, and
        // the pattern DD/MM/CCYY becomes dd/MM/yyyy inside formatDateTime.
        String dsql = new DSQLGenerator().generate(map, true);

        assertEquals("FROM orders.order\nSELECT {\n    ref = id,\n    day = formatDateTime(date, 'dd/MM/yyyy')\n}",
                dsql.trim());
        // The context is initialized before its functions are handed to the parser, so functions
        // such as formatDateTime are available when the generated script is parsed.
        ExprLangContext ctx = new ExprLangContext();
        ExprInterpreterImpl.initContext(ctx);
        MqlParser parser = new MqlParser();
        parser.setDslFunctions(new ExprLangFunctions(ctx));
        parser.setELNodeFactory(new MqlELNodeFactory());
        // Exporting the parsed script without line breaks gives the same statement, so the
        // generated text parses into the expected structure.
        assertEquals("FROM orders.order SELECT { ref = id, day = formatDateTime(date, 'dd/MM/yyyy') }",
                new MqlScriptExporter(false).exportAsString(parser.parse(dsql)).trim());
    }

    @Test
    void javaCallOnANewInstanceKeepsItsArguments() {
        StructNode in = new StructNode("/Shop/Structures/orders");
        in.setRootElem(elem("orders", 1, elem("order", -1, elem("id", 1))));
        StructNode out = new StructNode("/Shop/Structures/items");
        out.setRootElem(elem("items", 1, elem("item", -1, elem("ref", 1))));
        MapNode map = new MapNode("/Shop/Maps/orders2items");
        map.addStructToMap(in, true);
        map.addStructToMap(out, false);
        MapElemNode order = (MapElemNode) map.getInputMapElem().getChildAt(0);
        MapElemNode item = (MapElemNode) map.getOutputMapElem().getChildAt(0);
        item.setExpr(0, new ExprNode(new IterSeqNode(), new ExprMapElemRefNode(order), new ExprFuncArgNode()));
        // new String(id).substring(1)
        ((MapElemNode) item.getChildAt(0)).setExpr(6, new ExprNode(
                new JavaNode().setClassName("java.lang.String").setMethodName("substring"),
                new ExprNode(new JavaNode().setClassName("java.lang.String").setMethodName("new"),
                        new ExprMapElemRefNode((MapElemNode) order.getChildAt(0))),
                new ExprNode(new ConstNode().setValue("1").setDataType(Types.INT))));

        // The inner JavaNode named new on String with id becomes java:new('java.lang.String', id)
        // and is used as the target of java:call. The method name is quoted, and the INT constant
        // 1 is written unquoted.
        assertEquals("FROM orders.order\nSELECT {\n    ref = java:call(java:new('java.lang.String', id), 'substring', 1)\n}",
                new DSQLGenerator().generate(map, true).trim());
    }

    @Test
    void datePatternsOfTheMapModel() {
        // Map-model patterns become Java-style ones: CCYY to yyyy, DD to dd, hh to HH and sss to
        // SSS, with the literal T quoted. Passing true makes the fraction optional as [.SSS].
        assertEquals("yyyy-MM-dd'T'HH:mm:ss.SSS", DateTimeFormatsUtils.migrateDateTimePattern("CCYY-MM-DDThh:mm:ss.sss", false));
        assertEquals("yyyy-MM-dd'T'HH:mm:ss[.SSS]", DateTimeFormatsUtils.migrateDateTimePattern("CCYY-MM-DDThh:mm:ss.sss", true));
        // A letter pair is read by what comes before it: MM after HH becomes minutes mm, DD after
        // SS becomes the fraction SS, and the zone ZHHMM becomes xx.
        assertEquals("yyyyMMddHHmmxx", DateTimeFormatsUtils.migrateDateTimePattern("CCYYMMDDHHMMZHHMM", false));
        assertEquals("HHmmssSS", DateTimeFormatsUtils.migrateDateTimePattern("HHMMSSDD", false));
    }
}
