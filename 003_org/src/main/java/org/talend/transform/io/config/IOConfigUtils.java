/*
 * Turns an IOConfig, a map from element keys to ElementIOConfig entries, into the JAXP Sources and
 * Results and the reader, writer or representation factories for each element. Keys are element
 * paths prefixed with in$ or out$ by direction. Every map returned keeps the config's iteration
 * order. The single-element helpers treat a config with one or two entries as one element and take
 * its first entry. URLs become files through URIUtils, and file and class-loading failures surface
 * as the unchecked IOConfigException.
 */
package org.talend.transform.io.config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.RepConfigurationFactory;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.io.utils.SourceUtils;
import org.talend.transform.io.utils.URIUtils;

/**
 * Utils to manipulate the object/config tree
 *
 */
public class IOConfigUtils {

    /**
     * Prefix of the element keys of an input config; getSourcesForConfig strips it to find a
     * source stored under the bare path.
     */
    private static final String INPUT_PATH_ROOT = "in$";

    /**
     * Prefix of the element keys of an output config.
     */
    private static final String OUTPUT_PATH_ROOT = "out$";

    /**
     * The key of an element path in a config of the given direction, e.g. "/root/a" gives
     * "out$/root/a" for an output.
     */
    public static String getPrefixedPath(String path, Direction direction) {
        return (direction == Direction.INPUT ? INPUT_PATH_ROOT : OUTPUT_PATH_ROOT) + path;
    }

    /**
     * The configuration of an element read or written by a reader or writer of its own: its Avro
     * schema, its representation's settings and factory, the file of its data (appended to when
     * appendToFile), the path of its records and of its streamed element.
     */
    public static ElementIOConfig buildElementIOConfig(String schema, RepConfigBase<?> repConfig, String factoryClass,
            String url, boolean appendToFile, String recordElementPath, String streamElementPath) {
        return ElementIOConfig.newBuilder().setSchemaAsString(schema).setRepConfig(repConfig)
                .setFactoryClass(factoryClass).setUrl(url).setAppendToFile(appendToFile)
                .setRecordElementPath(recordElementPath).setStreamElementPath(streamElementPath).build();
    }

    /**
     * Builds one Source per element, in config order. An element with no URL gets a dummy source
     * from SourceUtils, and any other element gets a StreamSource over the file its URL names.
     */
    public static Map<String, Source> getSources(IOConfig ioProps) {
        Map<String, Source> sources = new LinkedHashMap<>();
        for (Map.Entry<String, ElementIOConfig> entry : ioProps.getElementIOConfigs().entrySet()) {
            ElementIOConfig elemProps = entry.getValue();
            if (elemProps.getUrl() == null) {
                sources.put(entry.getKey(), SourceUtils.getDummySource());
            }
            else {
                sources.put(entry.getKey(), new StreamSource(toFile(elemProps.getUrl())));
            }
        }
        return sources;
    }

    /**
     * Matches caller-supplied sources to the config's keys. Each key is looked up as is, and an
     * input key is then looked up without its in$ prefix, so "in$/root" also finds a source stored
     * under "/root". Keys with no match get a dummy source, and supplied sources whose keys the
     * config lacks are dropped.
     */
    public static Map<String, Source> getSourcesForConfig(IOConfig ioProps, Map<String, Source> sources) {
        Map<String, Source> finalSources = new LinkedHashMap<>();
        for (Map.Entry<String, ElementIOConfig> entry : ioProps.getElementIOConfigs().entrySet()) {
            String elementIoKey = entry.getKey();
            Source source = sources.get(elementIoKey);
            if (source == null && elementIoKey.startsWith(INPUT_PATH_ROOT)) {
                source = sources.get(elementIoKey.substring(INPUT_PATH_ROOT.length()));
            }
            if (source == null) {
                finalSources.put(entry.getKey(), SourceUtils.getDummySource());
            }
            else {
                finalSources.put(entry.getKey(), source);
            }
        }
        return finalSources;
    }

