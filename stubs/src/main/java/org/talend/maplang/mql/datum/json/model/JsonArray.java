// Stand-in for the DSQL language library (not served): a JSON array that prints as JSON text.
package org.talend.maplang.mql.datum.json.model;

import java.util.ArrayList;

import org.talend.maplang.mql.datum.json.JsonDatumWriter;

public class JsonArray extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return JsonDatumWriter.toJson(this);
	}
}
