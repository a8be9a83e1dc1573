/*
 * Joins the step names into a slash-separated path, adding extra segments for steps that carry
 * Avro types.
 */
package org.talend.transform.flattener.path;

import org.apache.avro.Schema;

public class DefaultOriginalPathProvider implements OriginalPathProvider{
	
	@Override
	public String getOriginalPath(OriginalPathStep... steps) {
		return buildOriginalPath(steps);
	}

	private String buildOriginalPath(OriginalPathStep... steps) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < steps.length; i++) {
			OriginalPathStep step = steps[i];
			sb.append(new StringBuilder("/").append(step.getName()).toString());
			if (step.hasAvroType()) {
				adaptOriginalPath(sb, step, i == steps.length - 1);
			}	
		}
		
		return sb.toString();
	}

	private void adaptOriginalPath(StringBuilder sb, OriginalPathStep step, boolean lastStep) {
		Schema.Type[] types = step.getTypes();
		for (int i = 0; i < types.length; i++) {
			Schema.Type type = types[i];
			switch (type) {
			case ARRAY:
				// Only an ARRAY directly nested in another ARRAY repeats the step name, so types
				// [ARRAY, ARRAY] on step "a" give "/a/a".
				if (i > 0 && types[i - 1] == Schema.Type.ARRAY) {
					sb.append("/");
					sb.append(step.getName());
				}
				break;
			case MAP:
				sb.append("/");
				sb.append("entry");
				// The "/value" segment is left off only for the last type of the last step, so a
				// map at the end of the path stops at "/entry".
				if (!(lastStep && i >= types.length - 1)) {
						sb.append("/");
						sb.append("value");
				}
				break;
			default:
				break;
			}
		}
	}

}
