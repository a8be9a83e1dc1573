/*
 * Extends the fragment parser with knowledge of the current map. Before parsing, it registers
 * every parameterized expression name the map defines in the parsing context. For scripts, it
 * supplies a visitor that stops on any parameterized-expression definition inside a partial query,
 * and passes each EL node to the parser's own validateExprModel. Both hooks read the map through
 * the services object given to the constructor.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.DsqlFragmentParsingContext;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNodeVisitor;
import org.talend.maplang.fragment.parser.model.FragmentNodeVisitorImpl;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.parser.model.ParameterizedWithNode;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

public class DsqlMapFragmentParser extends DsqlFragmentParser {

    private DsqlMapServices dsqlMapServices;

    public DsqlMapFragmentParser(DsqlMapServices dsqlMapServices) {
        this.dsqlMapServices = dsqlMapServices;
    }
    
    @Override
    protected void initDsqlFragmentParsingContext(DsqlFragmentParsingContext context) {
        // Base initialization runs first, and the names are added on top of whatever the parent
        // setup put in the context.
        super.initDsqlFragmentParsingContext(context);
        
        // register param exprs defs
        if (dsqlMapServices.getDsqlMap().hasParameterizedExprDefinitions()) {
            String[] paramExprNames = dsqlMapServices.getDsqlMap().getAllParameterizedExprNames();
            // A null array is tolerated even when definitions are reported, and it leaves the
            // context unchanged.
            if (paramExprNames != null) {
                for (String paramExprName : paramExprNames) {
                    context.registerParameterizedWith(paramExprName);
                }
            }
        }
    }

    protected FragmentNodeVisitor createFragmentNodeVisitorForScript(DslContent dslContent) {
        return new FragmentNodeVisitorImpl(false) {
            @Override
            public void visitPartialQueryNode(PartialQueryNode partialQueryNode) {
                // visit param expr definitions so that they get rejected
                if (partialQueryNode.hasParameterizedWithNodes()) {
                    // Definitions are visited before the rest of the node, so the first one found
                    // throws and aborts parsing of the script.
                    partialQueryNode.getParameterizedWithNodes().forEach(parameterizedWithNode -> parameterizedWithNode.accept(this));
                }
                super.visitPartialQueryNode(partialQueryNode);
            }

            public void visitParameterizedWithNode(ParameterizedWithNode parameterizedWithNode) {
                String errorMsg = Messages.getMessage("DsqlFragments.unsupportedParamExprDefinition");
                // The range is the definition's method-name range, so the error is placed there;
                // the same text is also set as the fragment error, which FragmentErrors reports
                // and annotates.
                FragmentParserException e = new FragmentParserException(errorMsg, dslContent, parameterizedWithNode.getMethodNameRange());
                e.setFragmentError(errorMsg);
                throw e;
            }
            
            public void visitElNode(ELNode elNode) {
                // Delegates to the enclosing parser, so EL expressions in scripts get the same
                // model validation as other fragments.
                DsqlMapFragmentParser.this.validateExprModel(elNode);
            }
        };
    }
    
}
