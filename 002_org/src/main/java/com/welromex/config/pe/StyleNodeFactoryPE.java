/*
 * Builds the node tree of a stylesheet module, deciding for each element whether it becomes a
 * standard XSLT element, an extension element, or a literal result element. Extension elements are
 * found through the ExtensionElementFactory that the configuration, cast to
 * ProfessionalConfiguration, gives for the element's namespace. A version check adds XSLT 3.0
 * element classes. Text under elements that expand text becomes TextValueTemplateNode instances,
 * which later validation and compilation turn into content expressions. The allowExtensions flag
 * is read once at construction and is shared by element creation and by availability checks.
 */
package com.welromex.config.pe;

import com.welromex.config.ProfessionalConfiguration;
import com.welromex.xslt3.instruct.AccumulatorRegistryPE;
import com.welromex.xslt3.instruct.ConditionalBlock;
import com.welromex.xslt3.style.TextValueTemplateNode;
import com.welromex.xslt3.style.XSLAccumulator;
import com.welromex.xslt3.style.XSLAccumulatorRule;
import com.welromex.xslt3.style.XSLAssert;
import com.welromex.xslt3.style.XSLBreak;
import com.welromex.xslt3.style.XSLCatch;
import com.welromex.xslt3.style.XSLContextItem;
import com.welromex.xslt3.style.XSLEvaluate;
import com.welromex.xslt3.style.XSLFork;
import com.welromex.xslt3.style.XSLGlobalContextItem;
import com.welromex.xslt3.style.XSLIterate;
import com.welromex.xslt3.style.XSLMap;
import com.welromex.xslt3.style.XSLMapEntry;
import com.welromex.xslt3.style.XSLMerge;
import com.welromex.xslt3.style.XSLMergeAction;
import com.welromex.xslt3.style.XSLMergeKey;
import com.welromex.xslt3.style.XSLMergeSource;
import com.welromex.xslt3.style.XSLMode;
import com.welromex.xslt3.style.XSLNextIteration;
import com.welromex.xslt3.style.XSLOnCompletion;
import com.welromex.xslt3.style.XSLOnEmpty;
import com.welromex.xslt3.style.XSLOnNonEmpty;
import com.welromex.xslt3.style.XSLTry;
import com.welromex.xslt3.style.XSLWherePopulated;
import com.welromex.xsltextn.ExtensionElementFactory;

import java.util.List;

import javax.xml.transform.TransformerFactoryConfigurationError;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StringLiteral;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.style.AbsentExtensionElement;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.DataElement;
import net.sf.saxon.style.LiteralResultElement;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StyleNodeFactory;
import net.sf.saxon.style.XSLModuleRoot;
import net.sf.saxon.style.XSLPackage;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.linked.ElementImpl;
import net.sf.saxon.tree.linked.NodeFactory;
import net.sf.saxon.tree.linked.NodeImpl;
import net.sf.saxon.tree.linked.TextImpl;
import net.sf.saxon.tree.util.AttributeCollectionImpl;
import net.sf.saxon.type.SchemaType;

public class StyleNodeFactoryPE extends StyleNodeFactory implements NodeFactory {

    /**
     * Set from the allow-external-functions feature; when false, every element goes to the
     * superclass and isElementAvailable reports only what the superclass reports.
     */
    protected boolean allowExtensions;

    public StyleNodeFactoryPE(Configuration config, Compilation compilation) {
        super(config, compilation);
        allowExtensions = config.getBooleanProperty("http://saxon.sf.net/feature/allow-external-functions");
    }
    
