/*
 * Checks the expression evaluation that AbstractExprSaxReader offers to readers. OrderReader
 * parses "qty;price" lines, puts each line's numbers into the operand map by path, and emits SAX
 * events, asking evaluateAsBoolean whether a total is present and evaluate for its value. read
 * runs the reader through an identity transformer to get XML text. One test parses every
 * expression from its text; the other supplies a ParseTreeCache that answers for one expression
 * only.
 */
package org.talend.transform.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.talend.transform.expression.language.interpreter.ExprParseTreeFactory;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A reader that computes elements from expressions, through the reader base of the expression language.
 */
class AbstractExprSaxReaderTest {

    /** Reads "qty;price" lines: each order gets a total, computed by an expression, when an expression says so. */
    static class OrderReader extends AbstractExprSaxReader implements ExprReaderContext {

        /**
         * Operand values by path; refilled for every line before that line's expressions are
         * evaluated.
         */
        private final Map<String, Object> operands = new HashMap<>();

        private final ParseTreeCache cache;

        OrderReader(ParseTreeCache cache) {
            this.cache = cache;
        }

        @Override
        public void parse(Source src) throws IOException, SAXException {
            // Only StreamSource sources with a reader are handled.
            BufferedReader in = new BufferedReader(((StreamSource) src).getReader());
            startDocument();
            startElement("Orders");
            // Each line gives one Order element; split(";") expects exactly qty then price.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] fields = line.split(";");
                operands.put("/Order/qty", Long.valueOf(fields[0]));
                operands.put("/Order/price", Double.valueOf(fields[1]));
                startElement("Order");
                // The presence expression decides whether total is written: for "0;3" qty > 0 is
                // false, so that order is empty.
                if (evaluateAsBoolean(this, "/Order/total", "/Order/qty > 0", ExpressionProperty.IS_PRESENT)) {
                    startElement("total");
                    // For "2;1.5" the total is 2 * 1.5 = 3.0, written with the value's
                    // stringValue.
                    characters("total", evaluate(this, "/Order/total", "/Order/qty * /Order/price",
                            ExpressionProperty.UTIL).stringValue());
                    endElement("total");
                }
                endElement("Order");
            }
            endElement("Orders");
            endDocument();
        }

        @Override
        public ParseTreeCache getParseTreeCache() {
            return cache;
        }

        @Override
        public Map<String, Object> getOperandValues() {
            return operands;
        }

        @Override
        public Map<String, Object> getOperandOffsets() {
            return EMPTY_CACHE;
        }
    }

    /**
     * The reader is used as the XMLReader of a SAXSource, so the transformer calls parse and
     * copies its events to the text output; the declaration is left out to compare plain element
     * text.
     */
    private static String read(OrderReader reader, String input) throws Exception {
        Transformer identity = TransformerFactory.newInstance().newTransformer();
        identity.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        identity.transform(new SAXSource(reader, new InputSource(new StringReader(input))), new StreamResult(out));
        return out.toString();
    }

    @Test
    void computesElementsFromExpressions() throws Exception {
        // With a null cache both expressions are parsed from the text given to evaluate.
        assertEquals("<Orders><Order><total>3.0</total></Order><Order/></Orders>",
                read(new OrderReader(null), "2;1.5\n0;3"));
    }

    @Test
    void takesParsedExpressionsFromTheCacheAndParsesTheOthers() throws Exception {
        ExprParseTreeFactory factory = new ExprParseTreeFactory();
        // the cache holds the total's expression only (parsed from another text); the presence is parsed
        ParseTreeCache cache = (location, key) -> "/Order/total".equals(location)
                && ExpressionProperty.UTIL.getExprPropKey().equals(key)
                        ? factory.createParseTreeVisitor("/Order/qty * 10") : null;
        // The total is 2 * 10 = 20, not 3.0, so the cached tree was used instead of the text; the
        // presence, not cached, was still parsed and held true.
        assertEquals("<Orders><Order><total>20</total></Order></Orders>", read(new OrderReader(cache), "2;1.5"));
    }
}
