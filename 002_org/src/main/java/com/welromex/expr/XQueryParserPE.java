package com.welromex.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LocalBinding;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.query.Annotation;
import net.sf.saxon.query.XQueryParser;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.z.IntSet;

/**
 * XQueryParser is responsible for parsing a query or XPath expression and generating
 * a compiled expression tree.
 */

public class XQueryParserPE extends XQueryParser {

    /**
     * This stack contains information about the inline function declarations currently being parsed.
     * Each entry is an InlineFunctionDetails object representing one inline function declaration.
     */

    private Stack<XPathParserPE.InlineFunctionDetails> inlineFunctionStack = new Stack<XPathParserPE.InlineFunctionDetails>();


    /**
     * Create the XQuery parser
     */


    public XQueryParserPE(String queryVersion) {
        // Any version other than "3.0" or "3.1" leaves both syntax flags at their inherited
        // values. A null version throws NullPointerException.
        this.queryVersion = queryVersion;
        if (queryVersion.equals("3.0")) {
            allowXPath30Syntax = true;
        }
        if (queryVersion.equals("3.1")) {
            allowXPath30Syntax = true;
            allowXPath31Syntax = true;
        }
    }

    /**
     * Factory method to make a new XQueryParser with the same configuration settings as this one, allowing
     * a schema-aware query to create a schema-aware child (the two need to share access to the same Configuration).
     */

    @Override
    public XQueryParser newParser() {
        // Only the version string is passed on, so a child parser gets the same syntax flags but
        // its own empty inline-function stack.
        return new XQueryParserPE(queryVersion);
    }

    /**
     * Get the non-XPath functions defined for this parser
     *
     * @return the bitwise union of the function types defined
     */

    @Override
    public int getPermittedFunctions() {
        // The mask always includes bit 1, and each enabled syntax level adds its bit. For example,
        // "3.1" gives 1 | 0x10 | 0x80 = 0x91, and "3.0" gives 0x11.
        int functionMask = 1;
        if (allowXPath30Syntax) {
            functionMask |= 0x10;
        }
        if (allowXPath31Syntax) {
            functionMask |= 0x80;
        }
        return functionMask;
    }

    @Override
    protected boolean isReservedInQuery(String uri) {
        // Each version has its own set of reserved namespaces. Other versions fall back to the
        // inherited rule.
        if (queryVersion.equals("3.1")) {
            return NamespaceConstant.isReservedInQuery31(uri);
        } else if (queryVersion.equals("3.0")) {
            return NamespaceConstant.isReservedInQuery30(uri);
        } else {
            return super.isReservedInQuery(uri);
        }
    }

    /**
     * Parse a NamedFunctionRef
     *
     * @return the expression that results from the parsing
     * @throws net.sf.saxon.trans.XPathException
     *          if parsing fails
     */

    @Override
    protected Expression parseNamedFunctionReference() throws XPathException {
        // The version check runs before the feature check, so a version error is reported first.
        checkLanguageVersion30();
        checkHofFeature();
        return XPathParserPE.parseNamedFunctionReference(this);
    }

    /**
     * Parse a function item type:
     * a FunctionTest, or a parenthesized function test. The "function(" symbol has been read.
     * Allowed forms are:
     * <p><code>function(*)</code></p>
     * <p><code>function(</code> <code>atomictype ?</code> <code>,</code> <code>sequencetype *</code> <code>)</code></p>
     *
     * @return the resulting FunctionItemType
     * @throws net.sf.saxon.trans.XPathException
     *          if the type is invalid
     */

    @Override
    public ItemType parseFunctionItemType() throws XPathException {
        checkLanguageVersion30();
        checkHofFeature();
        return XPathParserPE.parseFunctionItemType(this);
    }

    /**
     * Parse an argument of a dynamic function call <code>$f(24, ?, "foo")</code>
     *
     * @return the expression that results from the parsing
     * @throws net.sf.saxon.trans.XPathException
     *          if parsing fails
     */

    @Override
    public Expression parseFunctionArgument() throws XPathException {
        // "?" followed by "," or ")"
        if (t.currentToken == 213) {
            // The version check runs for every argument starting with this token, before the
            // lookahead decides whether it is a placemarker.
            checkLanguageVersion30();
            switch (t.peekAhead()) {
                case 7:
                case 204:
                    // It's just a place marker
                    nextToken();
                    // A null argument stands for a placemarker. The caller records these
                    // positions, and createDynamicCurriedFunction receives them as placeMarkers.
                    return null;
            }
        }
        // Any other token, including this token followed by something other than the two accepted
        // ones, is parsed as an ordinary argument.
        return super.parseFunctionArgument();
    }

    /**
     * Create a dynamic curried function (one having placemarker arguments).
     *
     * @param functionItem     The function being curried
     * @param args             List of the explicit arguments supplied in the function call. Null represents a
     *                         placeholder.
     * @param placeMarkers     Set of null positions in args, used as placemarkers
     * @return an expression that represents dynamic partial function application to the
     * supplied arguments.
     */

    @Override
    protected Expression createDynamicCurriedFunction(Expression functionItem, ArrayList<Expression> args, IntSet placeMarkers) {
        // Null entries in args are copied across unchanged, and placeMarkers identifies their
        // positions.
        Expression[] arguments = new Expression[args.size()];
        args.toArray(arguments);
        Expression result = XPathParserPE.curryFunction(functionItem, arguments, placeMarkers);
        // The location recorded is the start offset of the current token at the time of the call.
        setLocation(result, t.currentTokenStartOffset);
        return result;
    }

    /**
     * Parse an inline function
     * <p>Parsing an expression of the form:</p>
     * <p><code>function ($param as type, ...) as type { expression }</code></p>
     *
     * @param annotations The annotation assertions on the function.  As well as specifying information
     *                    known about the function, these also act as assertions that must be obeyed by any
     *                    implementation.
     * @return the expression that results from the parsing
     * @throws net.sf.saxon.trans.XPathException
     *          if parsing fails
     */

    @Override
    protected Expression parseInlineFunction(List<Annotation> annotations) throws XPathException {
        checkLanguageVersion30();
        checkHofFeature();
        // The stack is shared with findRangeVariable, so variables bound outside an enclosing
        // inline function can be found while its body is parsed.
        return XPathParserPE.parseInlineFunction(this, inlineFunctionStack, annotations);
    }

    /**
     * Make an partially-applied function by currying an existing function. The arguments that were
     * present in the function call are supplied now; the remaining arguments to the function
     * are conveyed by placemarkers.
     *
     * @param offset       the offset of the function call in the expression text
     * @param name         the name of the function being curried
     * @param args         the arguments supplied in the function call
     * @param placeMarkers the positions of the placemarker arguments
     */
    @Override
    protected Expression makeCurriedFunction(int offset, StructuredQName name, Expression[] args, IntSet placeMarkers) throws XPathException {
        checkHofFeature();
        return XPathParserPE.makeCurriedFunction(this, env, offset, name, args, placeMarkers);
    }

    /**
     * Look for a range variable in scope with a given name, including variables bound
     * outside enclosing inline functions.
     *
     * @param name The name of the range variable
     * @return the binding of the range variable, if one is found; or null otherwise.
     */

    @Override
    protected LocalBinding findRangeVariable(StructuredQName name) {
        // The local scope is searched first, so a name bound both inside and outside an inline
        // function resolves to the inner binding.
        LocalBinding b = super.findRangeVariable(name);
        if (b != null) {
            return b;
        } else {
            // This returns null if the name is not bound in any enclosing scope either.
            return XPathParserPE.findOuterRangeVariable(name, inlineFunctionStack, env);
        }
    }
}