    /**
     * Make an element node (either an instruction, an extension element or a literal result element)
     *
     * @param parent         The parent node
     * @param elementName    The element name
     * @param elementType    The schema type of the element node
     * @param attlist        The attribute list (not yet including namespace attributes)
     * @param namespaces     List of namespace bindings declared on the element node.
     * @param namespacesUsed Number of relevant entries in the namespaces array.
     * @return a new NodeInfo representing the element node
     */
    public ElementImpl makeElementNode(/*@Nullable*/ NodeInfo parent,
                                          NodeName elementName,
                                          SchemaType elementType,
                                          boolean isNilled,
                                          AttributeCollectionImpl attlist,
                                          NamespaceBinding[] namespaces,
                                          int namespacesUsed,
                                          PipelineConfiguration pipe,
                                          Location locator, int sequence) {

        // True for top-level children of the module root; the saxon-namespace warning further down
        // is skipped for these elements.
        final boolean toplevel = parent instanceof XSLModuleRoot;

        // Extension handling applies only to elements outside this namespace, only while
        // extensions are allowed, and never to children of a data element.
        final String XSLT_NS = "http://www.w3.org/1999/XSL/Transform";
        
        // check whether this is a permitted element

        if (!elementName.hasURI(XSLT_NS) &&
                    allowExtensions &&
                    !(parent instanceof DataElement )
                    ) {

            // it isn't an XSLT element, but it might be an extension element

            Class extensionClass = null;
            String localname;
            String uri = elementName.getURI();

            // The only extension elements we currently recognize are those that
            // the configuration can find an ExtensionElementFactory for

            {
                // With no factory registered for the URI, extensionClass stays null and the
                // element is handled as a literal result element.
                ExtensionElementFactory eef = ((ProfessionalConfiguration)config).getExtensionElementFactory(uri);
                if (eef != null) {
                    localname = elementName.getLocalPart();
                    extensionClass = eef.getExtensionClass(localname);
                }
            }

            // Reached when there is no factory for the URI or the factory returns no class for the
            // local name. The superclass builds the node, and a StyleElement result is tied to
            // this compilation.
            if (extensionClass == null) {

                // The element is not in the XSLT namespace and is not a recognized extension element,
                // so we treat it as a literal result element.
                ElementImpl instr = super.makeElementNode(parent, elementName, elementType, isNilled, attlist, namespaces, namespacesUsed, pipe, locator, sequence);
                if (instr instanceof StyleElement) {
                    ((StyleElement) instr).setCompilation(getCompilation());
                }
                return instr;
            }

            // OK, it is an extension element. Make a node of the relevant class.
            // The class must extend net.sf.saxon.style.StyleElement.

            String baseURI = null;
            int lineNumber = -1;
            int columnNumber = -1;

            // The location is captured here so it can be applied after initialise has run.
            baseURI = locator.getSystemId();
            lineNumber = locator.getLineNumber();
            columnNumber = locator.getColumnNumber();
            
            localname = elementName.getLocalPart();
            StyleElement temp;
            Class requiredClass = extensionClass;
            if (allowExtensions) {
            	try {
            		// The class needs an accessible no-argument constructor; instantiation
            		// failures are rethrown as unchecked IllegalStateException, not recorded as
            		// validation errors.
            		temp = (StyleElement)extensionClass.newInstance();
            		temp.setCompilation(getCompilation());
            	} catch (java.lang.InstantiationException e1) {
            		throw new IllegalStateException(e1);
            	} catch (IllegalAccessException e1) {
            		throw new IllegalStateException(e1);
            	}
            } else {
            	temp = new AbsentExtensionElement();
            	XPathException reason = new XPathException("Extension instructions are disabled");
                temp.setValidationError(reason, 3);
                requiredClass = AbsentExtensionElement.class;
            }
            // Namespace declarations are set before initialise so that initialisation and
            // standard-attribute processing can see them.
            temp.setNamespaceDeclarations(namespaces, namespacesUsed);
            // Errors from initialising or from processing the standard attributes are recorded on
            // the node rather than thrown, so tree building continues.
            try {
                temp.initialise(elementName, elementType, attlist, parent, sequence);
                temp.setLocation(baseURI, lineNumber, columnNumber);
                temp.processStandardAttributes(XSLT_NS);
            } catch (XPathException err) {
                temp.setValidationError(err, 1);
            }

            // Example: a saxon:foo element inside a template, where extension-element-prefixes
            // does not list the saxon namespace, sends warning SXWN9008 to the pipeline's error
            // listener and is then rebuilt as a LiteralResultElement. Top-level elements never get
            // this warning.
            if (uri.equals("http://saxon.sf.net/") && !toplevel &&
                    !temp.isExtensionNamespace("http://saxon.sf.net/")) {
                XPathException te = new XPathException("saxon:" + localname +
                            " is not being treated as an extension instruction because the namespace " +
                            " http://saxon.sf.net/ has not been declared in extension-element-prefixes",
                    "SXWN9008", temp);
                pipe.getErrorListener().warning(te);
                requiredClass = LiteralResultElement.class;
            }

            // if the required class differs from the one instantiated, create a node of the
            // required class and let it take over from the temporary one

            StyleElement node;

            // Classes are compared exactly, so even a subclass of the required class is replaced
            // by a fresh instance of the required class.
            if (requiredClass.equals(temp.getClass())) {
                node = temp;
            } else {
                try {
                    node = (StyleElement) requiredClass.newInstance();
                } catch (java.lang.InstantiationException err1) {
                    // Failures here surface as TransformerFactoryConfigurationError, unlike the
                    // IllegalStateException used for the first instantiation.
                    throw new TransformerFactoryConfigurationError(err1, "Failed to create instance of " + requiredClass.getName());
                } catch (IllegalAccessException err2) {
                    throw new TransformerFactoryConfigurationError(err2, "Failed to access class " + requiredClass.getName());
                }
                node.substituteFor(temp);
            }
            return node;
        } else {
            // Reached for XSLT-namespace elements, for children of a data element, and for every
            // non-XSLT element while extensions are disallowed.
            return super.makeElementNode(parent, elementName, elementType, isNilled, attlist, namespaces, namespacesUsed, pipe, locator, sequence);
        }
    }


