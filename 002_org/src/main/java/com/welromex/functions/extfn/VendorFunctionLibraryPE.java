/*
 * Extends the Saxon vendor function library with extra extension functions, and turns two saxon:
 * calls into expressions when they are bound. init registers the function definitions. bind first
 * asks the base library; only when that returns null does it handle saxon:function and saxon:try.
 * saxon:function resolves a named function of a given arity into a literal function item when the
 * call is compiled, and saxon:try becomes a try/catch expression. copy builds a new library from
 * the same configuration instead of sharing definition objects.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.TryCatch;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.functions.IntegratedFunctionCall;
import net.sf.saxon.functions.VendorFunctionLibrary;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.IntegerValue;

public class VendorFunctionLibraryPE extends VendorFunctionLibrary {

    /**
     * Passed to Eval and ExpressionFn during init and reused by copy.
     */
    protected Configuration config;

    public VendorFunctionLibraryPE(Configuration config) {
        // config is assigned before init runs, so Eval and ExpressionFn receive a non-null
        // configuration.
        this.config = config;
        init();
    }

    /**
     * Register the functions in the library
     */

    @Override
    protected void init() {
        // The base registrations come first, and the extension functions below are added to them.
        super.init();
        registerFunction(new CompileQuery());
        registerFunction(new CompileStylesheet());
        registerFunction(new DeepEqual());
        registerFunction(new Eval(config));
        registerFunction(new Evaluate());
        registerFunction(new EvaluateNode());
        registerFunction(new ExpressionFn(config));
        registerFunction(new KeyMap());
        registerFunction(new LastModified());
        registerFunction(new Parse());
        registerFunction(new ParseHtml());
        registerFunction(new QueryFn());
        registerFunction(new SendMail());
        registerFunction(new Serialize());
        registerFunction(new TransformFn());
        registerFunction(new Highest());
        registerFunction(new Index());
        registerFunction(new Leading());
        registerFunction(new Lowest());
        registerFunction(new Sort());
        registerFunction(new Remember());
        registerFunction(new EXPathFileBaseDir());
        registerFunction(new ParseXPath());
        registerFunction(new CompileXPath());
    }

    /**
     * Copy the FunctionLibrary
     *
     * @return a copy of the FunctionLibrary
     */
    @Override
    public FunctionLibrary copy() {
        // Running the constructor again also reruns init, so the copy gets new function definition
        // objects.
        return new VendorFunctionLibraryPE(config);
    }

    /**
     * Bind an extension function, given its symbolic name
     * and the list of expressions supplied as arguments.
     */

    @Override
    public Expression bind(SymbolicName symbolicName, Expression[] staticArgs, StaticContext env) throws XPathException {
        Expression exp = super.bind(symbolicName, staticArgs, env);
        if (exp != null) {
            // A bound call to EXPathFileBaseDir is also given the static context, with location 0
            // and no argument array.
            if (symbolicName.getComponentName().equals(EXPathFileBaseDir.qName)) {
                ((IntegratedFunctionCall)exp).getFunction().supplyStaticContext(env, 0, null);
            }
            return exp;
        }

        StructuredQName functionName = symbolicName.getComponentName();
        if (functionName.equals(saxonFunction)) {
            // saxon:function takes exactly two arguments; checkArgumentCount rejects any other
            // arity before the arguments are read.
            checkArgumentCount(functionName, symbolicName.getArity(), 2, 2);
            Expression displayName = staticArgs[0];
            if (displayName instanceof StringLiteral) {
                Expression arityExp = staticArgs[1];
                if (arityExp instanceof Literal && ((Literal) arityExp).getValue() instanceof IntegerValue) {
                    // The literal's long value is narrowed to int by the cast.
                    int targetArity = (int) ((IntegerValue) ((Literal) arityExp).getValue()).longValue();
                    String s = ((StringLiteral)displayName).getStringValue();
                    StructuredQName targetFn;
                    // A colon after the first character means a lexical QName whose prefix is
                    // resolved in scope, as in "my:f". A plain name such as "concat" goes into the
                    // default function namespace, so "concat" with arity 3 looks for that
                    // namespace's concat#3.
                    if(s.indexOf(':') > 0) {
                        targetFn = StructuredQName.fromLexicalQName(s, false, false, env.getNamespaceResolver());
                    } else {
                        targetFn = new StructuredQName("", env.getDefaultFunctionNamespace(), s);
                    }
                    // 158: component kind code for a function
                    Function fcf = env.getFunctionLibrary().getFunctionItem(
                            new SymbolicName(158, targetFn, targetArity), env);
                    if (fcf == null) {
                        throw new XPathException("Function " + targetFn.getClarkName() + "#" + targetArity + " not found",
                                                 "XPST0017");
                    }
                    // The function item is found once, when the call is compiled, and is then used
                    // as a constant.
                    return Literal.makeLiteral(fcf);
                } else {
                    throw new XPathException("The second argument to saxon:function must be supplied as an integer literal");
                }
            } else {
                throw new XPathException("The first argument to saxon:function must be supplied as a string literal");
            }

        } else if (functionName.equals(tryFn)) {
            checkArgumentCount(functionName, symbolicName.getArity(), 2, 2);
            // saxon:try(a, b) evaluates a, and if that fails it evaluates b instead. The catch
            // test matches every error name.
            TryCatch tryCatch = new TryCatch(staticArgs[0]);
            tryCatch.addCatchExpression(AnyNodeTest.getInstance(), staticArgs[1]);
            return tryCatch;

        } else {
            // Returning null tells the caller that this library has no binding for the name.
            return null;
        }
    }

    /**
     * Both bounds are inclusive; for example, arity 3 with min 2 and max 2 fails the second check
     * with "at most 2 arguments".
     */
    protected void checkArgumentCount(StructuredQName functionName, int arity, int min, int max) throws XPathException {
        if (arity < min) {
            throw new XPathException("Call to " + functionName.getDisplayName() + " must have at least " + min +
                    " " + plural("argument", min));
        }
        if (arity > max) {
            throw new XPathException("Call to " + functionName.getDisplayName() + " must have at most " + max +
                    " " + plural("argument", max));
        }
    }

    private String plural(String word, int count) {
        // plural("argument", 1) gives "argument", and any other count adds "s".
        return count == 1 ? word : word + "s";
    }

    private static final StructuredQName saxonFunction =
            new StructuredQName("saxon", NamespaceConstant.SAXON, "function");
    private static final StructuredQName resultDocument =
            new StructuredQName("saxon", NamespaceConstant.SAXON, "result-document");
    private static final StructuredQName tryFn =
            new StructuredQName("saxon", NamespaceConstant.SAXON, "try");
}
