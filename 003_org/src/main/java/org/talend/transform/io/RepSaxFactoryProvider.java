package org.talend.transform.io;

/**
 * Names a representation and the classes of its reader and writer factories.
 */
public interface RepSaxFactoryProvider {

    String getRepName();

    String getReaderFactoryClassName();

    String getWriterFactoryClassName();
}
