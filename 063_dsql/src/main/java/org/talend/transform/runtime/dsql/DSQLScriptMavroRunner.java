/*
 * Runs a DSQL script over Mavro data. getSaxWriter hands out a writer that collects the parsed
 * input into _inputObjectResult. executeScript then converts that input into one datum, evaluates
 * it with a MavroMqlInterpreter and writes the result as SAX events to the output writer.
 * getSaxWriter must be called and its writer fed before executeScript runs, and cancellation is
 * checked between the stages.
 */
package org.talend.transform.runtime.dsql;

import java.util.LinkedList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.MqlInterpreter;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.expr.MqlExprValueFactoryImpl;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.mavro.MavroArray;
import org.talend.transform.mavro.MavroContainer;
import org.talend.transform.runtime.dsql.interpreter.MavroMqlInterpreter;
import org.talend.transform.runtime.dsql.interpreter.MavroMqlInterpreterContext;

public class DSQLScriptMavroRunner extends DSQLScriptRunnerBase {
    /**
     * Holds the collected input between getSaxWriter and executeScript, and is cleared once
     * converted.
     */
    private ObjectResult _inputObjectResult;
    /**
     * Field initializers run after super(parms), so the status handler is already available from
     * the base class here.
     */
    private final DSQLMavroSaxAdaptor _mavroAdaptor = new DSQLMavroSaxAdaptor(getMapStatusHandler());

    public DSQLScriptMavroRunner(DSQLScriptRunnerParm parms) {
        super(parms);
    }

    @Override
    public MqlInterpreterContext createMqlInterpreterContext() {
        // Each context gets a freshly initialized expression context and a value factory bound to
        // the interpreter context itself.
        ExprLangContext dselcontext = new ExprLangContext();
        ExprInterpreterImpl.initContext(dselcontext);

        MqlInterpreterContext interpreterContext = new MavroMqlInterpreterContext(dselcontext);
        interpreterContext.getExprLangContext().setExprValueFactory(new MqlExprValueFactoryImpl(interpreterContext));

        return interpreterContext;
    }

    @Override
    public MqlInterpreter<?> createMqlInterpreter(MqlInterpreterContext context, Schema inputSchema, Schema outputSchema) {
        // The cast requires a context created by createMqlInterpreterContext.
        MavroMqlInterpreter mqlInterpreter = new MavroMqlInterpreter((MavroMqlInterpreterContext)context);
        mqlInterpreter.setInputSchema(inputSchema);
        mqlInterpreter.setOutputSchema(outputSchema);
        return mqlInterpreter;
    }

    @Override
    public SaxWriter getSaxWriter() {
        _inputObjectResult = new ObjectResult();
        return _mavroAdaptor.getMavroWriter(getInputRecordSchema(), _inputObjectResult);
    }

    @Override
    public void executeScript() {
        MavroContainer inputDatum = _mavroAdaptor.toMavroDatum(getInputAvroRootRecordName(), getInputDsqlRootName(),
                getInputRecordSchema(), _inputObjectResult);
        // Dropping these references means the runner no longer holds the input data while the
        // interpreter runs and the output is written.
        _inputObjectResult = null;
        // Returning on cancel skips any further work, so no output events are written.
        if(isCanceled()) {
            return;
        }
        MavroContainer outputDatum = executeInterpreter(inputDatum);
        inputDatum = null;
        if(isCanceled()) {
            return;
        }
        _mavroAdaptor.fromMavroDatum(outputDatum, getOutputWriter(), getOutputRecordSchema());
    }

    private MavroContainer executeInterpreter(MavroContainer inputDatum) {
        // The cast relies on the no-argument factory of the base class ending in the override
        // above.
        MavroMqlInterpreter mqlInterpreter = (MavroMqlInterpreter) createMqlInterpreter();
        try {
            mqlInterpreter.setInput(getInputDsqlRootName(), inputDatum);
            mqlInterpreter.setOutputName(getOutputDsqlRootName());
            setExecutionProperties(mqlInterpreter);
            // The overload that takes a progress monitor is used only when a monitor was supplied.
            Object o = getProgressMonitor() == null? mqlInterpreter.evalAsPayload():mqlInterpreter.evalAsPayload(getProgressMonitor());
            // A result that is not a container is wrapped in a one-item array of the output record
            // schema, so fromMavroDatum, which requires a MavroArray, accepts it.
            if(o instanceof MavroContainer) {
                return (MavroContainer)o;
            } else {
                // NOT an Array ... item datum
                @SuppressWarnings({ "unchecked", "rawtypes" })
                SchemaBuilder.TypeBuilder<Schema> typeBuilder = SchemaBuilder.builder();
                SchemaBuilder.ArrayBuilder<Schema> arrayBuilder = typeBuilder.array();
                List<Object> items = new LinkedList<>();
                items.add(o);
                @SuppressWarnings({ "unchecked", "rawtypes" })
                MavroArray<Object> mavroArray = new MavroArray(arrayBuilder.items(getOutputRecordSchema()), items);
                return mavroArray;
            }
        } finally {
            // The status is copied in the finally block, so it is recorded even when evaluation
            // throws.
            setExecutionStatus(mqlInterpreter);
        }
    }

}