    /**
     * With processor version 30 or higher, the fingerprints in the switch get XSLT 3.0 classes,
     * and all other fingerprints go to the superclass. Below 30, only fingerprint 188 is handled
     * here, as XSLPackage. Example: fingerprint 129 gives XSLAccumulator at version 30 but goes to
     * the superclass at version 20, while 188 at version 30 also goes to the superclass.
     */
    protected StyleElement makeXSLElement(int fingerprint, NodeImpl parent) {
                if (getXsltProcessorVersion() >= 30) {
                    // element fingerprints as allocated in StandardNames
                    switch (fingerprint) {
                        case 129:
                            return new XSLAccumulator();
                        case 130:
                            return new XSLAccumulatorRule();
                        case 134:
                            return new XSLAssert();
                        case 137:
                            return new XSLBreak();
                        case 139:
                            return new XSLCatch();
                        case 144:
                            return new XSLContextItem();
                        case 153:
                            return new XSLEvaluate();
                        case 156:
                            return new XSLFork();
                        case 159:
                            return new XSLGlobalContextItem();
                        case 164:
                            return new XSLIterate();
                        case 166:
                            return new XSLMap();
                        case 167:
                            return new XSLMapEntry();
                        case 169:
                            return new XSLMerge();
                        case 170:
                            return new XSLMergeAction();
                        case 171:
                            return new XSLMergeKey();
                        case 172:
                            return new XSLMergeSource();
                        case 174:
                            return new XSLMode();
                        case 177:
                            return new XSLNextIteration();
                        case 182:
                            return new XSLOnCompletion();
                        case 183:
                            return new XSLOnEmpty();
                        case 184:
                            return new XSLOnNonEmpty();
                        case 203:
                            return new XSLTry();
                        case 209:
                            return new XSLWherePopulated();
                    }
                } else if (fingerprint == 188) {
                    return new XSLPackage();
                }
                return super.makeXSLElement(fingerprint, parent);
            }


            /**
         * Determine whether a particular extension element is available
         * @param uri the URI of the extension element
         * @param local the local part of the extension element name
         * @param instructionsOnly true if only elements that are instructions are to be
         * counted as available
         * @return true if the extension element is available
         */

        public boolean isElementAvailable(String uri, String local, boolean instructionsOnly) {
            // Anything the superclass reports as available wins; the extension factory is
            // consulted only after that.
            boolean b = super.isElementAvailable(uri, local, instructionsOnly);
            if (b) {
                return true;
            }
            // With extensions disallowed, only the superclass answer counts, matching how
            // makeElementNode treats such elements.
            if (!allowExtensions) {
            	return false;
            }

            ExtensionElementFactory factory =
                    ((ProfessionalConfiguration)config).getExtensionElementFactory(uri);
            if (factory == null) {
                return false;
            }
            // Availability is tested by actually instantiating the class. Any exception, including
            // a null class from the factory or a class that is not a StyleElement, makes the
            // answer false.
            try {
                Class actualClass = factory.getExtensionClass(local);
                StyleElement s = (StyleElement)actualClass.newInstance();
                // With instructionsOnly false, any class that can be instantiated counts; with
                // true, the instance must also report isInstruction.
                return !instructionsOnly || s.isInstruction();
            } catch (Exception err) {
                return false;
            }
        }

    /**
     * Each call returns a new registry, so callers that share one must keep the instance
     * themselves.
     */
    public AccumulatorRegistryPE makeAccumulatorManager() {
        return new AccumulatorRegistryPE();
    }

    @Override
    public TextImpl makeTextNode(NodeInfo parent, CharSequence content) {
        // Only text whose parent is a StyleElement with text expansion on becomes a value
        // template. All other text, including text under a non-StyleElement parent, is a plain
        // TextImpl.
        if (parent instanceof StyleElement && ((StyleElement)parent).isExpandingText()) {
            return new TextValueTemplateNode(content.toString());
        } else {
            return new TextImpl(content.toString());
        }
    }

    @Override
    public boolean validateTextNode(NodeInfo node) throws XPathException {
        // Returns true only for a value template whose content expression, after validate, is not
        // a Literal. Plain text nodes, and templates whose content is a Literal, give false.
        if (node instanceof TextValueTemplateNode) {
            ((TextValueTemplateNode)node).validate();
            return !(((TextValueTemplateNode)node).getContentExpression() instanceof Literal);
        } else {
            return false;
        }
    }

    @Override
    public void compileContentValueTemplate(TextImpl node, List<Expression> contents) throws XPathException {
        // Adds exactly one expression per text node: the template's content expression, or a
        // StringLiteral holding the node's plain string value.
        if (node instanceof TextValueTemplateNode) {
            contents.add(((TextValueTemplateNode)node).getContentExpression());
        } else {
            contents.add(new StringLiteral(node.getStringValue()));
        }
    }

    @Override
    public Expression makeConditionalBlock(List<Expression> content) throws XPathException {
        // The collected content expressions are wrapped unchanged in a ConditionalBlock.
        return new ConditionalBlock(content);
    }


}
