/*
 * Supplies parsing results for a DSQL map. Each map element's fragment and each named
 * parameterized expression is parsed on first request with one shared fragment parser and then
 * cached, so later queries reuse the same outcome, including a parse failure. The constructor
 * configures that parser with the map's parameterized-expression names and with
 * expression-language functions and operators, so it can recognise calls to those expressions.
 * Detection of such calls, inside a fragment or inside an expression body, is done lazily by
 * walking the parsed tree with nested visitors that look for MqlParameterizedWithCallNode
 * instances.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.DsqlFragmentParsingContext;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.FragmentNodeVisitorImpl;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.MqlNodeVisitorImpl;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

/**
 * Default implementation for the DSQL Map Info Provider that works on the DSQL Map model object.
 *
 */
public class DefaultDsqlMapInfoProvider extends AbstractDsqlMapInfoProvider {

    private DSQLMap dsqlMap;

    /**
     * Keyed by element instance, each entry holds either a parsed node or the parse exception;
     * elements without a fragment are never stored.
     */
    private Map<DSQLMapElem, FragmentInfo> fragmentsInfo = new HashMap<DSQLMapElem, FragmentInfo>();

    /**
     * Keys are lowercased expression names, so lookups ignore case; expressions whose content
     * failed to parse are cached as well.
     */
    private Map<String, ParamExprInfo> paramExprsInfo = new HashMap<String, ParamExprInfo>();

    private DsqlFragmentParser parser;

    public DefaultDsqlMapInfoProvider(DSQLMap dsqlMap) {
        this.dsqlMap = dsqlMap;
        initDsqlFragmentParser();
    }

    /**
     * Returns null for an element without a fragment, and every caller maps that null to false or
     * null; the parse happens at most once per element.
     */
    private FragmentInfo getFragmentInfo(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = fragmentsInfo.get(mapElem);
        if (fragmentInfo == null && mapElem.hasDsqlFragment()) {
            fragmentInfo = parseFragment(mapElem);
            fragmentsInfo.put(mapElem, fragmentInfo);
        }
        return fragmentInfo;
    }

    private void initDsqlFragmentParser() {
        // The overridden hook registers every parameterized-expression name that the map declares
        // whenever the parser initialises a parsing context, so those names can be recognised as
        // calls inside fragments.
        parser = new DsqlFragmentParser() {

            @Override
            protected void initDsqlFragmentParsingContext(DsqlFragmentParsingContext context) {
                super.initDsqlFragmentParsingContext(context);

                /**
                 * Register named param expressions in the context
                 */
                if (dsqlMap.hasParameterizedExprDefinitions()) {
                    String[] paramExprNames = dsqlMap.getAllParameterizedExprNames();
                    if (paramExprNames != null) {
                        for (String paramExprName : paramExprNames) {
                            context.registerParameterizedWith(paramExprName);
                        }
                    }
                }
            }
        };

        // The expression-language context starts with the interpreter defaults and is then
        // extended with the transform functions; the function set and the custom operators built
        // from it are what the parser uses to resolve calls.
        ExprLangContext dselCtx = new ExprLangContext();
        ExprInterpreterImpl.initContext(dselCtx);
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
    }

    /**
     * A syntax error does not propagate; it is wrapped in a FragmentInfo, so hasFragmentError and
     * getFragmentError can report it. Null fragment text throws a DsqlScriptGenException instead,
     * and because getFragmentInfo caches only after this method returns, nothing is cached in that
     * case.
     */
    private FragmentInfo parseFragment(DSQLMapElem mapElem) {
        String dsqlFragment = mapElem.getDsqlFragment();
        if (dsqlFragment != null) {
            FragmentNode fragmentNode = null;
            try {
                fragmentNode = parser.parse(dsqlFragment);
                return new FragmentInfo(fragmentNode);
            } catch (FragmentParserException e) {
                return new FragmentInfo(e);
            }
        } else {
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
        return mapElem.hasDsqlFragment();
    }

    @Override
    public boolean hasValidFragment(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);
        // An element without a fragment is not valid, and neither is a fragment whose parsed type
        // is null or NONE.
        return fragmentInfo != null ? fragmentInfo.isValid() : false;
    }

