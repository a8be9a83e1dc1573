/*
 * Reads XSD sources into an XmlSchemaCollection and translates each schema's global elements and
 * types into a model folder tree. Progress runs as one task of 200, split into sub-tasks with
 * weights 10, 180 and 10 for reading, translating and optimizing. parse calls read and then
 * parseAndOptimize, which registers namespaces, builds the folder strategy, translates, fetches
 * the target folder and, if asked, cleans it up. Cancellation is checked between phases and for
 * each schema and entry, and a cancel noticed before the target folder is fetched leaves it unset
 * in the result.
 */
package org.talend.transform.parser.xsd;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Consumer;

import javax.xml.transform.Source;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.talend.transform.parser.ParserProgressMonitor;
import org.talend.transform.parser.ParserSourceUtils;
import org.talend.transform.parser.model.ModelFolder;

public class XsdParser {

    private static final String XSD_FILE_EXT = ".xsd";

    /**
     * Has only static methods, so instances are never created.
     */
    private XsdParser() {
    }

    public static XsdParserResult parse(final XsdParserParameters parms, final ParserProgressMonitor pm) {
        XsdParserResult result = new XsdParserResult();
        pm.beginTask(Messages.getMessage("XsdParser.StartMsg"), 200);
        XmlSchemaCollection schemaCol = read(parms.getSources(), parms.getSourcesOrigin(), parms.getBaseUri(), pm);
        // Returns early, leaving the target folder of the result null.
        if (pm.isCancelled() || schemaCol.getXmlSchemas().length == 0) {
            pm.done();
            return result;
        }
        // Reached only when at least one schema was read and nothing was cancelled.
        parseAndOptimize(schemaCol, parms, result, pm);
        pm.done();
        return result;
    }

    /**
     * The whole read phase is one sub-task with a single item, and the finally block closes that
     * item even if reading throws. The base URI is set before any source is read, so imports and
     * includes without their own URI resolve against it.
     */
    private static XmlSchemaCollection read(final List<Source> sources, final String sourcesOrigin, final String baseUri,
            final ParserProgressMonitor pm) {
        XmlSchemaCollection schemaCol = new XmlSchemaCollection();
        pm.beginSubTask(Messages.getMessage("XsdParser.ReadMsg"), 10, 1);
        pm.beginItem(Messages.getMessage("XsdParser.ReadSchemaMsg", sourcesOrigin));
        try {
            if (baseUri != null) {
                schemaCol.setBaseUri(baseUri);
            }
            List<Source> simpleSources = ParserSourceUtils.toSimpleSources(sources, XSD_FILE_EXT, pm);
            simpleSources.forEach(s -> read(schemaCol, s));
            return schemaCol;
        } finally {
            pm.doneItem();
        }
    }

    /**
     * A source whose system id already names a schema in the collection is skipped, so passing the
     * same file twice reads it once. A source with a null system id is always read.
     */
    private static void read(final XmlSchemaCollection schemaCol, final Source s) {
        String systemId = s.getSystemId();
        if (systemId != null && schemaCol.getXmlSchema(systemId).length > 0) {
            // same schema read again skip it
            return;
        }
        schemaCol.read(s);
    }

    /**
     * Order matters: namespaces are registered on the result before the folder strategy is built
     * from them, and the target folder is fetched only after translation has filled the factory.
     * With optimization off, the optimize item still begins and ends, so the progress totals stay
     * the same.
     */
    public static void parseAndOptimize(final XmlSchemaCollection schemaCol, final XsdParserParametersBase<?> parms,
            final XsdParserResult res, final ParserProgressMonitor pm) {
        res.getNamespaces().setNamespaces(schemaCol);
        final XsdFolderStrategy folderStrategy = XsdFolderHandlerFactory.get(parms.getFolderHandlerType(),
                parms.getTargetFolderName(), res.getNamespaces());
        final XsdModelFactory factory = new XsdModelFactory(folderStrategy);
        final XsdTypeTranslator typeTranslator = new XsdTypeTranslator(schemaCol, factory, res, parms.getIgnoreTypes());
        translate(typeTranslator, schemaCol, pm);
        if (pm.isCancelled()) {
            return;
        }
        final ModelFolder targetFolder = folderStrategy.getOrCreateTargetFolder(factory);
        res.setTargetFolder(targetFolder);
        pm.beginSubTask(Messages.getMessage("XsdParser.OptimizeMsg"), 10, 1);
        pm.beginItem(Messages.getMessage("XsdParser.OptimizeSchemaMsg", parms.getSourcesOrigin()));
        if (parms.isOptimized()) {
            final XsdModelOptimizer opt = new XsdModelOptimizer();
            opt.cleanUp(targetFolder);
        }
        pm.doneItem();
    }

    /**
     * Makes two passes over the same schemas. The first sums the element and type counts to size
     * the 180 sub-task, and the second translates them, one progress item per entry.
     */
    private static void translate(final XsdTypeTranslator typeTranslator, final XmlSchemaCollection schemaCol,
            final ParserProgressMonitor pm) {
        final LongAdder totalSteps = new LongAdder();
        consumeSchemas(schemaCol, pm, s -> totalSteps.add(calcParsingSteps(s)));
        pm.beginSubTask(Messages.getMessage("XsdParser.DataModelFromSchemaMsg"), 180, totalSteps.intValue());
        consumeSchemas(schemaCol, pm, s -> translate(typeTranslator, s, pm));
    }

    /**
     * Both passes skip schemas whose logical target namespace XsdUtils treats as generic, so
     * counting and translating see the same set. The loop stops after the schema during which
     * cancellation was noticed.
     */
    private static void consumeSchemas(final XmlSchemaCollection schemaCol, final ParserProgressMonitor pm,
            final Consumer<XmlSchema> c) {
        for (XmlSchema schema : schemaCol.getXmlSchemas()) {
            if (!XsdUtils.isGenericNamespace(schema.getLogicalTargetNamespace())) {
                c.accept(schema);
                if (pm.isCancelled()) {
                    return;
                }
            }
        }
    }

    /**
     * Elements are translated before types. Once the run is cancelled, the filter drops the
     * remaining entries, but the entry in progress still finishes.
     */
    private static void translate(final XsdTypeTranslator typeTranslator, final XmlSchema schema,
            final ParserProgressMonitor pm) {
        schema.getElements().entrySet().stream().filter(v -> !pm.isCancelled()).forEach(entry -> {
            pm.beginItem(entry.getKey().toString());
            typeTranslator.translate(entry.getValue());
            pm.doneItem();
        });
        schema.getSchemaTypes().entrySet().stream().filter(v -> !pm.isCancelled()).forEach(entry -> {
            pm.beginItem(entry.getKey().toString());
            typeTranslator.translate(entry.getKey(), entry.getValue());
            pm.doneItem();
        });
    }

    /**
     * For example, a schema with 3 global elements and 5 named types counts as 8 steps.
     */
    private static int calcParsingSteps(final XmlSchema schema) {
        return schema.getElements().size() + schema.getSchemaTypes().size();
    }

}
