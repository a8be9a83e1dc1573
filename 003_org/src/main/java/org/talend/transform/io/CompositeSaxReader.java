package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigChecker;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.SAXException;

/**
 * It will create a {@link SaxReader} based on given {@link IOConfig}. Parse method by default will call
 * {@link #parse()} which reads each configured source.<br>
 * <br>
 * 
 */
public class CompositeSaxReader extends GenericSaxReader {

	private final Map<String, Source> _sources;

	public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Map<String, Source> sources) {
		super(ioConfig, executionProperties, cacheProvider, factoryCl);
		// Sources are read in the iteration order of this map. The first entry plays the wrapper
		// role in parse.
		_sources =IOConfigUtils.getSourcesForConfig(ioConfig, sources);
		IOConfigChecker.check(_sources.keySet(), ioConfig);
	}

	/**
	 * One source for the first element configuration (the others read nothing).
	 */
	public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, ClassLoader factoryCl, Source source) {
		this(ioConfig, executionProperties, cacheProvider, factoryCl, java.util.Collections
				.singletonMap(ioConfig.getElementIOConfigs().keySet().iterator().next(), source));
	}

	public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
			IOConfigCacheProvider cacheProvider, ClassLoader factoryCl) {
		super(ioConfig, executionProperties, cacheProvider, factoryCl);
		_sources = IOConfigUtils.getSources(ioConfig);
		IOConfigChecker.check(_sources.keySet(), ioConfig);
	}

	@Override
	public void parse() throws SAXException, IOException {
		// The first entry's reader supplies the document and root element events, opening them
		// here and closing them after the loop. Its own Source is parsed inside the root element.
		SaxReader wrapperReader = null;
		String rootElementName = null;
		for (Map.Entry<String, Source> entry : _sources.entrySet()) {
			ElementIOConfig elemIOConfig = getIOConfig().getElementIOConfigs().get(entry.getKey());
			SaxReader reader = getSaxReader(entry.getKey(), elemIOConfig, getExecutionProperties());
			reader.setContentHandler(getContentHandler());
			if (wrapperReader == null) {
				wrapperReader = reader;

				// Start the document with the first wrapper reader
				wrapperReader.startDocument();
				rootElementName = IOConfigUtils.getRecordElementName(elemIOConfig);
				wrapperReader.startElement(rootElementName);
				// Its source is read inside the root, without the document and root events opened
				// here; the flag is reset so that endDocument below ends the document.
				wrapperReader.setNoDocumentHandling(true);
				wrapperReader.setNoRootElementEvents(true);
				wrapperReader.parse(entry.getValue());
				wrapperReader.setNoDocumentHandling(false);
			} else {
				// Later readers must not emit document events, since the wrapper reader already
				// owns them.
				reader.setNoDocumentHandling(true);
				// For a key with four or more segments such as "x/root/group/item", the third
				// segment ("group") is wrapped around this source's records. Shorter keys are
				// parsed directly under the root.
				String[] levels = entry.getKey().split("/");
				String parentNode = null;
				// If this is not root level node
				if (levels.length > 3) {
					parentNode = levels[2];
				}
				if (parentNode != null) {
					wrapperReader.startElement(parentNode);
				}
				reader.parse(entry.getValue());
				if (parentNode != null) {
					wrapperReader.endElement(parentNode);
				}
			}
		}
		// At least one source is required; with none, wrapperReader is still null here.
		wrapperReader.endElement(rootElementName);
		wrapperReader.endDocument();
	}

}
