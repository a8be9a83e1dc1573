/*
 * Tests the properties page of a saved map. The map's output items iterate the input orders, and
 * its streaming configuration pairs the two element ids. The map is saved through a proxy
 * workspace file backed by a local file. The page opens that file and shows the configuration as
 * element paths. localFile answers only the file calls that saving and loading use.
 */
package org.talend.transform.dsql.map.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.common.ui.UiTestSupport;
import org.talend.transform.dsql.map.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLStreamingConfig;

/** The properties page of a map file shows its streaming configuration (SWT: runs under Xvfb). */
class DsqlMapPropertiesPageTest {

    @TempDir
    Path dir;

    @Test
    void showsTheStreamedInputAndOutputElements() throws Exception {
        DSQLMap map = new DSQLMap().setName("orders");
        DSQLMapElemFactory f = map.getFactory();
        DSQLMapArray orders = f.mapArray().setName("orders").setItem(f.mapRecord().setName("order")
                .addField(f.mapString().setName("id")));
        DSQLMapArray items = f.mapArray().setName("items").setItem(f.mapRecord().setName("item")
                .addField(f.mapString().setName("ref").setDsqlFragment("id")));
        map.setInputMapElem(f.mapRecord().setName("in").addField(orders));
        map.setOutputMapElem(f.mapRecord().setName("out").addField(items.setDsqlFragment("FROM in.orders")));
        // The ids go output first and input second, while the page's message shows the input path
        // first: in.orders, then out.items.
        map.setStreamingConfig(new DSQLStreamingConfig(items.getId(), orders.getId()));
        IFile file = localFile(dir.resolve("orders.dsqlmap"));
        // Saving writes through the proxy's create or setContents, so the file on disk is what the
        // page reads.
        CommonDsqlMapUtils.save(map, file);

        Shell shell = UiTestSupport.shell();
        try {
            DsqlMapPropertiesPage page = new DsqlMapPropertiesPage();
            page.setElement(file);
            page.createControl(shell);
            // The label is the first child of the first child of the page's control, so this
            // lookup depends on the page's layout.
            Label label = (Label) ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren()[0];
            assertEquals(Messages.getMessage("DsqlMapPropertiesPage.streaming_config", "in.orders", "out.items"),
                    label.getText());
        } finally {
            shell.dispose();
        }
    }

    /** A workspace file over a local file, as the host's workspace hands one in. */
    static IFile localFile(Path path) {
        // Only exists, getContents, create, setContents and getParent are answered; any other call
        // throws with the method's name.
        return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "exists":
                        return Files.exists(path);
                    case "getContents":
                        return Files.newInputStream(path);
                    case "create":
                    case "setContents":
                        // For both create and setContents the first argument is the content
                        // stream; replacing an existing file lets a second save overwrite the
                        // first.
                        Files.copy((InputStream) args[0], path, StandardCopyOption.REPLACE_EXISTING);
                        return null;
                    case "getParent":
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
