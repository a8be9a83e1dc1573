/*
 * Tests that the DSQL map services parse each output fragment, report parser, context, mapping and
 * warning issues, link mappings and offer completions. Most tests build a small map, pass it to
 * setup and then initContent, and read the fragments, contexts and mappings right after. So they
 * rely on initContent having built all of them by the time it returns. Completion tests also call
 * updateDsqlScript on the element before asking for proposals at a caret offset. Separate tests
 * cover the job executor's cancel across two jobs on one key, element compatibility and the editor
 * lexer's tokens.
 */
package org.talend.transform.dsql.map.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapInt;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposal;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentWarning;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemCompatibility;

class DsqlMapServicesJobTest {

    /** in {name, qty} to out {label, total} (FROM in): label maps name, total has the fragment given. */
    static DSQLMap map(String totalFragment) {
        DSQLMap map = new DSQLMap().setName("m");
        DSQLMapElemFactory f = map.getFactory();
        map.setInputMapElem(f.mapRecord().setName("in")
                .addField(f.mapString().setName("name"))
                .addField(f.mapInt().setName("qty")));
        map.setOutputMapElem(f.mapRecord().setName("out").setDsqlFragment("FROM in")
                .addField(f.mapString().setName("label").setDsqlFragment("name"))
                .addField(f.mapInt().setName("total").setDsqlFragment(totalFragment)));
        return map;
    }

    /**
     * The map is the only argument given to setup. initContent must come after setup, since it
     * works on the map that setup received.
     */
    static DsqlMapServicesImpl services(DSQLMap map) {
        DsqlMapServicesImpl services = new DsqlMapServicesImpl();
        services.setup(null, map, null);
        services.initContent();
        return services;
    }

    @Test
    void initContentParsesFragmentsReportsErrorsAndLinksMappings() {
        DSQLMap map = map("in.qty * (2 +");
        DsqlMapServicesImpl services = services(map);
        DSQLMapRecord out = (DSQLMapRecord) map.getOutputMapElem();
        DSQLMapElem label = out.getField("label");
        DSQLMapElem total = out.getField("total");
        DSQLMapElem name = ((DSQLMapRecord) map.getInputMapElem()).getField("name");

        DsqlFragments fragments = services.getDsqlFragments();
        // label's fragment "name" parses, so it has a MODEL fragment node and no errors, while
        // only total carries the parser exception.
        assertNotNull(fragments.getFragmentNode(label, DsqlFragments.FragmentType.MODEL));
        assertFalse(fragments.hasFragmentErrors(label));
        assertTrue(fragments.hasFragmentErrors(total));
        FragmentErrors errors = fragments.getFragmentErrors(total, DsqlFragments.FragmentType.MODEL);
        Range range = errors.getParserException().getRange();
        assertEquals(1, range.getBeginLocation().getLine());
        assertEquals(14, range.getBeginLocation().getColumn());

        // The first direct context of the output record resolves to the input root, which is what
        // the "FROM in" fragment names.
        assertSame(map.getInputMapElem(), services.getDsqlMapContext().getFirstDirectContext(out).getContextRootElem());
        assertTrue(services.getDsqlMapping().areMapped(name, label));
        // The input field's absolute path joins the root name and the field name with a dot.
        assertEquals("in.name", services.getDsqlMapElemPaths().getAbsolutePath(name));
    }

    @Test
    void completionProposesTheInputFieldsAfterAPath() {
        DSQLMap map = map("in.");
        DsqlMapServicesImpl services = services(map);
        DSQLMapElem total = ((DSQLMapRecord) map.getOutputMapElem()).getField("total");

        // The script of the element is refreshed first, so that the provider works on the current
        // fragment.
        services.updateDsqlScript(total);
        // Offset 3 is the end of "in.", so the proposals are the input record's fields, in field
        // order.
        List<DsqlCompletionProposal<DSQLMapElem>> proposals = services.getCompletionProposalProvider()
                .getCompletionProposals(total, 3);

        List<String> paths = proposals.stream().filter(p -> p.getKind() == DsqlCompletionProposal.Kind.PATH)
                .map(DsqlCompletionProposal::getReplacementString).toList();
        assertEquals(List.of("name", "qty"), paths);

        // a partial keyword after a FROM clause is completed from the parser's expected keywords
        DSQLMap keywordMap = map("FROM in AS i WH");
        DsqlMapServicesImpl keywordServices = services(keywordMap);
        DSQLMapElem keywordTotal = ((DSQLMapRecord) keywordMap.getOutputMapElem()).getField("total");
        keywordServices.updateDsqlScript(keywordTotal);
        assertEquals(List.of("ERE"), keywordServices.getCompletionProposalProvider().getCompletionProposals(keywordTotal, 15).stream()
                .filter(p -> p.getKind() == DsqlCompletionProposal.Kind.KEYWORD)
                .map(DsqlCompletionProposal::getReplacementString).toList());
    }

