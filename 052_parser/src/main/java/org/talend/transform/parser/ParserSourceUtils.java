/*
 * Turns a list of JAXP sources into sources the parser can read directly, and converts sources to
 * DOM documents. SAX, DOM and stream sources pass through unchanged; any other source is resolved
 * from its system id. File URLs and plain paths become stream sources, with a directory expanding
 * to its matching files in sorted order, while other URLs are fetched and parsed into DOM sources.
 * Failures are raised as ParserException carrying a bundle message, and the monitor is only
 * consulted for cancellation while a directory is listed.
 */
package org.talend.transform.parser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.common.XmlTransformUtils;
import org.w3c.dom.Document;

public class ParserSourceUtils {

    private ParserSourceUtils(){}

    public static List<Source> toSimpleSources(List<Source> sources, String fileExtension, ParserProgressMonitor pm) {
        List<Source> simpleSources = new ArrayList<>();
        sources.forEach(s -> addSimpleSource(s, simpleSources, fileExtension, pm));
        return simpleSources;
    }

    private static void addSimpleSource(Source source, List<Source> simpleSources, String fileExtension, ParserProgressMonitor pm) {
        String systemId = source.getSystemId();
        // Known source types are checked first, so their system id is never examined; a
        // StreamSource with a null id still passes.
        if (source instanceof SAXSource || source instanceof DOMSource || source instanceof StreamSource)
            simpleSources.add(source);
        else if (systemId == null || systemId.isEmpty())
            throw new ParserException(Messages.getMessage("Source.Unrecognized", source.getClass().getName()));
        else if (isUrl(systemId)) {
            // The prefix test is case-sensitive; every other accepted URL is parsed as one XML
            // document, never listed as a directory.
            if (systemId.startsWith("file:"))
                fromFileUrl(systemId, simpleSources, fileExtension, pm);
            else
                fromNetUrl(systemId, simpleSources);
        } else // If it's not null, not empty, not a URL, then it must be a file system pathname.
            fromPath(systemId, simpleSources, fileExtension, pm);
    }

    public static void fromFileUrl(String fileUrl, List<Source> sources, String fileExtension, ParserProgressMonitor pm) {
        try {
            // Only a URI syntax error is wrapped here; Paths.get rejects other unusable file URIs
            // with its own unchecked exception.
            Path path = Paths.get(new URI(fileUrl));
            fromPath(path, sources, fileExtension, pm);
        } catch (URISyntaxException e) {
            throw new ParserException(Messages.getMessage("Source.FileSystemReadError", fileUrl), e);
        }
    }

    /**
     * Assuming parameter is a path to a local file system file or directory.
     * @param pathString
     * @param sources
     * @param fileExtension For a directory, only files whose lower-cased names end with that extension are considered.
     * @param pm Allows for the cancelation of the operation during long runs.
     */
    public static void fromPath(String pathString, List<Source> sources, String fileExtension, ParserProgressMonitor pm) {
        Path path = Paths.get(pathString);
        fromPath(path, sources, fileExtension, pm);
    }

    public static void fromPath(Path path, List<Source> sources, String fileExtension, ParserProgressMonitor pm) {
        try {
            // Files.list reads one level only, and an empty or non-matching directory adds nothing
            // without error.
            if (path.toFile().isDirectory()) {
                try (Stream<Path> listing = Files.list(path)) {
                    // Matching lower-cases the path but not fileExtension, so ".xml" matches
                    // "A.XML". Because sorted() buffers every entry before forEach runs,
                    // cancellation is only seen while reading the listing, and entries after it
                    // are silently dropped.
                    listing
                        .filter(p -> p.toString().toLowerCase().endsWith(fileExtension))
                        .filter(t -> ! pm.isCancelled())
                        .sorted()
                        .forEach(f -> sources.add(new StreamSource(normalizePath(f))));
                }
            }
            else if (path.toFile().exists())
                sources.add(new StreamSource(normalizePath(path)));
            else
                throw new ParserException(Messages.getMessage("Source.FileNotFound", path));
        } catch (IOException e) {
            throw new ParserException(Messages.getMessage("Source.FileSystemReadError", path), e);
        }
    }

    /**
     * The system id becomes an absolute file URL with special characters percent-encoded, e.g. a
     * space as %20.
     */
    private static String normalizePath(Path path) {
        try {
            return path.toUri().toURL().toString();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void fromNetUrl(String url, List<Source> sources) {
        try {
            // The whole document is loaded into memory. Secure processing is enabled and any
            // DOCTYPE declaration makes parsing fail.
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            domFactory.setNamespaceAware(true);
            domFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document d = domFactory.newDocumentBuilder().parse(url);
            sources.add(new DOMSource(d, url));
        } catch (Exception e) {
            throw new ParserException(Messages.getMessage("Source.XmlReadError", url), e);
        }
    }

    public static Document toDom(Source source) {
        try {
            // A DOMSource is returned as is, so its node must be a Document; otherwise the failed
            // cast is wrapped in a ParserException.
            if (source instanceof DOMSource)
                return (Document) ((DOMSource) source).getNode();
            DOMResult result = new DOMResult();
            XmlTransformUtils.transform(source, result);
            return (Document) result.getNode();
        } catch(Exception e) {
            throw new ParserException(Messages.getMessage("Source.XmlReadError", source.getSystemId()), e);
        }
    }

    /**
     * True only if java.net.URL accepts the string, which needs a known protocol; "/tmp/a.xml" or
     * "C:\data" fail and are treated as paths.
     */
    public static boolean isUrl(String url) {
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        return true;
    }


}
