// Stand-in for the DSQL language library (not served): the annotations known to a run, by name (any case).
package org.talend.maplang.mql.interpreter.annotation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DsqlAnnotationRegistry {

	private final Map<String, DsqlAnnotationDef> annotationDefs = new LinkedHashMap<>();

	public void register(DsqlAnnotationDef annotationDef) {
		annotationDefs.put(annotationDef.getName().toLowerCase(), annotationDef);
	}

	public DsqlAnnotationDef getAnnotationDef(String name) {
		return name == null ? null : annotationDefs.get(name.toLowerCase());
	}

	public List<DsqlAnnotationDef> getAnnotationDefs() {
		return new ArrayList<>(annotationDefs.values());
	}
}
