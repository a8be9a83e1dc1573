/*
 * Maps a representation name to the class name of its SAX reader or writer factory by scanning a
 * fixed array of providers, one per supported format. getFactoryClassName picks the reader or
 * writer lookup by direction; both lookups share the same null-or-empty guard and linear search
 * and return null when no provider matches.
 */
package org.talend.transform.dsql.config;

import org.talend.transform.io.RepSaxFactoryProvider;
import org.talend.transform.io.avro.AvroSaxFactoryProvider;
import org.talend.transform.io.cobol.CobolSaxFactoryProvider;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.csv.CsvSaxFactoryProvider;
import org.talend.transform.io.edi.EdiSaxFactoryProvider;
import org.talend.transform.io.flat.FlatSaxFactoryProvider;
import org.talend.transform.io.hashmap.HashMapSaxFactoryProvider;
import org.talend.transform.io.hl7v2.Hl7v2SaxFactoryProvider;
import org.talend.transform.io.idocs.SapIDocsSaxFactoryProvider;
import org.talend.transform.io.json.JsonSaxFactoryProvider;
import org.talend.transform.io.xml.XmlSaxFactoryProvider;

public class RepSaxFactoryProviders {

    /**
     * If two providers ever reported the same rep name, the earlier one in this array would win in
     * both lookups, since the scans return on the first match.
     */
    private static final RepSaxFactoryProvider[] SAX_FACTORY_PROVIDERS = { //
            new AvroSaxFactoryProvider(), //
            new CobolSaxFactoryProvider(), //
            new CsvSaxFactoryProvider(), //
            new EdiSaxFactoryProvider(), //
            new FlatSaxFactoryProvider(), //
            new HashMapSaxFactoryProvider(), //
            new Hl7v2SaxFactoryProvider(), //
            new SapIDocsSaxFactoryProvider(), //
            new JsonSaxFactoryProvider(),
            new XmlSaxFactoryProvider() //
    };

    /**
     * Null or empty names return null without scanning; matching uses String.equals, so it is
     * exact and case-sensitive and a name differing only in letter case finds no provider.
     */
    public static String getSaxReaderFactory(final String repName) {
        if (repName == null || repName.isEmpty()) {
            return null;
        }
        for (RepSaxFactoryProvider provider : SAX_FACTORY_PROVIDERS) {
            if (provider.getRepName().equals(repName)) {
                return provider.getReaderFactoryClassName();
            }
        }
        return null;
    }

    public static String getSaxWriterFactory(final String repName) {
        if (repName == null || repName.isEmpty()) {
            return null;
        }
        for (RepSaxFactoryProvider provider : SAX_FACTORY_PROVIDERS) {
            if (provider.getRepName().equals(repName)) {
                return provider.getWriterFactoryClassName();
            }
        }
        return null;
    }

    /**
     * Directions other than INPUT and OUTPUT fall through to null, while a null direction makes
     * the enum switch throw a NullPointerException.
     */
    public static String getFactoryClassName(final String repName, final Direction direction) {
        switch (direction) {
        case INPUT:
            return getSaxReaderFactory(repName);
        case OUTPUT:
            return getSaxWriterFactory(repName);
        }
        return null;
    }
}
