package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Builds the settings of a representation from an element configuration and its schema.
 */
public interface RepConfigurationFactory {

    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);
}
