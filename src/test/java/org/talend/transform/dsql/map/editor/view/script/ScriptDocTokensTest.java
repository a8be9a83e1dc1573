package org.talend.transform.dsql.map.editor.view.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.doc.DsqlScript;
import org.talend.transform.dsql.map.services.doc.ExtendedDsqlLexerImpl;

/** The tokens of the DSQL Script view's script, lexed by blocks from the reference offsets of its generation. */
class ScriptDocTokensTest {

    @Test
    void aScriptGeneratedWithoutReferencesIsLexed() {
        DsqlMapServicesImpl services = new DsqlMapServicesImpl();
        services.setup(null, new DSQLMap(), null);
        ExtendedDsqlLexerImpl lexer = new ExtendedDsqlLexerImpl();
        lexer.setDsqlMapServices(services);
        // A script generated with offsets but without any reference has an empty offsets array.
        DsqlScript script = new DsqlScript(new ScriptDocTokens(() -> new int[0]));
        script.setLexer(lexer);
        script.setScript("FROM in.orders AS o");

        assertEquals("FROM", script.getTokenAtOffset(0).getImage());
        assertEquals("o", script.getTokenAtOffset(18).getImage());
    }
}
