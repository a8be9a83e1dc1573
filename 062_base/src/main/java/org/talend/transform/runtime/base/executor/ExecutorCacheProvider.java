/*
 * Caches parsed Avro schemas and RepConfiguration objects for one resource inside maps owned by
 * the executor, prefixing each key with the resource id. getConfiguration builds an entry on first
 * request by getting or parsing the schema for the same path and passing it to a factory chosen
 * from the element config.
 */
package org.talend.transform.runtime.base.executor;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.RepConfigurationFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.runtime.common.ResourceLocation;

public class ExecutorCacheProvider implements IOConfigCacheProvider {
	private final Map<String, Schema> _schemas;
	private final Map<String, RepConfiguration> _repConfigs;
	private final String _keyPrefix;

	public ExecutorCacheProvider(ResourceLocation resourceLocation, Map<String, Schema> schemas, Map<String, RepConfiguration> repConfigs) {
		// For id m1 and path /a/b the key becomes m1:/a/b, so resources sharing the maps don't
		// collide.
		_keyPrefix = resourceLocation.getId() + ":";
		_schemas = schemas;
		_repConfigs = repConfigs;
	}

	@Override
	public Schema getSchemaFromConfig(String path, ElementIOConfig elemIOConfig) {
		// Parsing happens only on the first request for a key; later calls return the cached
		// schema and ignore the given config.
		return _schemas.computeIfAbsent(getKey(path), k -> new Schema.Parser().parse(elemIOConfig.getSchemaAsString()));
	}

	@Override
	public RepConfiguration getConfiguration(String elemPath, ElementIOConfig elemIOConfig) {
		return _repConfigs.computeIfAbsent(getKey(elemPath), s -> getConfigurationFunction(elemPath, elemIOConfig));
	}

	private RepConfiguration getConfigurationFunction(String path, ElementIOConfig elemIOConfig) {
		Schema schema = getSchemaFromConfig(path, elemIOConfig);
		RepConfigurationFactory factory = IOConfigUtils.getRepConfigurationFactory(elemIOConfig, this.getClass().getClassLoader());

		return factory.getConfiguration(elemIOConfig, schema);
	}

	private String getKey(String path) {
		return _keyPrefix + path;
	}
}
