// Stand-in for the DSQL language library (not served): the path with predicates that the query parser makes.
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;

public class MqlHPathNodeWithPredicates extends HPathNodeWithPredicates {
}
