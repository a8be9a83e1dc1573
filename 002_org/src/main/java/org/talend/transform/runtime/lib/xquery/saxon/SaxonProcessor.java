/*
 * Implements the XQuery processor contract on Saxon's s9api. Each instance makes one Processor,
 * and compile stores the resulting executable. Each run loads a fresh evaluator and feeds the SAX
 * input through StreamingHandler, which builds a tree before the query is evaluated. Two system
 * properties switch on eager evaluation and timing traces, and the converter methods turn Saxon
 * items and sequences into strings and lists.
 */
package org.talend.transform.runtime.lib.xquery.saxon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.ErrorListener;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.trace.TimingTraceListener;
import net.sf.saxon.trans.XPathException;

import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.lib.xquery.XQueryCompileException;
import org.talend.transform.runtime.lib.xquery.XQueryProcessor;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class SaxonProcessor implements XQueryProcessor {

	private final Processor _proc;
	private XQueryExecutable _exec;

	public SaxonProcessor() {
		_proc = createProcessor();
	}

	@Override
	public synchronized void compile(String xquery) throws XQueryCompileException {
		compile(xquery, null);
	}
	
	@Override
	public synchronized void compile(String xquery, ErrorListener listener)
			throws XQueryCompileException {
		// Compiling again replaces the executable used by later runs.
		_exec = compile(_proc, xquery, listener);
	}
	
	@Override
	public void run(SourceXMLReader reader, ContentHandler contentHandler)
			throws XQueryRunException {

		// run needs a prior compile; without one it fails at once with a clear message.
		if (_exec==null)
			throw new XQueryRunException(
					"You must compile an XQuery before you can invoke this method");

		try {			
			// Loading a new evaluator on each run keeps each run's source separate.
			XQueryEvaluator qe = _exec.load();
			PipelineConfiguration pipe = _proc.getUnderlyingConfiguration().makePipelineConfiguration();
			
			reader.setContentHandler(new StreamingHandler(pipe, qe, contentHandler));
			// Parsing drives the whole run, because the query is evaluated inside the handler's
			// endDocument. SAX and IO errors are rewrapped as XQueryRunException.
			reader.parse();
		} catch (SAXException | IOException e) {
			throw new XQueryRunException(e);
		}
	}

	public static Processor createProcessor() {
		// The true argument requests Saxon's licensed-edition configuration.
		Processor proc = new Processor(true);
		ActivateSaxon.activate(proc);

		// The value is parsed with Boolean.valueOf, so anything other than "true" in any case sets
		// the feature to false. An unset property leaves Saxon's default in place.
		if (System.getProperty("TDM_XQUERY_EAGER_EVALUATION") != null) {
			proc.setConfigurationProperty(
					"http://saxon.sf.net/feature/eagerEvaluation",
					Boolean.valueOf(System
							.getProperty("TDM_XQUERY_EAGER_EVALUATION")));

		}

		/*
		 * If required : use this option to enable timing traces of the
		 * XQuery evaluation, listing the parts of the XQuery which have been
		 * spending time to be evaluated.
		 */
		if (System.getProperty("TDM_XQUERY_TIMING_TRACE") != null) {
			// Only the presence of the property is checked, so any value, even an empty one, turns
			// timing traces on.
			proc.setConfigurationProperty(
					"http://saxon.sf.net/feature/traceListener",
							new TimingTraceListener());
		}

		return proc;
	}

	public static XQueryExecutable compile(Processor proc, String xquery, ErrorListener listener) {

		try {
			XQueryCompiler comp = proc.newXQueryCompiler();
			// A null listener keeps the compiler's default error reporting.
			if (listener!=null) 
				comp.setErrorListener(listener);
			return comp.compile(xquery);
		} catch (SaxonApiException e) {
			throw new XQueryCompileException(e);
		}
	}

	
	@Override
	public String valueToString(Object value) {
		try {
			if (value instanceof Item)
				return ((Item) value).getStringValue();
			// Only the first item of a sequence is used. An empty sequence gives "", while a null
			// value gives null.
			if (value instanceof Sequence) {
				Item first = ((Sequence) value).head();
				return first == null ? "" : first.getStringValue();
			}
			return value == null ? null : value.toString();
		} catch (XPathException e) {
			throw new XQueryRunException(e);
		}
	}

	@Override
	public List<Object> sequenceToList(Object sequenceOfValues) {
		List<Object> arrayList = new ArrayList<>();
		SequenceIterator it = null;
		try {
			// A single item is iterated as a one-item sequence. Anything else, including null, is
			// rejected.
			if(sequenceOfValues instanceof Item)
				it = ((Item)sequenceOfValues).iterate();
			else if (sequenceOfValues instanceof Sequence)
				it = ((Sequence)sequenceOfValues).iterate();
			else 
				throw new XQueryRunException ("Unexpected object in sequenceToList: "  + sequenceOfValues);
			
			Object value;
			// Saxon's iterator signals the end of the sequence by returning null.
			while ((value = it.next()) != null) {
				arrayList.add(value);
			}
			return arrayList;
		} catch (XPathException e) {
			throw new XQueryRunException (e);
		}
	}

}
