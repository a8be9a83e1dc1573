// Stand-in for the host studio's HTMLHandler (org.talend.core.model.genhtml): turns the XML of the job documentation
// into HTML with a stylesheet.
package org.talend.core.model.genhtml;

import java.io.File;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.commons.exception.ExceptionHandler;

public final class HTMLHandler {

    private HTMLHandler() {
    }

    public static void generateHTMLFile(String tempFolderPath, String xslFilePath, String xmlFilePath,
            String htmlFilePath) {
        try {
            TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFilePath)))
                    .transform(new StreamSource(new File(xmlFilePath)), new StreamResult(new File(htmlFilePath)));
        } catch (TransformerException e) {
            ExceptionHandler.process(e);
        }
    }
}
