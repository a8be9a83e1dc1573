// Stand-in for the host studio's IContextListener (org.talend.core.model.process): told when the contexts change.
package org.talend.core.model.process;

public interface IContextListener {

    void contextsChanged();
}
