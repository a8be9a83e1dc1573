/*
 * Registry keys shared by the activator, which registers one image under each, and callers of
 * DsqlMapperActivator.getImage. A mistyped key yields null instead of a compile error.
 */
package org.talend.transform.dsql.mapper;

public class DsqlMapperImages {

    public static final String ERROR_1_KEY    = "org.talend.transform.dsql.mapper.images.error1"; //$NON-NLS-1$
    public static final String WARN_KEY       = "org.talend.transform.dsql.mapper.images.warn"; //$NON-NLS-1$
    public static final String EXPAND_KEY     = "org.talend.transform.dsql.mapper.images.expand"; //$NON-NLS-1$
    public static final String COLLAPSE_KEY   = "org.talend.transform.dsql.mapper.images.collapse"; //$NON-NLS-1$

}
