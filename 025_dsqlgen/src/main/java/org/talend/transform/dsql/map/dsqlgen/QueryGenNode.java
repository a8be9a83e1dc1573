/*
 * Lets a caller switch off the parentheses around a generated query.
 */
package org.talend.transform.dsql.map.dsqlgen;

public interface QueryGenNode {

    void setAddParenthesesOnQuery(boolean addParenthesesOnQuery);

    boolean addParenthesesOnQuery();

}
