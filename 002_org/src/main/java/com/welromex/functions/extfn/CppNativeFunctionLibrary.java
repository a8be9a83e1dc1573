/*
 * Function library kept under the extension-binder key "cpp" of a ProfessionalConfiguration. As
 * written it resolves no functions: isAvailable answers false, and getFunctionItem and bind return
 * null. getInstance reuses the library stored under that key and creates and stores one only when
 * none is there.
 */
package com.welromex.functions.extfn;

import com.welromex.config.ProfessionalConfiguration;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.FunctionLibrary;
import net.sf.saxon.om.Function;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

public class CppNativeFunctionLibrary implements FunctionLibrary {

    private ProfessionalConfiguration config;

    public boolean isAvailable(SymbolicName functionName) {
        return false;
    }

    public CppNativeFunctionLibrary(ProfessionalConfiguration config) {
        this.config = config;
    }



    public Function getFunctionItem(SymbolicName functionName, StaticContext staticContext) throws XPathException {
        return null;
    }

    public Expression bind(SymbolicName functionName, Expression[] staticArgs, StaticContext env) throws XPathException {
        return null;
    }

    public static CppNativeFunctionLibrary getInstance(Configuration config) {
        // For any other configuration type no library is made, and null is returned.
        if (config instanceof ProfessionalConfiguration) {
            ProfessionalConfiguration pconfig = (ProfessionalConfiguration) config;
            // The cast assumes that whatever is stored under "cpp" is a CppNativeFunctionLibrary;
            // a binder of another type under that key would raise ClassCastException.
            CppNativeFunctionLibrary library = (CppNativeFunctionLibrary)pconfig.getExtensionBinder("cpp");
            if (library == null) {
                library = new CppNativeFunctionLibrary(pconfig);
                pconfig.setExtensionBinder("cpp", library);
            }
            return library;
        } else {
            return null;
        }
    }

    public FunctionLibrary copy() {
        return null;
    }
}
