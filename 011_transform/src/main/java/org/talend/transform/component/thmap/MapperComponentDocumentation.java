/*
 * Builds an HTML documentation page for one mapper node. getHTMLFile fills a dom4j document from
 * the node's parameters, writes it as an XML file in the temp folder, then transforms it with the
 * mapper bundle's tMap.xsl stylesheet into an HTML file. The component name, temp folder, node and
 * preview path are read from fields, so their setters must be called before getHTMLFile. The
 * document field is rebuilt on each call.
 */
package org.talend.transform.component.thmap;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.genhtml.HTMLDocUtils;
import org.talend.core.model.genhtml.HTMLHandler;
import org.talend.core.model.genhtml.XMLHandler;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IComponentDocumentation;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;

/**
 * Map component documentation.
 *
 * @see IComponentDocumentation
 *
 */
public class MapperComponentDocumentation implements IComponentDocumentation {

    private String componentName;

    private String tempFolderPath;

    private Document document;

    private String previewPicPath;

    private INode externalNode;

    /**
     * Generate the HTML documentation file
     */
    public URL getHTMLFile() {

        // Both paths join the temp folder and component name, so folder "/tmp" and name "tMap_1"
        // give /tmp/tMap_1.xml and /tmp/tMap_1.html; a later call with the same name overwrites
        // both files.
        String xmlFilepath = tempFolderPath + File.separatorChar + componentName + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$
        String htmlFilePath = tempFolderPath + File.separatorChar + componentName + ".html"; //$NON-NLS-1$ //$NON-NLS-2$

        URL xslFileUrl = null;

        // Gets the xsl file used to generate the html
        Bundle bundle = Platform.getBundle("org.talend.designer.mapper"); //$NON-NLS-1$
        try {
            // FileLocator.find resolves the stylesheet inside the bundle, and toFileURL turns that
            // into a file: URL whose path the HTML transform can open as a plain file.
            xslFileUrl = FileLocator.toFileURL(FileLocator.find(bundle, new Path("resources/tMap.xsl"), null));//$NON-NLS-1$
        } catch (IOException e) {
            ExceptionHandler.process(e);
        }

        String xslFilePath = xslFileUrl.getPath();

        // The steps must run in this order: the document field is filled first, then written as
        // XML, and only then can the transform read that XML file.
        generateXMLInfo(getExternalNode());
        XMLHandler.generateXMLFile(tempFolderPath, xmlFilepath, document);
        HTMLHandler.generateHTMLFile(tempFolderPath, xslFilePath, xmlFilepath, htmlFilePath);

        File htmlFile = new File(htmlFilePath);

        // The URL is returned only when the transform actually produced the HTML file; otherwise,
        // or when the conversion to a URL fails, the result is null.
        if (htmlFile.exists()) {
            try {
                return htmlFile.toURL();
            } catch (MalformedURLException e) {
                ExceptionHandler.process(e);
            }
        }

        return null;
    }

    /**
     * Setting the name of the component
     *
     * @param componentLabel
     */
    public void setComponentName(String componentLabel) {
        componentName = componentLabel;
    }

    /**
     * Generates the information of the component into the xml file.
     *
     * @param externalNode
     */
    private void generateXMLInfo(INode externalNode) {
        // The root element carries name and preview attributes and holds one parameters child,
        // which gets one column element per parameter kept by generateParameters.
        document = DocumentHelper.createDocument();
        Element externalNodeElement = document.addElement("externalNode"); //$NON-NLS-1$
        externalNodeElement.addAttribute("name", HTMLDocUtils.checkString(componentName)); //$NON-NLS-1$
        externalNodeElement.addAttribute("preview", HTMLDocUtils.checkString(previewPicPath)); //$NON-NLS-1$

        // Adding Parameters info
        Element parametersElement = externalNodeElement.addElement("parameters"); //$NON-NLS-1$
        List<IElementParameter> elementParameterList = externalNode.getElementParameters();
        generateParameters(parametersElement, elementParameterList);
    }

    private void generateParameters(Element parametersElement, List<IElementParameter> elementParameterList) {
        // Copy of the parameters, passed to isShow instead of the original list
        List<IElementParameter> copyElementParameterList = new ArrayList<IElementParameter>(elementParameterList);

        // An empty list adds no columns, leaving the parameters element empty.
        if (elementParameterList == null || elementParameterList.size() == 0) {
            return;
        }
        for (int j = 0; j < elementParameterList.size(); j++) {
            IElementParameter elemparameter = elementParameterList.get(j);
            // A parameter is kept when isShow accepts it or when it is the schema type parameter,
            // unless its category is VIEW or its name is ACTIVATE, MAP or PREVIEW.
            if ((elemparameter.isShow(copyElementParameterList) || elemparameter.getName().equals(
                    EParameterFieldType.SCHEMA_TYPE.getName()))
                    && !elemparameter.getCategory().equals(EComponentCategory.VIEW) && !elemparameter.getName().equals("ACTIVATE") //$NON-NLS-1$
                    && !elemparameter.getName().equals("MAP") && !elemparameter.getName().equals("PREVIEW")) { //$NON-NLS-1$ //$NON-NLS-2$
                Element columnElement = parametersElement.addElement("column"); //$NON-NLS-1$
                columnElement.addAttribute("name", HTMLDocUtils.checkString(elemparameter.getDisplayName())); //$NON-NLS-1$

                // A null value leaves the column element without text. A COMMENT value is written
                // as a CDATA section, so its markup characters stay literal, while other values
                // become escaped element text.
                Object eleObj = elemparameter.getValue();
                String value = ""; //$NON-NLS-1$
                if (eleObj != null) {
                    value = eleObj.toString();

                    if (elemparameter.getName().equals("COMMENT")) { //$NON-NLS-1$
                        columnElement.addCDATA(value);
                    } else {
                        columnElement.setText(value);
                    }
                }
            }
        }
    }

    public void setPreviewPicPath(String previewPicPath) {
        this.previewPicPath = previewPicPath;
    }

    public INode getExternalNode() {
        return externalNode;
    }

    public void setExternalNode(INode externalNode) {
        this.externalNode = externalNode;
    }

    public void setTempFolderPath(String tempFolderPath) {
        this.tempFolderPath = tempFolderPath;
    }

}
