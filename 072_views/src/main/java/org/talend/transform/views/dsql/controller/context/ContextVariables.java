/*
 * Collects context variables by name for one chosen context. register looks the name up in the
 * context, maps the parameter type to a ContextVariable.Type, and converts the stored string to a
 * typed value through the DSQL interpreter's value factory. It then converts that value back to a
 * string and stores the entry once per name. The map is created only on the first successful
 * registration, so hasVariables, isDefined and getContextVariables all treat a never-created map
 * as empty. getContextVariables returns null in that case.
 */
package org.talend.transform.views.dsql.controller.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.talend.core.model.process.IContext;
import org.talend.core.model.process.IContextManager;
import org.talend.maplang.el.interpreter.api.ExprValueType;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class ContextVariables {

    private DsqlMapServices dsqlMapServices;

    private IContextManager contextManager;

    private String contextName;

    /**
     * Keyed by variable name; it stays null until a name is resolved with a supported type.
     */
    private Map<String, ContextVariable> variables;

    public ContextVariables(DsqlMapServices dsqlMapServices, IContextManager contextManager, String contextName) {
        super();
        this.dsqlMapServices = dsqlMapServices;
        this.contextManager = contextManager;
        this.contextName = contextName;
    }

    public boolean hasVariables() {
        if (variables == null || variables.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isDefined(String name) {
        if (variables == null || variables.get(name) == null) {
            return false;
        }
        return true;
    }

    /**
     * Called on each new registration, so the context is looked up again each time instead of
     * being cached.
     */
    protected IContext getContext() {
        return contextName != null ? contextManager.getContext(contextName) : contextManager.getDefaultContext();
    }

    /**
     * Names the context does not define, and parameters whose type getType does not map, are
     * skipped without error. A name already held returns early, so its first resolved value is
     * kept.
     */
    public void register(String name) {
        if (isDefined(name)) {
            return;
        }
        final var contextParameter = getContext().getContextParameter(name);
        if (contextParameter != null) {
            final var paramType = contextParameter.getType();
            final var type = ContextVariable.Type.getType(paramType);
            if (type != null) {
                final var paramValueAsString = contextParameter.getValue();
                // The raw string is parsed into a value of the type's DSQL kind and then formatted
                // again. valueAsString is therefore the interpreter's own rendering of the value,
                // which may differ from the text stored in the context.
                final var value = string2value(paramValueAsString, type.getDsqlType());
                final var valueAsString = value2String(value);
                final var contextVariable = new ContextVariable(name, type, value, valueAsString);
                if (variables == null) {
                    variables = new HashMap<>();
                }
                variables.put(name, contextVariable);
            }
        }
    }

    /**
     * Builds a new list on every call, ordered by ContextVariable's natural ordering, independent
     * of the order in which names were registered.
     */
    public List<ContextVariable> getContextVariables() {
        return variables != null
                ? variables.values().stream()
                        .sorted().collect(Collectors.toList())
                : null;
    }

    protected String value2String(Object value) {
        final var exprValue = dsqlMapServices.getDsqlInterpreterContext()
                .getMqlExprValueFactory()
                .create(value);
        return exprValue.stringValue();
    }

    protected Object string2value(String valueAsString, ExprValueType type) {
        // The value class is chosen by the type from the string itself, so the same DSQL type can
        // yield different Java classes for different inputs.
        final Class<?> valueClass = type.getValueClass(valueAsString);
        final var exprValue = dsqlMapServices.getDsqlInterpreterContext()
                .getMqlExprValueFactory()
                .create(valueAsString, valueClass);
        return exprValue.getValue();
    }
}
