/*
 * Chooses the JsonWriter implementation that matches a JsonWriterConfig. When no config is given,
 * the default config is used.
 */
package org.talend.transform.io.json.output;

import java.io.Writer;
import java.util.function.Function;

public class JsonWriterFactory {

    public static JsonWriter create(Writer writer) {
        return create(writer, new JsonWriterConfig());
    }

    /**
     * Order of precedence: newline-delimited first, then forced wrapping, then dynamic wrapping,
     * then a plain pretty or raw writer.
     */
    public static JsonWriter create(Writer writer, JsonWriterConfig config) {
        if (config.isNewlineDelimitedJson()) {
            return new JsonWriterNewline(writer);
        }
        // The inner writer is built through a function so that the dynamic wrapper can create it
        // on its own writer.
        Function<Writer, JsonWriter> factory = w -> {
            if (config.isPretty() && config.getIndentCount() >= 0) {
                return new JsonWriterPretty(w, config.getIndentCount());
            } else {
                return new JsonWriterRaw(w);
            }
        };
        if (config.isForceArrayWrapping()) {
            return new JsonStaticArrayWrapperWriter(factory.apply(writer));
        } else if (!config.isDisableArrayWrapping() && config.getBufferCapacity() >= 0x1000) {
            return new JsonDynamicArrayWrapperWriter(writer, config.getBufferCapacity(), factory);
        } else {
            return factory.apply(writer);
        }
    }
}