    @Test
    void completionAfterAPathWithAPredicateOrABracketAtTheStart() {
        DSQLMap map = DsqlMapOperationsJobTest.map();
        DSQLMapInt total = (DSQLMapInt) ((DSQLMapRecord) map.getOutputMapElem()).getField("total");
        // "1 + in.orders[1]." is 17 characters long, so offset 17 is right after the final dot.
        total.setDsqlFragment("1 + in.orders[1].");
        DsqlMapServicesImpl services = services(map);
        services.updateDsqlScript(total);
        // the partial path starts at the path, not at the operator before it
        assertEquals(List.of("order"), services.getCompletionProposalProvider().getCompletionProposals(total, 17).stream()
                .filter(p -> p.getKind() == DsqlCompletionProposal.Kind.PATH)
                .map(DsqlCompletionProposal::getReplacementString).toList());

        // A fragment that is just "[" has nothing to complete at offset 1. The provider must give
        // an empty list rather than fail.
        DSQLMap bracketMap = map("[");
        DsqlMapServicesImpl bracketServices = services(bracketMap);
        DSQLMapElem bracketTotal = ((DSQLMapRecord) bracketMap.getOutputMapElem()).getField("total");
        bracketServices.updateDsqlScript(bracketTotal);
        assertEquals(List.of(), bracketServices.getCompletionProposalProvider().getCompletionProposals(bracketTotal, 1));
    }

    @Test
    void aContextErrorOfTheFirstGenerationIsReportedOnItsElement() {
        DSQLMap map = DsqlMapOperationsJobTest.map();
        DSQLMapArray ids = (DSQLMapArray) ((DSQLMapRecord) map.getOutputMapElem()).getField("ids");
        // The path in.nosuch names no input field, so it is the context generation that fails, not
        // the parser.
        ids.setDsqlFragment("FROM in.nosuch AS o");
        DsqlMapServicesImpl services = services(map);

        FragmentErrors errors = services.getDsqlFragments().getFragmentErrors(ids, DsqlFragments.FragmentType.MODEL);
        assertTrue(errors.hasContextException());
        // The context exception is kept in the MODEL fragment errors of the array whose fragment
        // holds the bad path.
        assertEquals("The path in.nosuch is not in the input structure", errors.getContextException().getMessage());
    }

    @Test
    void aParameterizedCallWithTooManyArgumentsIsAMappingErrorOfAParsedFragment() {
        DSQLMap map = map("twice(in.qty, in.qty)");
        // twice is declared with the one parameter x, and the fragment calls it with two
        // arguments.
        DSQLParamExprDefinition twice = new DSQLParamExprDefinition("twice");
        twice.setParameters("x");
        twice.setContent("x * 2");
        map.addParameterizedExprDefinition(twice);
        DsqlMapServicesImpl services = services(map);
        DSQLMapElem total = ((DSQLMapRecord) map.getOutputMapElem()).getField("total");
        DSQLMapElem qty = ((DSQLMapRecord) map.getInputMapElem()).getField("qty");

        FragmentErrors errors = services.getDsqlFragments().getFragmentErrors(total, DsqlFragments.FragmentType.MODEL);
        // The call parses, so the arity check gives a mapping exception rather than a parser
        // exception. The mapping from qty to total is still recorded.
        assertFalse(errors.hasParserException());
        assertEquals(List.of("The parameterized expression twice takes 1 arguments"),
                errors.getMappingExceptions().stream().map(Exception::getMessage).toList());
        assertTrue(services.getDsqlMapping().areMapped(qty, total));
    }

