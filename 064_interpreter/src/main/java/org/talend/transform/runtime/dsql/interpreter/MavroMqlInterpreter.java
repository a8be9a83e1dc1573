package org.talend.transform.runtime.dsql.interpreter;

import org.apache.avro.Schema;
import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.interpreter.MqlInterpreter;
import org.talend.transform.mavro.MavroContainer;
import org.talend.transform.runtime.dsql.interpreter.datum.mavro.MavroDatumConfig;

/**
 * Runs a DSQL script on mavro data: the input is read from its containers, the result is written
 * as an array of records of the output schema.
 */
public class MavroMqlInterpreter extends MqlInterpreter<MavroContainer> {

	private Schema _inputSchema;

	public MavroMqlInterpreter(MavroMqlInterpreterContext context) {
		super(context);
	}

	@Override
	public MavroMqlInterpreterContext getContext() {
		return (MavroMqlInterpreterContext) super.getContext();
	}

	/** The schema of the records of the input (the input's own schema is read first). */
	public void setInputSchema(Schema inputSchema) {
		_inputSchema = inputSchema;
	}

	/** The schema of the records of the output, which the writer of the context builds. */
	public void setOutputSchema(Schema outputSchema) {
		((MavroDatumConfig.Writer) getContext().getIOConfig().getMqlWriter()).setRecordSchema(outputSchema);
	}

	@Override
	protected MqlDatum readInput(String name, MavroContainer datum) {
		return ((MavroDatumConfig.Reader) getContext().getIOConfig().getMqlReader()).read(name, datum,
				datum != null && datum.getSchema() != null ? datum.getSchema() : _inputSchema);
	}
}
