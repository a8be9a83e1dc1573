/*
 * Defines the saxon:compile-stylesheet extension function, which compiles a stylesheet supplied as
 * a document node and returns the prepared stylesheet as an external Java object. Binding a call
 * checks that the configuration permits the feature. Evaluating it builds compiler settings from
 * the configuration's default XSLT settings and directs error reporting and URI resolution to the
 * caller's dynamic context. It then compiles the document as a single package. Unlike
 * compile-query, an empty argument gives an empty result instead of an error.
 */
package com.welromex.functions.extfn;

import net.sf.saxon.Configuration;
import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.JavaExternalObjectType;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.value.SequenceType;

/**
 * Function to compile a stylesheet
 */


public class CompileStylesheet extends ExtensionFunctionDefinition {

    private static final StructuredQName qName =
            new StructuredQName("", "http://saxon.sf.net/", "compile-stylesheet");

    /**
     * Declared result type: an external object of class PreparedStylesheet, which is the class
     * that call wraps.
     */
    public static final SequenceType compiledStylesheetType =
            SequenceType.makeSequenceType(new JavaExternalObjectType(PreparedStylesheet.class), 24576);

    /**
     * Get the name of the function.
     *
     * @return the function name
     */

    @Override
    public StructuredQName getFunctionQName() {
        return qName;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 1;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 1;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{
                SequenceType.OPTIONAL_DOCUMENT_NODE
        };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return compiledStylesheetType;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new CompileStylesheetCall();
    }

    private static class CompileStylesheetCall extends ExtensionFunctionCall {

        @Override
        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments) throws XPathException {
            context.getConfiguration().checkLicensedFeature(
                    8, "saxon:compile-stylesheet", context.getPackageData().getLocalLicenseId());
        }

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // The cast relies on the declared argument type, which admits only a document node or
            // nothing.
            NodeInfo doc = (NodeInfo) arguments[0].head();
            if (doc == null) {
                return EmptySequence.getInstance();
            }
            Configuration config = context.getConfiguration();
            // Starts from the configuration's default XSLT compiler settings, then sets the
            // caller's error listener and URI resolver, so that compile errors reach the caller's
            // listener and referenced stylesheet modules resolve the way the caller's context
            // resolves URIs.
            CompilerInfo compilerInfo = new CompilerInfo(config.getDefaultXsltCompilerInfo());
            compilerInfo.setErrorListener(context.getErrorListener());
            compilerInfo.setURIResolver(context.getURIResolver());
            // Compiles the whole document as one package, and any XPathException raised while
            // compiling propagates out of this call.
            PreparedStylesheet pss = Compilation.compileSingletonPackage(config, compilerInfo, doc);
            return new ObjectValue<PreparedStylesheet>(pss);
        }
    }
}
