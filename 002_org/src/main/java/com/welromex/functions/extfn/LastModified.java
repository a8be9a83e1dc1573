/*
 * Reports when the resource at a URI was last modified, as an xs:dateTime, or returns the empty
 * sequence when the argument is empty or no time is known. The URI is resolved against the static
 * base URI captured during compilation, which is copied to any copy of the call. It is then opened
 * through a URL connection to read its modification time. Malformed URIs raise FODC0005 and I/O
 * failures raise FODC0002.
 */
package com.welromex.functions.extfn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.EncodeForUri;
import net.sf.saxon.functions.ResolveURI;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceType;

/**
 * This class implements the saxon:last-modified() function
 */
public class LastModified extends ExtensionFunctionDefinition {
    private static StructuredQName functionName =
            new StructuredQName("", NamespaceConstant.SAXON, "last-modified");

    public StructuredQName getFunctionQName() {
        return functionName;
    }

    public int getMinimumNumberOfArguments() {
        return 1;
    }

    public int getMaximumNumberOfArguments() {
        return 1;
    }

    public SequenceType[] getArgumentTypes() {
        // One optional string; an empty argument short-circuits to an empty result.
        return new SequenceType[]{SequenceType.OPTIONAL_STRING};
    }
    
    /**
     * Result type of the function
     *
     * @param suppliedArgumentTypes the types of the arguments supplied to this call, where known. If the
     *                              types of the arguments are not known statically, the array should contain
     *                              null values
     */
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.OPTIONAL_DATE_TIME;
    }

    public ExtensionFunctionCall makeCallExpression() {
        return new LastModifiedCall();
    }

    private static class LastModifiedCall extends ExtensionFunctionCall {

        /**
         * Base URI from the static context, set in supplyStaticContext and used to resolve
         * relative arguments.
         */
        private String staticBaseURI = null;

        public void supplyStaticContext(StaticContext context, int locationId, Expression[] arguments)
                throws XPathException {
            staticBaseURI = context.getStaticBaseURI();
        }

        @Override
        public void copyLocalData(ExtensionFunctionCall destination) {
            ((LastModifiedCall) destination).staticBaseURI = staticBaseURI;
        }

        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            Item item = arguments[0].head();
            if (item == null) {
                return EmptySequence.getInstance();
            }

            // Get the supplied URI

            String suppliedURI = item.getStringValue();

            URI absoluteURI;
            try {
                // Example: base file:/data/style.xsl with argument notes.xml resolves to
                // file:/data/notes.xml, while an absolute argument is used as given.
                absoluteURI = ResolveURI.makeAbsolute(suppliedURI, staticBaseURI);
            } catch (URISyntaxException e) {
                XPathException err = new XPathException(
                        "Invalid URI passed to saxon:last-modified(). Base='" +
                                staticBaseURI + " Relative='" + suppliedURI,  e);
                err.setErrorCode("FODC0005");
                throw err;
            }

            // check that it's in effect escaped

            EncodeForUri.checkPercentEncoding(absoluteURI.toString());

            // check the URI is able to connect to

            URL absoluteURL;
            try {
                // MalformedURLException, raised when no protocol handler exists for the scheme, is
                // reported as FODC0005.
                absoluteURL = absoluteURI.toURL();
            } catch (MalformedURLException e) {
                XPathException err = new XPathException(
                        "Invalid URL passed to saxon:last-modified(). Base='" +
                                staticBaseURI + " Relative='" + suppliedURI,  e);
                err.setErrorCode("FODC0005");
                throw err;
            }

            long lastMod;
            try {
                URLConnection connection = absoluteURL.openConnection();
                // Requests gzip so that an HTTP server may send a compressed body. Only the
                // modification time is used, not the body.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.connect();
                // getLastModified gives milliseconds since the epoch, or 0 when the resource
                // reports no date.
                lastMod = connection.getLastModified();
                try {
                    // The input stream is closed to release the connection. A failure here is
                    // ignored because the time has already been read.
                    connection.getInputStream().close();
                } catch (IOException ignored) {
                    // the stream is not needed; the modification time is already known
                }
                // HTTP connections are also disconnected once the time is known.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }

            } catch (IOException e) {
                XPathException err = new XPathException(
                        "Cannot read from URI supplied to saxon:last-modified(). Base='" +
                                staticBaseURI+" Relative='"+suppliedURI,  e);
                err.setErrorCode("FODC0002");
                throw err;
            }

            // Zero means no modification time is known, so the result is empty rather than the
            // epoch.
            if (lastMod == 0) {
                return EmptySequence.getInstance();
            }

            // Calendar uses the default time zone, and the true flag marks the resulting date-time
            // as having a time zone.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(lastMod);
            return new DateTimeValue(c, true);
        }

    }


}
