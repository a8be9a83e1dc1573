// Stand-in for the host studio's XMLHandler (org.talend.core.model.genhtml): writes the XML of the job documentation.
package org.talend.core.model.genhtml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.talend.commons.exception.ExceptionHandler;

public final class XMLHandler {

    private XMLHandler() {
    }

    public static void generateXMLFile(String tempFolderPath, String filePath, Document document) {
        try (OutputStream output = new FileOutputStream(filePath)) {
            XMLWriter writer = new XMLWriter(output, OutputFormat.createPrettyPrint());
            writer.write(document);
            writer.flush();
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }
    }
}
