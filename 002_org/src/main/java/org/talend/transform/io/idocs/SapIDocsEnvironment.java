package org.talend.transform.io.idocs;

import java.util.Map;

/**
 * The values of the control segment that come from the system that sends the IDocs, read from the
 * execution properties {@code org.talend.transform.io.idocs.<field>} (e.g.
 * {@code org.talend.transform.io.idocs.MANDT} for the client). An absent value is blank.
 */
public class SapIDocsEnvironment {

    public static final String PROPERTY_PREFIX = "org.talend.transform.io.idocs."; //$NON-NLS-1$

    private final Map<String, Object> _props;

    public SapIDocsEnvironment(Map<String, Object> props) {
        _props = props;
    }

    private String get(String field) {
        Object value = _props == null ? null : _props.get(PROPERTY_PREFIX + field);
        return value == null ? "" : value.toString();
    }

    public String getSapClient() {
        return get("MANDT");
    }

    public String getSapRelease() {
        return get("DOCREL");
    }

    public String getSapSndpor() {
        return get("SNDPOR");
    }

    public String getSapSndprt() {
        return get("SNDPRT");
    }

    public String getSapSndprn() {
        return get("SNDPRN");
    }

    public String getSapRcvpor() {
        return get("RCVPOR");
    }

    public String getSapRcvprt() {
        return get("RCVPRT");
    }

    public String getSapRcvprn() {
        return get("RCVPRN");
    }

    public String getSapCredat() {
        return get("CREDAT");
    }

    public String getSapCretim() {
        return get("CRETIM");
    }
}