    /**
     * Returns the Source for a single-element config; getElemIOConfigEntry throws
     * IOConfigException when there are no entries or more than two.
     */
    public static Source getSource(IOConfig ioConfig) {
        ElementIOConfig elemProps = getElemIOConfig(ioConfig);
        return new StreamSource(toFile(elemProps.getUrl()));
    }

    /**
     * Every element without a URL shares one StreamResult over a NullOutputStream.
     */
    public static Map<String, Result> getResults(IOConfig ioConfig) {
        return getResults(ioConfig, new StreamResult(new NullOutputStream()));
    }

    /**
     * The same defaultResult instance is put under every URL-less key, so all those elements write
     * to one target.
     */
    public static Map<String, Result> getResults(IOConfig ioConfig, Result defaultResult) {
        Map<String, Result> results = new LinkedHashMap<>();
        for (Map.Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            ElementIOConfig elemProps = entry.getValue();
            if (elemProps.getUrl() == null) {
                results.put(entry.getKey(), defaultResult);
            }
            else {
                results.put(entry.getKey(), createResult(elemProps));
            }
        }
        return results;
    }

    public static Result getResult(IOConfig ioConfig) {
        return createResult(getElemIOConfig(ioConfig));
    }

    /**
     * Opens the element's file for writing. It returns null when the config is null or the URL
     * gives no file, and a missing appendToFile flag means the file is truncated. The stream is
     * buffered, so the caller must flush or close it before the bytes reach the file.
     */
    public static StreamResult createResult(ElementIOConfig elemProps) {
        if (elemProps == null) {
            return null;
        }

        File file = toFile(elemProps.getUrl());
        if (file == null) {
            return null;
        }

        boolean appendToFile = false;
        if (elemProps.getAppendToFile() != null) {
            appendToFile = elemProps.getAppendToFile();
        }

        try {
            return new StreamResult(new BufferedOutputStream(new FileOutputStream(file, appendToFile)));
        }
        catch (FileNotFoundException e) {
            // A file that cannot be opened, for example one in a missing directory, is rethrown as
            // an unchecked IOConfigException.
            throw new IOConfigException(e);
        }
    }

    /**
     * Wraps the IOException from URIUtils so that callers need not declare it.
     */
    private static File toFile(String url) {
        try {
            return URIUtils.toFile(url);
        }
        catch (IOException e) {
            throw new IOConfigException(e);
        }
    }

    public static ElementIOConfig getElemIOConfig(IOConfig ioConfig) {
        return getElemIOConfigEntry(ioConfig).getValue();
    }

    public static String getElemPath(IOConfig ioConfig) {
        return getElemIOConfigEntry(ioConfig).getKey();
    }

    /**
     * Throws when there are zero entries or more than two; with one or two entries, the first
     * entry in iteration order is returned.
     */
    public static Map.Entry<String, ElementIOConfig> getElemIOConfigEntry(IOConfig ioConfig) {
        if (ioConfig.getElementIOConfigs().size() == 0) {
            throw new IOConfigException("There is no element IO configuration");
        }
        if (ioConfig.getElementIOConfigs().size() == 1) {
            return ioConfig.getElementIOConfigs().entrySet().iterator().next();
        }
        if (ioConfig.getElementIOConfigs().size() == 2) {
            ioConfig.getElementIOConfigs().entrySet().iterator().next();
            return ioConfig.getElementIOConfigs().entrySet().iterator().next();
        }
        else {
            throw new IOConfigException("This is not a single element IO configuration");
        }
    }

    /**
     * Whether an input is read by a composite reader: it has several element configurations.
     */
    public static boolean hasMapInputElementIOConfig(IOConfig ioConfig) {
        return isMulti(ioConfig);
    }

    /**
     * The result of the file that the element configuration names, null when it names none.
     */
    public static Result getWriteURLResult(ElementIOConfig elemProps, Map<String, Object> executionProperties) {
        return elemProps == null || elemProps.getUrl() == null ? null : createResult(elemProps);
    }

