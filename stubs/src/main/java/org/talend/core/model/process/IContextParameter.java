// Stand-in for the host studio's IContextParameter (org.talend.core.model.process): a context variable.
package org.talend.core.model.process;

public interface IContextParameter {

    String getName();

    /** The type id, e.g. "id_String". */
    String getType();

    String getValue();
}
