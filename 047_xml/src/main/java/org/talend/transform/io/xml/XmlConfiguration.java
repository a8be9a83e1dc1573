/*
 * Holds the settings for the XML representation. The flags and the encoding are read from and
 * written into the wrapped XmlRepConfig, while namespace prefixes and group-map paths are parsed
 * from strings and kept here. Setters return this so calls can be chained. The getters for the
 * namespace map and the group-map paths hand out read-only views, so later setNamespaces or
 * setGroupMaps calls show through them.
 */
package org.talend.transform.io.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.XmlRepConfig;
import org.talend.transform.io.utils.XmlNamespaceUtils;

public class XmlConfiguration implements RepConfiguration {

    public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    public static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    public static final String XML_SCHEMA_INSTANCE_PREFIX = "xsi";

    /**
     * Kept by reference, so the setters below write straight into the object the caller passed in,
     * and the caller sees those changes.
     */
    private final XmlRepConfig _repConfig;

    /**
     * Maps each prefix to its namespace URI and keeps them in the order they were inserted.
     */
    private final Map<String, String> _namespaces = new LinkedHashMap<>();

	private final List<String> _groupMapPaths = new ArrayList<>();

    /**
     * Starts from whatever defaults a fresh XmlRepConfig builder produces.
     */
    public XmlConfiguration() {
        this(XmlRepConfig.newBuilder().build());
    }

    public XmlConfiguration(XmlRepConfig repConfig) {
        _repConfig = repConfig;
    }

    public String getName() {
        return _repConfig.getName();
    }

    public Boolean getOmitXMLDeclaration() {
        return _repConfig.getOmitXMLDeclaration();
    }

    public XmlConfiguration setOmitXMLDeclaration(boolean value) {
        _repConfig.setOmitXMLDeclaration(value);
        return this;
    }

    public boolean isOutputOmitMapEntryKeyValue() {
        return _repConfig.isOutputOmitMapEntryKeyValue();
    }

    public XmlConfiguration setOutputOmitMapEntryKeyValue(boolean outputOmitMapEntryKeyValue) {
        _repConfig.setOutputOmitMapEntryKeyValue(outputOmitMapEntryKeyValue);
        return this;
    }

    @Override
    public boolean isInputOmitMapEntryKeyValue() {
        return _repConfig.isInputOmitMapEntryKeyValue();
    }

    public XmlConfiguration setInputOmitMapEntryKeyValue(boolean inputOmitMapEntryKeyValue) {
        _repConfig.setInputOmitMapEntryKeyValue(inputOmitMapEntryKeyValue);
        return this;
    }

    public boolean isOutputGenerateXsiNamespace() {
        return _repConfig.isOutputGenerateXsiNamespace();
    }

    public XmlConfiguration setOutputGenerateXsiNamespace(boolean outputGenerateXsiNamespace) {
        _repConfig.setOutputGenerateXsiNamespace(outputGenerateXsiNamespace);
        return this;
    }

    public String getEncoding() {
        return _repConfig.getEncoding();
    }

    public XmlConfiguration setEncoding(String value) {
        _repConfig.setEncoding(value);
        return this;
    }

    public boolean isTrimInput() {
        return _repConfig.isTrimInput();
    }

    public XmlConfiguration setTrimInput(boolean trimInput) {
        _repConfig.setTrimInput(trimInput);
        return this;
    }

    /**
     * Replaces the namespaces rather than merging them: the map is cleared first, and if parsing
     * yields null the configuration ends with no namespaces at all.
     */
    public XmlConfiguration setNamespaces(String namespaces) {
        _namespaces.clear();
        Map<String,String> nsMap = XmlNamespaceUtils.getXmlNamespaces(namespaces);
        if (nsMap != null) {
            _namespaces.putAll(nsMap);
        }
        return this;
    }

    /**
     * True only if the prefix is configured and bound to exactly this URI, so an unknown prefix
     * gives false even when the URI is configured under another prefix.
     */
    public boolean isConfiguredPrefixNamespace(String prefix, String uri) {
        String storedUri = _namespaces.get(prefix);
        if (storedUri == null) {
            return false;
        } else {
            return storedUri.equals(uri);
        }
    }

    /**
     * Unlike isConfiguredPrefixNamespace, this accepts the URI under any prefix.
     */
    public boolean isConfiguredNamespace(String uri) {
        return _namespaces.containsValue(uri);
    }

    public Map<String,String> getNamespaces() {
        return Collections.unmodifiableMap(_namespaces);
    }

    /**
     * Replaces the list with the comma-separated entries as given, with no trimming. For example,
     * "/r/a,/r/a/entry/value/b" gives two paths, while String.split drops trailing empties, so
     * "/r/a," gives one. Null or "" leaves the list empty.
     */
    public XmlConfiguration setGroupMaps(String groupMaps) {
        _groupMapPaths.clear();
        if (groupMaps != null && !groupMaps.isEmpty()) {
        	String[] groupMapArray = groupMaps.split(",");
        	_groupMapPaths.addAll(Arrays.asList(groupMapArray));
        }
        return this;
    }

    public List<String> getGroupMapPaths() {
        return Collections.unmodifiableList(_groupMapPaths);
    }
}
