/*
 * Adds the inputRep and outputRep settings to the shared parameter line. fromString cuts the line
 * at <;>, splits each entry at its first <=> and passes it to setParam, which routes these two
 * keys to setSubParam; addFields writes them after the base fields.
 */
package org.talend.transform.dataflow.common;

public class THConvertFileParms extends AbstractFileParms {

	protected static final String INPUTREP_KEY = "inputRep";
	protected static final String OUTPUTREP_KEY = "outputRep";
	protected String inputRep = "";
	protected String outputRep = "";

	public static THConvertFileParms fromString(String tHMapFileParmsStr) {
		THConvertFileParms result = new THConvertFileParms();
		String[] entries = tHMapFileParmsStr.split(FIELD_SEP);
		for (String entry : entries) {
			// An entry without <=> makes indexOf return -1, and substring then throws; an empty
			// input yields one empty entry and fails the same way. String.split drops the trailing
			// empty piece after the last <;>.
			int keyValueSepIndex = entry.indexOf(FIELD_KEY_VALUE_SEP);
			String key = entry.substring(0, keyValueSepIndex);
            String valuesStr = entry.substring(keyValueSepIndex + FIELD_KEY_VALUE_SEP.length(), entry.length());
			result.setParam(key, valuesStr);
		}
		return result;
	}

	@Override
	protected void addFields(StringBuilder result) {
		super.addFields(result);
		addField(result, INPUTREP_KEY, inputRep);
		addField(result, OUTPUTREP_KEY, outputRep);
    }

    @Override
    protected void setSubParam(String key, String valuesStr) {
        if (INPUTREP_KEY.equals(key)) {
			setInputRep(valuesStr);
		} else if (OUTPUTREP_KEY.equals(key)) {
			setOutputRep(valuesStr);
        }
    }

	public String getInputRep() {
		return inputRep;
	}

	public void setInputRep(String inputRep) {
		this.inputRep = inputRep;
	}

	public String getOutputRep() {
		return outputRep;
	}

	public void setOutputRep(String outputRep) {
		this.outputRep = outputRep;
	}
}