    @Test
    void aJobScheduledAgainWhileTheFormerOneRunsCanStillBeCanceled() throws InterruptedException {
        // firstRuns and releaseFirst hold the first job inside its run. firstDone, secondRuns and
        // secondDone mark when each step has happened. The one-element array lets the second
        // lambda hand back whether it saw the cancel.
        CountDownLatch firstRuns = new CountDownLatch(1);
        CountDownLatch releaseFirst = new CountDownLatch(1);
        CountDownLatch firstDone = new CountDownLatch(1);
        CountDownLatch secondRuns = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        boolean[] secondCanceled = new boolean[1];
        // not cancelable, as the fragment, context and mapping generations
        DsqlJobExecutor<Consumer<ProgressMonitor>, Object, DsqlJobException> executor = new DsqlJobExecutor<>(false) {
            @Override
            protected DsqlJob createDsqlJob(Object key, Consumer<ProgressMonitor> input) {
                return new DsqlJob("job", key, input, false) {
                    @Override
                    protected Object doRun(Consumer<ProgressMonitor> run, ProgressMonitor monitor) {
                        run.accept(monitor);
                        return null;
                    }
                };
            }
        };
        // The first job signals that it runs and then blocks for up to 10 seconds until the test
        // releases it.
        executor.schedule("key", monitor -> {
            firstRuns.countDown();
            await(releaseFirst, 10);
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<>() {
            @Override
            public void onDsqlJobDone(Object key, Object output) {
                firstDone.countDown();
            }
        });
        assertTrue(firstRuns.await(10, TimeUnit.SECONDS));
        // The second job on the same key is scheduled while the first still runs. It polls its
        // monitor every 10 ms for at most 500 rounds, about 5 seconds, so an unseen cancel ends
        // the loop with false.
        executor.schedule("key", monitor -> {
            secondRuns.countDown();
            for (int i = 0; i < 500 && !monitor.isCanceled(); i++) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
            }
            secondCanceled[0] = monitor.isCanceled();
            secondDone.countDown();
        });
        // The first job is released only after the second is queued, so the cancel below has to
        // reach the job that took over the key.
        releaseFirst.countDown();
        assertTrue(firstDone.await(10, TimeUnit.SECONDS));
        assertTrue(secondRuns.await(10, TimeUnit.SECONDS));

        // The cancel is given the key only, and the assertions check that it reached the running
        // second job's monitor.
        executor.cancel("key");
        assertTrue(secondDone.await(10, TimeUnit.SECONDS));
        assertTrue(secondCanceled[0]);
    }

    /**
     * The result of the timed wait is ignored, so a timeout just lets the job end. An interrupt is
     * turned back into the thread's interrupt flag instead of being thrown.
     */
    static void await(CountDownLatch latch, int seconds) {
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    void todoAndFixmeCommentsAreWarningsNotErrors() {
        DSQLMap map = map("in.qty * 2 // TODO round it");
        DsqlMapServicesImpl services = services(map);
        DSQLMapElem total = ((DSQLMapRecord) map.getOutputMapElem()).getField("total");
        DSQLMapElem label = ((DSQLMapRecord) map.getOutputMapElem()).getField("label");

        DsqlFragments fragments = services.getDsqlFragments();
        assertFalse(fragments.hasFragmentErrors(total));
        assertTrue(fragments.hasFragmentIssues(total));
        assertFalse(fragments.hasFragmentIssues(label));
        FragmentWarning warning = fragments.getFragmentModel(total).getFragmentWarnings().getWarnings().get(0);
        assertEquals(1, warning.getBeginLocation().getLine());
        assertEquals(12, warning.getBeginLocation().getColumn());
        assertEquals("Line 1: // TODO round it", warning.getMessage());
    }

    @Test
    void operandsOfUnknownTypeAreFragmentErrorsNotFailures() {
        // Neither operand has a known type, yet the services must record a fragment error for
        // total instead of throwing.
        DSQLMap map = map("NOT $undefined OR $undefined > 1");
        DsqlMapServicesImpl services = services(map);
        DSQLMapElem total = ((DSQLMapRecord) map.getOutputMapElem()).getField("total");

        assertTrue(services.getDsqlFragments().hasFragmentErrors(total));
    }

    @Test
    void recursiveRecordsAndAChoiceOnTheRightAreCompatible() {
        DSQLMapElemFactory f = new DSQLMap().getFactory();
        DSQLMapRecord node = f.mapRecord().setName("node");
        // next refers to node by its id, so node contains itself. Comparing node with itself must
        // therefore end, not recurse forever.
        node.addField(f.mapString().setName("label")).addField(f.mapRef().setRefId(node.getId()).setName("next"));
        DsqlMapElemCompatibility compatibility = new DsqlMapElemCompatibility(f);
        assertTrue(compatibility.areCompatible(node, node));

        // every field of the record is in the alternative, which has one more
        DSQLMapChoice choice = f.mapChoice().addAlternative(f.mapRecord()
                .addField(f.mapString().setName("label")).addField(f.mapInt().setName("rank")));
        assertTrue(compatibility.areCompatible(f.mapRecord().addField(f.mapString().setName("label")), choice));
    }

    @Test
    void fragmentScriptOfTheEditorsTakesTheParsersTokenKinds() {
        DsqlMapServicesImpl services = services(map("qty"));
        DsqlScript script = new DsqlScript();
        // The lexer in FRAGMENT_PARSER mode takes its token kinds from the services' parser.
        script.setLexer(new FragmentLexerImpl(services, FragmentLexerImpl.Mode.FRAGMENT_PARSER));
        script.setScript("normalizeSpace(name) // TODO");

        assertSame(script.getLexer(), script.getDsqlLexer());
        assertEquals(List.of("normalizeSpace:3", "(:9", "name:1", "):9"), script.getTokens().stream()
                .map(t -> t.getImage() + ":" + t.getType()).toList());
    }
}
