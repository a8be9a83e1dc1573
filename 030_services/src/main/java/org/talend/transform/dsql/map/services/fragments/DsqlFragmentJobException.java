/*
 * Carries a failure tied to one map element's fragment: the element is kept next to the usual
 * message and cause, and the cause is handed back typed as a parser exception.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;

/**
 * Job exception raised for the fragment of a map element
 *
 */
public class DsqlFragmentJobException extends DsqlJobException {
    
    private static final long serialVersionUID = 1L;

    private DSQLMapElem mapElem;

    public DsqlFragmentJobException(DSQLMapElem mapElem, String message, Throwable cause) {
        super(message, cause);
        this.mapElem = mapElem;
    }
    
    public DSQLMapElem getMapElem() {
        return mapElem;
    }
    
    /**
     * The cast is unchecked, so this getter needs the cause to be a FragmentParserException or
     * null; any other cause type throws ClassCastException here.
     */
    public FragmentParserException getFragmentParserException() {
        return (FragmentParserException) getCause();
    }

}
