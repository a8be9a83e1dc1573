package org.talend.transform.runtime.lib.xquery.saxon;

import net.sf.saxon.s9api.Processor;

/**
 * Would activate the licence of a commercial edition of the XQuery processor. The processor of
 * this build is the served open edition, which needs no licence: nothing is activated, and the
 * processor runs as it is.
 */
public class ActivateSaxon {

	private ActivateSaxon() {
	}

	public static void activate(Processor proc) {
		// the open edition has no licence to activate
	}
}
