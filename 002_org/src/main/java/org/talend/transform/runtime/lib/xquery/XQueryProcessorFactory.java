package org.talend.transform.runtime.lib.xquery;

import java.util.Iterator;
import java.util.ServiceLoader;

public class XQueryProcessorFactory {

	private static XQueryProcessorFactory _service;
	
	private final ServiceLoader<XQueryProcessor> _loader = ServiceLoader.load(XQueryProcessor.class, XQueryProcessorFactory.class.getClassLoader());
	
	private XQueryProcessorFactory(){
		
	}
	
	// The ServiceLoader is created once and reused, so the classpath is scanned only once
	public synchronized static XQueryProcessor get() {
		if(_service == null) {
			_service = new XQueryProcessorFactory();
		}
		Iterator<XQueryProcessor> processors = _service._loader.iterator();
		// Only the first provider found is used, and next() throws NoSuchElementException when
		// none is registered. ServiceLoader caches the providers it creates, so every call returns
		// the same instance.
		return processors.next();
	}
	
}
