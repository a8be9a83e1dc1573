/*
 * Implements CustomPropFilter so that no property id, null included, is ever filtered.
 */
package org.talend.transform.avro.flattener;

public class DefaultCustomerPropFilter implements CustomPropFilter {

    @Override
    public boolean isFiltered(String propId) {
        return false;
    }
}
