/*
 * Pushes one preloaded document through the route numberTimes times. The counter persists across
 * polls, so the first poll sends every copy unless processing throws, and isPollAllowed then
 * refuses further polls.
 */
package org.talend.transform.camel;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultEndpoint;
import org.apache.camel.impl.DefaultScheduledPollConsumer;

class TdmSampleConsumer extends DefaultScheduledPollConsumer {

    protected Object _document;
    protected int _count;
    protected int _maxCount;

    TdmSampleConsumer(Endpoint endpoint, Processor processor, Object document) {
        super((DefaultEndpoint) endpoint, processor);
        _document = document;
        _maxCount = ((TdmSampleEndpoint) endpoint).getNumberTimes();
    }

    @Override
    protected boolean isPollAllowed() {
        if (super.isPollAllowed() && _count < _maxCount)
            return true;
        return false;
    }

    protected int poll() throws Exception {
        // The post-increment overshoots by one: with maxCount 2, the tests see 0, 1 and 2 and
        // leave _count at 3, so it is decremented back to 2 before being returned.
        while (_count++ < _maxCount) {
            Exchange exchange = getEndpoint().createExchange();
            exchange.getIn().setBody(_document);
            try {
                getProcessor().process(exchange);
            }
            finally {
                // Handle any raised exceptions
                if (exchange.getException() != null) {
                    // An exception recorded on the exchange goes to the consumer's exception
                    // handler, and the loop then continues.
                    getExceptionHandler().handleException("Error processing exchange", exchange, //$NON-NLS-1$
                            exchange.getException());
                }
            }
        }
        // Undo the extra increment of the final loop test
        _count--;
        return _count;
    }
}
