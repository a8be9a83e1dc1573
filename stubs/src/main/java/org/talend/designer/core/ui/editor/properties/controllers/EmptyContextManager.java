// Stand-in for the host studio's EmptyContextManager (org.talend.designer.core.ui.editor.properties.controllers): the
// contexts of an element outside a job: only an empty default context.
package org.talend.designer.core.ui.editor.properties.controllers;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextListener;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IContextParameter;

/**
 * Offers one empty context named Default; getContext matches only that exact name, each list call
 * builds a new list, and listeners are ignored.
 */
public class EmptyContextManager implements IContextManager {

    private final IContext defaultContext = new IContext() {

        @Override
        public String getName() {
            return "Default"; //$NON-NLS-1$
        }

        @Override
        public List<IContextParameter> getContextParameterList() {
            return new ArrayList<>();
        }

        @Override
        public IContextParameter getContextParameter(String parameterName) {
            return null;
        }
    };

    @Override
    public List<IContext> getListContext() {
        List<IContext> contexts = new ArrayList<>();
        contexts.add(defaultContext);
        return contexts;
    }

    @Override
    public IContext getContext(String name) {
        return defaultContext.getName().equals(name) ? defaultContext : null;
    }

    @Override
    public IContext getDefaultContext() {
        return defaultContext;
    }

    @Override
    public void addContextListener(IContextListener listener) {
    }

    @Override
    public void removeContextListener(IContextListener listener) {
    }
}
