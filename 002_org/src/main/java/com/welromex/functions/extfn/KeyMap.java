/*
 * Returns a map view over the index of a named key in one document, limited to keys between
 * optional lower and upper string bounds. A key name written as a literal is resolved at compile
 * time. Otherwise it is resolved on each call, using the namespace context saved during
 * compilation. The call object's fields hold that state, and copyLocalData passes them to copies.
 * Each call checks that the key set uses codepoint collation, is a range key and yields string
 * values, then obtains the document's index from the key manager and wraps its underlying sorted
 * map in a RangeKey.
 */
package com.welromex.functions.extfn;

import java.util.TreeMap;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.ma.map.MapType;
import net.sf.saxon.ma.map.RangeKey;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.KeyDefinition;
import net.sf.saxon.trans.KeyDefinitionSet;
import net.sf.saxon.trans.KeyIndex;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * This class implements the saxon:key-map() extension function.
 */
public class KeyMap extends ExtensionFunctionDefinition {

    private final static StructuredQName qName = new StructuredQName("", NamespaceConstant.SAXON, "key-map");

    /**
     * Get the name of the extension function, as a QName.
     */

    public StructuredQName getFunctionQName() {
        return qName;
    }

    /**
     * Get the argument types
     *
     * @return the types of the arguments in order
     */
    @Override
    public SequenceType[] getArgumentTypes() {
        // Arguments in order: the key name as a lexical QName, exactly one document node, and
        // optional minimum and maximum bound strings.
        return new SequenceType[]{SequenceType.SINGLE_STRING,
                SequenceType.makeSequenceType(NodeKindTest.DOCUMENT,
                                              StaticProperty.ALLOWS_ONE),
                SequenceType.OPTIONAL_STRING,
                SequenceType.OPTIONAL_STRING};
    }

    /**
     * Result type is a single item
     *
     * @param suppliedArgumentTypes the actual types of the arguments in a particular call
     */
    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        // The result is one map from strings to node sequences, which is what a range view over a
        // string-keyed index of nodes holds.
        return SequenceType.makeSequenceType(
                new MapType(BuiltInAtomicType.STRING, SequenceType.NODE_SEQUENCE),
                StaticProperty.ALLOWS_ONE
        );
    }

    /**
     * Returning true declares that results can be taken as matching getResultType without a
     * further check.
     */
    @Override
    public boolean trustResultType() {
        return true;
    }

    /**
     * Create the Call object that represents a call to the function.
     */
    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new KeyMapCall();
    }

    private static class KeyMapCall extends ExtensionFunctionCall {

        /**
         * Key manager of the compiling package, captured at compile time and used both to look up
         * key definitions and to obtain indexes.
         */
        KeyManager keyManager;
        /**
         * Set only when the key name is a literal. While it is null, call resolves the name at run
         * time through nsContext.
         */
        KeyDefinitionSet staticKeySet = null;
        NamespaceResolver nsContext = null;

        @Override
        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments)
                throws XPathException {
            keyManager = context.getPackageData().getKeyManager();
            // Literal key names are checked once here, so a malformed or undefined name fails
            // compilation with XTDE1260 instead of failing at run time.
            if (arguments[0] instanceof StringLiteral) {
                // Identify the referenced key at compile time, and check that it is suitable

                StructuredQName keyName;
                try {
                    keyName = StructuredQName.fromLexicalQName(
                            ((StringLiteral) arguments[0]).getStringValue(), false, true, context.getNamespaceResolver());
                } catch (XPathException e) {
                    XPathException err = new XPathException(
                            "Error in key name " + ((StringLiteral) arguments[0]).getStringValue() + ": " + e.getMessage());
                    err.setErrorCode("XTDE1260");
                    throw err;
                }
                staticKeySet = keyManager.getKeyDefinitionSet(keyName);
                if (staticKeySet == null) {
                    XPathException err = new XPathException( 
                            "Key " + ((StringLiteral) arguments[0]).getStringValue() + " has not been defined");
                    err.setErrorCode("XTDE1260");
                    throw err;
                }

            } else {
                // For a computed key name only the namespace resolver is kept, so prefixes in the
                // run-time string resolve against the compile-time namespaces.
                nsContext = context.getNamespaceResolver();
            }
        }

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // Heads are taken because each argument holds at most one item. min and max are null
            // when their optional argument is empty, and are passed on to RangeKey as null.
            StringValue keyName = (StringValue) arguments[0].head();
            NodeInfo doc = (NodeInfo) arguments[1].head();
            StringValue min = (StringValue) arguments[2].head();
            StringValue max = (StringValue) arguments[3].head();

            TypeHierarchy th = context.getConfiguration().getTypeHierarchy();
            // A key set found at compile time takes priority. The run-time lookup happens only for
            // non-literal names.
            KeyDefinitionSet kds = staticKeySet;
            if (kds == null) {
                String lex = keyName.getStringValue();
                StructuredQName keyQName = StructuredQName.fromLexicalQName(lex, false, true, nsContext);
                kds = keyManager.getKeyDefinitionSet(keyQName);
                if (kds == null) {
                    throw new XPathException("Key definition " + keyName.getStringValue() + " not found");
                }
            }
            // The check runs on every call, including when the key set was already found at
            // compile time.
            checkKeyDefinition(th, kds, keyName.getStringValue());

            String minS = min == null ? null : min.getStringValue();
            String maxS = max == null ? null : max.getStringValue();
            // The index is obtained for the tree containing doc. Its underlying map is cast to
            // TreeMap, which gives the range view its key ordering.
            KeyIndex index = keyManager.obtainIndex(kds, doc.getTreeInfo(), context);
            return new RangeKey(minS, maxS, context, (TreeMap) index.getUnderlyingMap());
        }

        /**
         * Copies of the call share the compile-time state. Without this, a copy would have a null
         * keyManager at its first call.
         */
        @Override
        public void copyLocalData(ExtensionFunctionCall destination) {
            ((KeyMapCall) destination).keyManager = keyManager;
            ((KeyMapCall) destination).staticKeySet = staticKeySet;
            ((KeyMapCall) destination).nsContext = nsContext;
        }
    }

    /**
     * Throws at the first rule broken: a named collation other than codepoint, a key set not
     * declared as a range key, or any definition whose use expression has an item type other than
     * untypedAtomic, string or a subtype of string. A key set with no collation name passes the
     * first test.
     */
    private static void checkKeyDefinition (TypeHierarchy th, KeyDefinitionSet kds, String keyName) throws XPathException {
        if (kds.getCollationName() != null && !kds.getCollationName().equals(NamespaceConstant.CODEPOINT_COLLATION_URI)) {
            throw new XPathException("Key definition " + keyName + " does not use codepoint collation");
        }
        if (!kds.isRangeKey()) {
            throw new XPathException("Key definition " + keyName + " is not defined as a range key");
        }
        for (KeyDefinition def : kds.getKeyDefinitions()) {
            ItemType it = def.getUse().getItemType();
            if (it == BuiltInAtomicType.UNTYPED_ATOMIC || it == BuiltInAtomicType.STRING || th.isSubType(it, BuiltInAtomicType.STRING)) {
                // all is well
            } else {
                throw new XPathException("Key definition " + keyName + " has non-string key values");
            }
        }
    }

}
