/*
 * Builds an XML reader configuration from an element's settings and an Avro schema, then creates a
 * reader from it. getConfiguration records the XPath locations of the schema's map fields when the
 * option to omit map entry key/value elements on input is set. getReader wraps the plain reader in
 * a group-map reader when such paths exist.
 */
package org.talend.transform.io.xml;

import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.XmlRepConfig;

public class XmlSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        XmlRepConfig repConfig = elemIOConfig.getRepConfig();
        // Stays null when the option is off or the schema has no map fields; two maps at /a/m and
        // /b/n give "/a/m,/b/n".
        String groupMaps = null;
        if (repConfig.isInputOmitMapEntryKeyValue()) {
            List<String> groupMapList = AvroLocationUtils.getXPathLocations(schema, AvroSchemaUtils::isMap);
            if (groupMapList.size() > 0) {
                groupMaps = String.join(",", groupMapList);
            }
        }
        return new XmlConfiguration(repConfig).setNamespaces(schema.getProp("talend.xml.namespaces")).setGroupMaps(groupMaps);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The cast needs a configuration from getConfiguration, or another XmlConfiguration.
        XmlConfiguration xmlConfig = (XmlConfiguration) config;

        XmlSaxReader reader = new XmlSaxReader();
        reader.setEncoding(xmlConfig.getEncoding());

        if (config.isInputOmitMapEntryKeyValue() && xmlConfig.getGroupMapPaths().size() > 0) {
            return new XmlSaxGroupMapReader(reader, xmlConfig.getGroupMapPaths());
        }
        return reader;
    }
}
