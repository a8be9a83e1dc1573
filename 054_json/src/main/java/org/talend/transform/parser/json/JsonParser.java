package org.talend.transform.parser.json;

import java.io.Reader;

import org.talend.transform.org.json.JSONTokener;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;

/**
 * Main class for the JSON reader of schema.
 * 
 */
public class JsonParser {

    /**
     * Every parse call on this instance uses this one factory for its folder and translator.
     */
    private final ModelFactory _dmFactory;

    public JsonParser() {
        _dmFactory = new ModelFactory();
    }

    /**
     * parse the json from the reader
     * 
     * @param reader
     *            the reader to read from
     * @param name
     *            primary domain node name
     * @param folderName
     *            name of the folder that receives the model
     * @return a model for the original json
     */
    public ModelFolder parse(Reader reader, String name, String folderName) {
        // The translator gets this same folder, so whatever translate builds ends up in the folder
        // returned below.
        ModelFolder folder = _dmFactory.aFolder(folderName);
        JSONTranslator t = new JSONTranslator(_dmFactory, folder);
        JSONTokener tokener = new JSONTokener(reader);
        t.translate(name, tokener);
        return folder;
    }
}
