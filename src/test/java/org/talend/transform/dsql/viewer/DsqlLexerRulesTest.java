package org.talend.transform.dsql.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.ILineTracker;
import org.junit.jupiter.api.Test;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerImpl;
import org.talend.transform.dsql.viewer.lexer.DsqlLexerTokenInfoProvider;

class DsqlLexerRulesTest {

    /** "image:type" of each token (1 keyword, 2 path, 3 variable, 4 function, 5 literal, 6 operator, 7 param expr). */
    static String kinds(String script) {
        ILineTracker lines = new DefaultLineTracker();
        lines.set(script);
        List<? extends DocToken> tokens = new DsqlLexerImpl(new DsqlLexerTokenInfoProvider() {

            @Override
            public boolean isFunction(String image) {
                return image.equals("upper");
            }

            @Override
            public boolean isParamExpr(String image) {
                return image.equals("twice");
            }
        }).tokenize(script, lines);
        return tokens.stream().map(t -> t.getImage() + ":" + t.getType()).collect(Collectors.joining(" "));
    }

    @Test
    void namesAreKeywordsFunctionsOrPathsByTheirNeighbours() {
        // "by" is a keyword after "group"; a function or parameterized expression name only before "("
        assertEquals("SELECT:1 upper:4 (:0 a.b:2 ):0 ,:0 twice:7 (:0 $v:3 ):0 FROM:1 x:2 GROUP:1 BY:1 a:2",
                kinds("SELECT upper(a.b), twice($v) FROM x GROUP BY a"));
        // a keyword before "=" is a name, "select" after "let" too; a function name without "(" is a path
        assertEquals("LET:1 select:2 =:6 upper:2 +:6 1:5 index:2 =:6 'x':5",
                kinds("LET select = upper\n + 1 index = 'x'"));
    }
}