    /**
     * True only for two or more element configs, so an empty config counts as single.
     */
    public static boolean isMulti(IOConfig ioConfig) {
        if (ioConfig.getElementIOConfigs().size() > 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A null direction makes both isInput and isOutput return false.
     */
    public static boolean isInput(IOConfig ioConfig) {
        if (ioConfig.getDirection() == Direction.INPUT) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isOutput(IOConfig ioConfig) {
        if (ioConfig.getDirection() == Direction.OUTPUT) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Only a single-element input streams, and only when its stream element path is non-empty. An
     * input with no element configs passes the isMulti check and then throws IOConfigException
     * from getElemIOConfig.
     */
    public static boolean isStreaming(IOConfig ioConfig) {
        if (isMulti(ioConfig) || isOutput(ioConfig)) {
            return false;
        }
        else {
            ElementIOConfig elemIOConfig = getElemIOConfig(ioConfig);
            String streamElemPath = elemIOConfig.getStreamElementPath();
            if (streamElemPath != null && !streamElemPath.isEmpty()) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * With several elements, the first element's stream path is used; otherwise the single
     * element's path is used, which throws when there are no elements.
     */
    public static String getStreamElemPath(IOConfig ioConfig) {
        if (isMulti(ioConfig)) {
            return getFirstElemIOConfig(ioConfig).getStreamElementPath();
        }
        else {
            return getElemIOConfig(ioConfig).getStreamElementPath();
        }
    }

    /**
     * There is no size check here, so an empty map makes the iterator throw
     * NoSuchElementException.
     */
    public static ElementIOConfig getFirstElemIOConfig(IOConfig ioConfig) {
        return ioConfig.getElementIOConfigs().entrySet().iterator().next().getValue();
    }

    /**
     * Each factory getter instantiates the element's factoryClass and casts the result, so a class
     * of another kind fails with ClassCastException.
     */
    public static SaxReaderFactory getReaderFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (SaxReaderFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    public static RepConfigurationFactory getRepConfigurationFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (RepConfigurationFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    public static SaxWriterFactory getWriterFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (SaxWriterFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    /**
     * Returns every segment of the record path except the last, split on "/". For example, "a/b/c"
     * gives [a, b], and "/a/b" gives ["", a] because the leading slash yields an empty first
     * segment. Split drops a trailing empty segment, so "a/b/" gives [a]. A null or empty path
     * gives an empty list.
     */
    public static List<String> getParentElementNames(ElementIOConfig elemIOConfig) {
        String path = elemIOConfig.getRecordElementPath();
        List<String> res = new ArrayList<String>();
        if (path == null || path.length() == 0) {
            return res;
        }

        String[] items = path.split("/");
        for (int i = 0; i < items.length - 1; i++) {
            res.add(items[i]);
        }
        return res;
    }

    /**
     * Returns the last segment of the record path, or the whole path when it has no slash. For
     * example, "a/b/c" gives "c", while "a/b/" gives an empty string; a null or empty path gives
     * null.
     */
    public static String getRecordElementName(ElementIOConfig elemIOConfig) {
        String path = elemIOConfig.getRecordElementPath();
        if (path == null || path.length() == 0) {
            return null;
        }

        if (path.indexOf("/") == -1) {
            return path;
        }

        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Loads and initializes the class through the given loader and calls its no-arg constructor.
     * The three reflective failures are wrapped in IOConfigException, while an exception thrown by
     * the constructor itself propagates unwrapped.
     */
    private static Object getFactory(String factoryClass, ClassLoader cl) {
        try {
            Class<?> clazz = Class.forName(factoryClass, true, cl);
            return clazz.newInstance();
        }
        catch (ClassNotFoundException e) {
            throw new IOConfigException(e);
        }
        catch (InstantiationException e) {
            throw new IOConfigException(e);
        }
        catch (IllegalAccessException e) {
            throw new IOConfigException(e);
        }
    }
}
