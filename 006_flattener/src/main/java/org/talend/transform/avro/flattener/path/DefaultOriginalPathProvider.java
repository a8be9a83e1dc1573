/*
 * Builds a slash-separated path from a sequence of steps: each step adds "/" plus its name, and a
 * step carrying Avro types may add more levels. Nested arrays repeat the step name and maps add
 * entry and value levels, so steps a[ARRAY, ARRAY], b[MAP] give "/a/a/b/entry".
 */
package org.talend.transform.avro.flattener.path;

import org.apache.avro.Schema.Type;

public class DefaultOriginalPathProvider implements OriginalPathProvider {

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
                // Only the final step is flagged, because that step alone decides whether its
                // trailing map value level is dropped.
                adaptOriginalPath(sb, step, i == steps.length - 1);
            }
        }
        return sb.toString();
    }

    private void adaptOriginalPath(StringBuilder sb, OriginalPathStep step, boolean lastStep) {
        Type[] types = step.getTypes();
        for (int i = 0; i < types.length; i++) {
            Type type = types[i];
            switch (type) {
            case ARRAY:
                // An array directly inside an array repeats the name, so [ARRAY, ARRAY] after "/a"
                // gives "/a/a"; a lone or outermost array adds nothing.
                if (i > 0 && types[i - 1] == Type.ARRAY) {
                    sb.append("/");
                    sb.append(step.getName());
                }
                break;
            case MAP:
                sb.append("/");
                sb.append("entry");
                // the map value level is omitted only for the last type of the last step
                if (!lastStep || i < types.length - 1) {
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
