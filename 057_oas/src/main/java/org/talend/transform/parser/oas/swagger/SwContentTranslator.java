/*
 * Turns the media-type content of a request body or a response into model elements, which are
 * added through the shared SwTranslator. When every media type that has a schema uses an equal
 * schema, one element is built from that schema. Otherwise each media type gets its own element,
 * and the media type becomes part of the element name. Array schemas are wrapped as a top-level
 * array type, and schemas the translator returns no type for add nothing.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;

import javax.xml.namespace.QName;

import org.talend.transform.parser.model.ModelElement;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelType;

public class SwContentTranslator {

    private final SwTranslator _translator;

    public SwContentTranslator(SwTranslator translator) {
        _translator = translator;
    }

    public void translate(String swName, String swDescription, Content content,
            SubFolderSupplier folderSupplier) {
        if (content == null || content.isEmpty()) {
            return;
        }
        Schema<?> commonSchema = getCommonSchema(content);
        if (commonSchema == null) {
            // Per-media-type path. It is also taken when no media type has a schema, and in that
            // case each call returns at once.
            content.forEach((k, v) -> translate(swName, swDescription, k, v.getSchema(),
                    folderSupplier));
        } else {
            translate(swName, swDescription, null, commonSchema, folderSupplier);
        }
    }

    /**
     * Returns the schema shared by all media types, skipping those without one; returns null as
     * soon as two schemas differ, or when none has a schema.
     */
    private Schema<?> getCommonSchema(Content content) {
        Schema<?> schema = null;
        for (MediaType mt : content.values()) {
            if (mt.getSchema() == null) {
                continue;
            }
            if (schema == null) {
                schema = mt.getSchema();
                continue;
            }
            if (!schema.equals(mt.getSchema())) {
                return null;
            }
        }
        return schema;
    }

    private void translate(String swName, String swDescription, String mediaTypeName,
            Schema<?> swSchema, SubFolderSupplier folderSupplier) {
        if (swSchema == null) {
            return;
        }
        ModelType<?> dmType = _translator.aDmType(null, swSchema);
        if (dmType == null) {
            return;
        }
        // The element type is built from the item type first, then wrapped as a top-level array
        // named after the content.
        if (swSchema instanceof ArraySchema) {
            dmType = _translator.aTopLevelArrayType(swName, (ArraySchema) swSchema, dmType);
        }
        QName name = getContentValidDmName(swName, mediaTypeName);
        addStructureIfNeeded(name, swSchema, swDescription, dmType, folderSupplier);
    }

    private void addStructureIfNeeded(QName name, Schema<?> swSchema, String swDescription,
            ModelType<?> dmType, SubFolderSupplier folderSupplier) {
        ModelElement dmEl = getDmFactory().anElement(name);
        dmEl.setType(dmType);
        dmEl.setDoc(swDescription);
        _translator.addStructureIfNeeded(dmEl, folderSupplier);
    }

    public QName getContentValidDmName(String swName, String mediaTypeName) {
        if (mediaTypeName == null || mediaTypeName.isEmpty()
                || mediaTypeName.equals("*/*")) {
            return _translator.getValidDmName(swName);
        }
        // just keep media type name and remove additional properties such as
        // "application/xhtml+xml;q=0.9"
        int idx = mediaTypeName.indexOf(";");
        String suffix = idx > 0 ? mediaTypeName.substring(0, idx) : mediaTypeName;
        return _translator.getValidDmName(swName + '_' + suffix);
    }

    private ModelFactory getDmFactory() {
        return _translator.getDmFactory();
    }
}
