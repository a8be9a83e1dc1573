// Stand-in for the host studio's IComponentDocumentation (org.talend.core.model.process): writes a component's documentation page.
package org.talend.core.model.process;

import java.net.URL;

public interface IComponentDocumentation {

    URL getHTMLFile();

    void setComponentName(String componentName);

    void setTempFolderPath(String tempFolderPath);

    void setPreviewPicPath(String previewPicPath);
}
