package org.talend.transform.runtime.lib.xquery;

import java.util.Iterator;
import java.util.ServiceLoader;

public class XQueryProcessorFactory {

	private static XQueryProcessorFactory _service;
	
	private final ServiceLoader<XQueryProcessor> _loader = ServiceLoader.load(XQueryProcessor.class, XQueryProcessorFactory.class.getClassLoader());
	
	private XQueryProcessorFactory(){
		
	}
	
	// The ServiceLoader is created once and reused; its provider cache is cleared on each call
	public synchronized static XQueryProcessor get() {
		if(_service == null) {
			_service = new XQueryProcessorFactory();
		}
		_service._loader.reload();
		Iterator<XQueryProcessor> processors = _service._loader.iterator();
		// Only the first provider found is used, and next() throws NoSuchElementException when
		// none is registered. The provider cache is cleared first, so every call returns
		// a new instance.
		return processors.next();
	}
	
}
