/*
 * Answers questions about the DSQL fragment text held by map elements by parsing each fragment at
 * most once and caching the result per element. The parser is configured with expression-language
 * functions, transform functions, custom operators and an MQL node factory. Every parse-dependent
 * query goes through getFragmentInfo, which returns the cached result or parses and stores a new
 * one. A parse failure is stored as the caught exception rather than thrown, so later calls report
 * it without reparsing. Elements with a null fragment get no cache entry, and queries on them
 * return false or null.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.HashMap;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DefaultFragmentInfoProvider implements IFragmentInfoProvider {
    
    /**
     * Holds one entry per element whose fragment was non-null when first queried. Each entry keeps
     * either the parsed node or the parse exception.
     */
    private Map<DSQLMapElem, FragmentInfo> fragmentsInfo = new HashMap<>();
    
    private DsqlFragmentParser parser;
    
    public DefaultFragmentInfoProvider() {
        initDsqlFragmentParser();
    }
    
    private FragmentInfo getFragmentInfo(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = fragmentsInfo.get(mapElem);

        // Each fragment is parsed once and cached
        if (fragmentInfo == null && mapElem.getDsqlFragment() != null) {
            fragmentInfo = parseFragment(mapElem);
            fragmentsInfo.put(mapElem, fragmentInfo);
        }

        return fragmentInfo;
    }
    
    private void initDsqlFragmentParser() {
        parser = new DsqlFragmentParser();
        ExprLangContext dselCtx = new ExprLangContext();
        ExprInterpreterImpl.initContext(dselCtx);
        // Transform functions are added after the default context setup, so one sharing a name
        // with a built-in replaces it in the map.
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        // Functions and operators both read the same context, so they are built only after the
        // context is fully populated.
        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
    }
    
    private FragmentInfo parseFragment(DSQLMapElem mapElem) {
        String dsqlFragment = mapElem.getDsqlFragment();

        if (dsqlFragment != null) {
            FragmentNode fragmentNode = null;

            try {
                fragmentNode = parser.parse(dsqlFragment);

                return new FragmentInfo(fragmentNode);
            } catch (FragmentParserException e) {
                // The parse error is kept in the result instead of propagating, and is exposed
                // through hasFragmentError and getFragmentError.
                return new FragmentInfo(e);
            }
        } else {
            // This is reached only when called directly with a null fragment, since
            // getFragmentInfo checks for null first.
            throw new DsqlScriptGenException(
                    Messages.getMessage("DsqlMapModel.dsqlgen.dsqlScriptInvalid", mapElem.getName()));
        }
    }

    @Override
    public String getIdentifyingPath(DSQLMapElem mapElem) {
        return DSQLMapModelUtils.getIdentifyingPath(mapElem);
    }

    @Override
    public boolean hasFragment(DSQLMapElem mapElem) {
        // Whitespace-only text such as "  " counts as no fragment here, even though
        // hasValidFragment would still parse it.
        if (mapElem.getDsqlFragment() != null && !mapElem.getDsqlFragment().trim().isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasValidFragment(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);

        // A missing entry means there is no fragment, which is reported as not valid.
        return fragmentInfo != null ? fragmentInfo.isValid() : false;
    }
    
    @Override
    public FragmentNode getFragmentNode(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);

        return fragmentInfo != null ? fragmentInfo.getNode() : null;
    }

    @Override
    public boolean hasFragmentError(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);

        return fragmentInfo != null ? fragmentInfo.hasException() : false;
    }

    @Override
    public FragmentParserException getFragmentError(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);

        return fragmentInfo != null ? fragmentInfo.getException() : null;
    }

    @Override
    public FragmentNode.Type getFragmentType(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);

        return fragmentInfo != null ? fragmentInfo.getType() : null;
    }

    
    /**
     * Stores the outcome of one parse. Each constructor sets only one of the two fields, leaving
     * the other null.
     */
    private static class FragmentInfo {
        
        private FragmentNode node;
        
        private FragmentParserException exception;
        
        public FragmentInfo(FragmentNode node) {
            this.node = node;
        }
        
        public FragmentInfo(FragmentParserException exception) {
            this.exception = exception;
        }
        
        public boolean isValid() {
            // A parsed node whose type is null or NONE is not valid, even when no exception was
            // raised.
            if (node != null && node.getType() != null && node.getType() != FragmentNode.Type.NONE) {
                return true;
            }

            return false;
        }
        
        public FragmentNode getNode() {
            return node;
        }
        
        public FragmentNode.Type getType() {
            // After a failed parse the node is null, so the type is null as well.
            return node != null ? node.getType() : null;
        }
        
        public boolean hasException() {
            if (exception != null) {
                return true;
            }

            return false;
        }

        public FragmentParserException getException() {
            return exception;
        }
        
    }
    
}