    @Override
    public FragmentNode getFragmentNode(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);
        return fragmentInfo != null ? fragmentInfo.getNode() : null;
    }

    @Override
    public boolean hasParameterizedWithCalls(DSQLMapElem mapElem) {
        FragmentInfo fragmentInfo = getFragmentInfo(mapElem);
        return fragmentInfo != null ? fragmentInfo.hasParamExprCalls() : false;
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
     * Blank or null content yields an info with neither a model nor an exception, which isValid
     * reports as false. Other content is trimmed before parsing; for example, " a " is parsed as
     * "a".
     */
    private ParamExprInfo parseParamExpr(DSQLParamExprDefinition paramExprDef) {
        String content = paramExprDef.getContent();
        if (content != null && !content.trim().isEmpty()) {
            content = content.trim();
            ParameterizedWithContentNode model = null;
            try {
                model = parser.parseParameterizedWithContent(content);
                return new ParamExprInfo(model);
            } catch (FragmentParserException e) {
                return new ParamExprInfo(e);
            }
        } else {
            return new ParamExprInfo();
        }
    }

    @Override
    public DSQLMap getDsqlMap() {
        return dsqlMap;
    }

    protected ParamExprInfo getParamExprInfo(String paramExprName) {
        // Lowercasing the key makes "Foo" and "foo" share one cache entry, while the definition
        // itself is looked up with the name as given. If the map has no such definition, null is
        // returned and nothing is cached, so the check repeats on the next call.
        ParamExprInfo paramExprInfo = paramExprsInfo.get(paramExprName.toLowerCase());
        if(paramExprInfo == null && dsqlMap.hasParameterizedExprDefinition(paramExprName)) {
            DSQLParamExprDefinition paramExprDef = dsqlMap.getParameterizedExprDefinition(paramExprName);
            paramExprInfo = parseParamExpr(paramExprDef);
            paramExprsInfo.put(paramExprName.toLowerCase(), paramExprInfo);
        }
        return paramExprInfo;
    }

    @Override
    public boolean hasParamExprValidContent(String paramExprName) {
        ParamExprInfo paramExprInfo = getParamExprInfo(paramExprName);
        return paramExprInfo != null ? paramExprInfo.isValid(): false;
    }

    @Override
    public boolean hasParamExprParamExprCallRefs(String paramExprName) {
        ParamExprInfo paramExprInfo = getParamExprInfo(paramExprName);
        // The name is passed down so that each call ref records the calling expression; the refs
        // are computed once per info object and then reused.
        return paramExprInfo != null ? paramExprInfo.hasParamExprParamExprCallRefs(paramExprName) : false;
    }

    @Override
    public List<DsqlParamExprCallRef> getParamExprCallRefs(String paramExprName) {
        ParamExprInfo paramExprInfo = getParamExprInfo(paramExprName);
        return paramExprInfo != null ? paramExprInfo.getParamExprCallRefNames(paramExprName) : null;
    }

    @Override
    public ParameterizedWithContentNode getParameterizedExpressionContent(String name) {
        ParamExprInfo paramExprInfo = getParamExprInfo(name);
        return paramExprInfo != null ? paramExprInfo.getModel(): null;
    }

    /**
     * Holds exactly one of a parsed node or a parse exception, depending on which constructor was
     * used; the call-detection result is computed once and memoised through the visited flag.
     */
    private static class FragmentInfo {

        private FragmentNode node;
        private FragmentParserException exception;
        private boolean visited;
        private boolean hasParamExprCalls;

        public FragmentInfo(FragmentNode node) {
            this.node = node;
        }

        public FragmentInfo(FragmentParserException exception) {
            this.exception = exception;
        }

        public boolean isValid() {
            // A node whose type is NONE counts as invalid even though it parsed without an
            // exception.
            if(node != null && node.getType() != null && node.getType() != FragmentNode.Type.NONE) {
                return true;
            } else {
                return false;
            }
        }

        public FragmentNode getNode() {
            return node;
        }

        public FragmentNode.Type getType() {
            return node != null ? node.getType() : null;
        }

        public boolean hasException() {
            if(exception != null) {
                return true;
            } else {
                return false;
            }
        }

        public FragmentParserException getException() {
            return exception;
        }

        public boolean hasParamExprCalls() {
            if(!visited) {
                hasParamExprCalls = checkParamExprCalls();
                visited = true;
            }
            return hasParamExprCalls;
        }

        private boolean checkParamExprCalls() {
            // A one-element array lets the anonymous inner visitor set the flag, because captured
            // locals must be effectively final.
            final boolean[] paramExprCallNodes = new boolean[1];

            FragmentNodeVisitorImpl visitor = new FragmentNodeVisitorImpl(false) {
                @Override
                public void visitElNode(ELNode elNode) {
                    // A fresh expression visitor with the ALL conditional-visit policy walks each
                    // EL node; the walk does not stop at the first call found, it only sets the
                    // flag.
                    BaseBooleanExprModelVisitor visitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {

                        @Override
                        public Boolean visitExternal(ELNode externalNode) {
                            if (externalNode instanceof MqlParameterizedWithCallNode) {
                                paramExprCallNodes[0] = true;
                            }
                            return super.visitExternal(externalNode);
                        }
                    };
                    visitor.setDslContent(elNode.getDslContent());
                    elNode.accept(visitor);
                }
            };
            // An info built from an exception has no node, so it reports no calls.
            if (node != null) {
                node.accept(visitor);
            }

            return paramExprCallNodes[0];
        }
    }

    /**
     * Represents one of three outcomes: blank content (no model and no exception), a parsed model,
     * or a parse exception. Call refs are built lazily and kept in paramExprCallRefs.
     */
    private static class ParamExprInfo {

        private ParameterizedWithContentNode model;
        private FragmentParserException parserException;
        private List<DsqlParamExprCallRef> paramExprCallRefs;


        public ParamExprInfo() {
        }

        public ParamExprInfo(ParameterizedWithContentNode model) {
            this.model = model;
        }

        public ParamExprInfo(FragmentParserException parserException) {
            this.parserException = parserException;
        }

        public boolean isValid() {
            if(model != null && parserException == null) {
                return true;
            }
            return false;
        }

        public ParameterizedWithContentNode getModel() {
            return model;
        }

        public boolean hasParamExprParamExprCallRefs(String paramExprName) {
            if(paramExprCallRefs == null) {
                // The list is built with the first name passed in and then reused, so its refs
                // carry that name; the provider always passes the name it used for the cache
                // lookup.
                paramExprCallRefs = generateParamExprCallRefNames(paramExprName);
            }
            return !paramExprCallRefs.isEmpty();
        }

        public List<DsqlParamExprCallRef> getParamExprCallRefNames(String paramExprName) {
            if(paramExprCallRefs == null) {
                paramExprCallRefs = generateParamExprCallRefNames(paramExprName);
            }
            return paramExprCallRefs;
        }

        /**
         * Walks only the multi-condition assign content of the parsed body. Each call found
         * becomes a ref holding the calling expression's name, the called name and its full source
         * range, added in visit order. An info without a model yields an empty list, so
         * hasParamExprParamExprCallRefs returns false for it.
         */
        protected List<DsqlParamExprCallRef> generateParamExprCallRefNames(final String  paramExprName) {
            final List<DsqlParamExprCallRef> result = new ArrayList<DsqlParamExprCallRef>();
            if(model != null) {
                MqlNodeVisitor visitor = new MqlNodeVisitorImpl(false){

                    @Override
                    public void visitElNode(ELNode elNode) {
                        BaseBooleanExprModelVisitor nodeVisitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
                            @Override
                            public Boolean visitExternal(ELNode externalNode) {
                                if(externalNode instanceof MqlParameterizedWithCallNode) {
                                    MqlParameterizedWithCallNode paramExprCallNode = (MqlParameterizedWithCallNode) externalNode;
                                    DsqlParamExprCallRef paramExprCallRef = new DsqlParamExprCallRef(
                                            paramExprName,
                                            paramExprCallNode.getName(),
                                            paramExprCallNode.getFullRange());
                                    result.add(paramExprCallRef);
                                }
                                return super.visitExternal(externalNode);
                            }
                        };

                        // Calls nested anywhere inside this EL node are collected, because the
                        // visitor continues into children through super.visitExternal after
                        // recording a match.
                        elNode.accept(nodeVisitor);
                    }
                };
                visitor.visitMultiConditionAssignContentNode(model.getMultiConditionAssignContentNode());
            }
            return result;
        }
    }
}
