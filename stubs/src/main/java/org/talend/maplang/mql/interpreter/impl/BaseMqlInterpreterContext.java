// Stand-in for the DSQL language library (not served): the base of interpreter contexts for data whose schemas are of kind S;
// the datum and schema configurations are made only when the IO configuration is first asked for.
package org.talend.maplang.mql.interpreter.impl;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.InterpreterConfig;
import org.talend.maplang.mql.interpreter.MqlAdditionalProperties;
import org.talend.maplang.mql.interpreter.MqlExecutionStatus;
import org.talend.maplang.mql.interpreter.MqlIOConfig;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;
import org.talend.maplang.mql.schema.impl.BaseSchemaCache;

public abstract class BaseMqlInterpreterContext<S> implements MqlInterpreterContext {

	private ExprLangContext exprLangContext;
	private final MqlAdditionalProperties additionalProperties = new MqlAdditionalProperties();
	private final Map<String, Object> globalVariables = new ConcurrentHashMap<>();
	private final MqlExecutionStatus executionStatus = new MqlExecutionStatus();
	private InterpreterConfig interpreterConfig;
	private MqlIOConfig ioConfig;

	/** exprLangContext null: a context with the built-in functions is made when first asked for. */
	protected BaseMqlInterpreterContext(ExprLangContext exprLangContext) {
		this.exprLangContext = exprLangContext;
	}

	@Override
	public ExprLangContext getExprLangContext() {
		if (exprLangContext == null) {
			exprLangContext = new ExprLangContext();
			ExprInterpreterImpl.initContext(exprLangContext);
		}
		return exprLangContext;
	}

	@Override
	public MqlAdditionalProperties getAdditionalProperties() {
		return additionalProperties;
	}

	@Override
	public Object getGlobalVariableValue(String name) {
		return name == null ? null : globalVariables.get(name);
	}

	@Override
	public void setGlobalVariableValue(String name, Object value) {
		if (value == null) {
			globalVariables.remove(name);
		} else {
			globalVariables.put(name, value);
		}
	}

	@Override
	public MqlExecutionStatus getExecutionStatus() {
		return executionStatus;
	}

	@Override
	public MqlIOConfig getIOConfig() {
		if (ioConfig == null) {
			ioConfig = createIOConfig();
			ioConfig.setup(this);
		}
		return ioConfig;
	}

	protected MqlIOConfig createIOConfig() {
		return new MqlIOConfigImpl(createSchemaConfig(), new BaseSchemaCache<S>(), createDatumConfig(), null, null);
	}

	protected abstract DatumConfig createDatumConfig();

	protected abstract SchemaConfig<S> createSchemaConfig();

	@Override
	public InterpreterConfig getInterpreterConfig() {
		return interpreterConfig;
	}

	@Override
	public void setInterpreterConfig(InterpreterConfig interpreterConfig) {
		this.interpreterConfig = interpreterConfig;
	}

	/** The annotations of the interpreter configuration (its extra ones, and the services of its class loader). */
	@Override
	public DsqlAnnotationRegistry getDsqlAnnotationRegistry() {
		DsqlAnnotationRegistry registry = new DsqlAnnotationRegistry();
		if (interpreterConfig != null) {
			if (interpreterConfig.getAnnotationExtensionClassLoader() != null) {
				ServiceLoader.load(DsqlAnnotationDef.class, interpreterConfig.getAnnotationExtensionClassLoader())
						.forEach(registry::register);
			}
			if (interpreterConfig.getExtraAnnotations() != null) {
				interpreterConfig.getExtraAnnotations().forEach(registry::register);
			}
		}
		return registry;
	}
}
