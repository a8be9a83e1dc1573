package org.talend.transform.dsql.map.services.fragments.virtual;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.DefaultELNodePrinter;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodePrinter;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.el.parser.model.ExternalNodePrinter;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.DefaultExternalNodePrinter;
import org.talend.maplang.mql.parser.model.HPathNodeWithPredicates;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;
import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprErrors;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.utils.DsqlModelVisitor;
import org.talend.transform.dsql.map.services.utils.HPathNodeCollector;

/**
 * Visit a map query fragment node to generate the virtual fragment.
 */
public class VirtualFragmentGenerator {

	private static final String TAB = "  ";

	/**
	 * Current Dsql Map services
	 */
	private DsqlMapServices dsqlMapServices;

	/**
	 * Current Dsql Map script
	 */
	private DsqlScript script;

	public VirtualFragmentGenerator(DsqlMapServices dsqlMapServices) {
		this.dsqlMapServices = dsqlMapServices;
		this.script = new DsqlScript();
	}

	/**
	 * Generate a virtual fragment on a map query fragment
	 * @param fragment: the Dsql fragment script
	 * @param model: the fragment model
	 * @return a RootVirtualFragment, or null if the fragment has no parameterized expression call
	 */
	public RootVirtualFragment generate(String fragment, FragmentNode model) {
		
		VirtualFragGenNode rootGenNode = new VirtualFragGenNode(model);
		visitRoot(rootGenNode);
		
		// Only calls that were recorded make the root have children. Calls whose parameterized
		// expression has parser or content errors, or has no content, are never recorded, so a
		// fragment with only such calls also yields null.
		if (rootGenNode.hasChildren()) {
			// Referenced parameterized expressions
			visitParamExprCalls(rootGenNode);
			
			// Set the script used to compute the model offsets
			script.set(fragment);

			// Generate the virtual fragment
			String virtualFragment = generateVirtualFragment(rootGenNode);

			// Compute the offsets of the parameterized expression calls
			int[][] offsets = getParamExprCallRefOffsets(rootGenNode);

			// Compute the expanded offsets of the parameterized expression calls
			int[][] expandedOffsets = getParamExprCallRefExpandedOffsets(rootGenNode);

			// Compute the offset mapping nodes (from the virtual fragment to the map query fragment)
			List<OffsetMappingNode> offsetMappingNodes = rootGenNode.getOffsetMappingNodes();

			return new RootVirtualFragment(virtualFragment, offsets, expandedOffsets, offsetMappingNodes);
		}

		return null;
	}
	
	/**
	 * Generate the virtual fragment from the specified Virtual Fragment Generator Node
	 * @param rootGenNode: the root Virtual Fragment Generator Node
	 * @return the virtual fragment as string
	 */
	protected String generateVirtualFragment(VirtualFragGenNode rootGenNode) {
		return new VirtualFragGenNodePrinter().print(rootGenNode);
	}
	
	/**
	 * Compute the offsets of the referenced parameterized expression calls
	 * @param rootGenNode: the root Virtual Fragment Generator Node
	 * @return one pair of start and end offsets per call
	 */
	protected int[][] getParamExprCallRefOffsets(VirtualFragGenNode rootGenNode) {
		// There is one row per direct child of the root, in visit order, so row i here matches row
		// i of the expanded offsets.
		int[][] offsets = new int[rootGenNode.getChildrenSize()][2];
		for (int i = 0; i < rootGenNode.getChildrenSize(); i++) {
			Range range = rootGenNode.getChild(i).getModelRange();
			offsets[i] = DsqlMapServicesUtils.getRangeOffsets(script, range);
		}
		return offsets;
	}

	/**
	 * Compute the expanded offsets of the referenced parameterized expression calls
	 * @param rootGenNode: the root Virtual Fragment Generator Node
	 * @return one pair of start and end offsets per call
	 */
	protected int[][] getParamExprCallRefExpandedOffsets(VirtualFragGenNode rootGenNode) {
		int[][] expandedOffsets = new int[rootGenNode.getChildrenSize()][2];
		for (int i = 0; i < rootGenNode.getChildrenSize(); i++) {
			expandedOffsets[i] = rootGenNode.getChild(i).getExpandedOffsets();
		}
		return expandedOffsets;
	}

	/**
	 * Visit the Virtual Fragment Generator Node from root node
	 * @param rootGenNode: the root Virtual Fragment Generator Node
	 */
	protected void visitRoot(VirtualFragGenNode rootGenNode) {
		
		// Visit the fragment node and record all the parameterized calls found in the different nodes
		DsqlModelVisitor visitor = getModelVisitor(rootGenNode);
		visitor.visitFragmentNode(rootGenNode.getFragmentNode());
	}
	
	/**
	 * Visit the parameterized expression calls below the specified Virtual Fragment Generator Node
	 * @param parentGenNode: the parent Virtual Fragment Generator Node
	 */
	protected void visitParamExprCalls(VirtualFragGenNode parentGenNode) {
		for (int i = 0; i < parentGenNode.getChildrenSize(); i++) {
			VirtualFragGenNode genNode = parentGenNode.getChild(i);
			// Check if we can visit the parameterized expression call
			if (canVisitParamExprCall(genNode)) {
				visitParamExprCall(genNode);
			}

			else {
				// Cannot be expanded
				genNode.setCannotBeExpanded(true);
			}
		}
	}
	
	/**
	 * Check if we can visit the parameterized expression call
	 * @param genNode: the Virtual Fragment Generator Node corresponding to the call to visit
	 * @return true if we can visit the call else false
	 */
	protected boolean canVisitParamExprCall(VirtualFragGenNode genNode) {
		String name = genNode.getName().toLowerCase();
		
		VirtualFragGenNode parent = genNode.getParent();
		boolean recursion = false;
		// This walks the ancestors up to, but not including, the root and compares names
		// case-insensitively. For A calling B calling A, the inner A is marked as not expandable,
		// which stops endless expansion.
		while (parent != null && !parent.isRoot()) {
			if (parent.getName().toLowerCase().equals(name)) {
				recursion = true;
				break;
			}
			
			parent = parent.getParent();
		}
		
		return !recursion;
	}
	
	/**
	 * Visit the parameterized expression call
	 * @param genNode: the Virtual Fragment Generator Node corresponding to the call to visit
	 */
	protected void visitParamExprCall(VirtualFragGenNode genNode) {
		String name = genNode.getName();
		
		ParameterizedWithContentNode paramExprContent = 
				dsqlMapServices.getDsqlParameterizedExpressions().getParamExprContent(name);
		
		// Without content, the node stays a leaf and no nested calls are searched.
		if (paramExprContent != null) {
			// Visit the parameterized expression content and record all the parameterized calls found in the different nodes
			DsqlModelVisitor visitor = getModelVisitor(genNode);
			visitor.visitParamExprContentNode(paramExprContent);
			
			// Now visit parameterized calls from found parameterized in content of current parameterized expression
			if (genNode.hasChildren()) {
				visitParamExprCalls(genNode);
			}
		}
	}
	
	/**
	 * Get the Dsql model visitor visiting nodes while building the Virtual Fragment Generator Nodes
	 * @param parentGenNode: the parent Virtual Fragment Generator Node
	 * @return the model visitor
	 */
	protected DsqlModelVisitor getModelVisitor(VirtualFragGenNode parentGenNode) {
		return new DsqlModelVisitor() {
			public void visitElNode(ELNode node) {
				// This tag caches a negative result on the node, so later visits of the same node
				// skip the full traversal.
				if (node.hasTag("noParamWithCall")) {
					// No need to check again
					return;
				}
				
				// A one-element array lets the anonymous visitor set a flag that the enclosing
				// method can read afterwards.
				final boolean[] paramExprCallNodes = new boolean[1];
				
				BaseBooleanExprModelVisitor subQueryVisitor = new BaseBooleanExprModelVisitor(
						BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
					public Boolean visitExternal(ELNode externalNode) {
						if (externalNode instanceof MqlParameterizedWithCallNode) {
							paramExprCallNodes[0] = true;
							
							// Found a parameterized expression call
							// Create a new Virtual Fragment Generator Node as child of the entered parent Virtual Fragment Generator Node
							MqlParameterizedWithCallNode paramWithCallNode = (MqlParameterizedWithCallNode) externalNode;
							String paramExprName = paramWithCallNode.getName();

							boolean addGenNode = true;

							// Check parameterized expression errors
							DsqlParameterizedExpressions dsqlParamExprs = dsqlMapServices.getDsqlParameterizedExpressions();
							if (dsqlParamExprs.hasParamExprErrors(paramExprName)) {
								ParamExprErrors paramExprErrors = dsqlParamExprs.getParamExprErrors(paramExprName);
								if (paramExprErrors.hasParserException() || paramExprErrors.hasContentExceptions()) {
									addGenNode = false;
								}
							}

							if (!dsqlParamExprs.hasParamExprContent(paramExprName)) {
								// No content available
								addGenNode = false;
							}

							if (addGenNode) {
								VirtualFragGenNode genNode = new VirtualFragGenNode(paramExprName);
								parentGenNode.addChild(genNode);
							}
						}
						
						else if (externalNode instanceof SubQueryELNode) {
							paramExprCallNodes[0] = true;
							SubQueryELNode subQueryNode = (SubQueryELNode) externalNode;
							QueryNode queryNode = subQueryNode.getQueryNode();
							
							// A subquery is visited with the same parent, so calls found inside a
							// subquery become siblings of calls found outside it, in encounter
							// order.
							DsqlModelVisitor subQueryModelVisitor = getModelVisitor(parentGenNode);
							subQueryModelVisitor.visitQueryNode(queryNode);
						}
						
						// Delegating to the superclass keeps the traversal going into the children
						// of the external node.
						return super.visitExternal(externalNode);
					}
				};
				
				node.accept((ExprModelVisitor) subQueryVisitor);

				// The tag is only added when no call and no subquery was found anywhere below the node.
				if (paramExprCallNodes[0] == false) {
					node.addTag("noParamWithCall");
				}
			}
		};
	}
	
	/**
	 * Allow to print a Virtual Fragment Generator Node as a virtual fragment
	 */
	private class VirtualFragGenNodePrinter {

		/**
		 * The root Virtual Fragment Generator Node
		 */
		private VirtualFragGenNode rootGenNode;
		
		/**
		 * The current Virtual Fragment Generator Node
		 */
		private VirtualFragGenNode currentGenNode;
		
		/**
		 * The Dsql context for printing the virtual fragment
		 */
		private VirtualFragmentPrinterContext printerContext;
		
		public VirtualFragGenNodePrinter() {
		}

		
		/**
		 * Set the root Virtual Fragment Generator Node, then print and return the virtual fragment
		 * @param rootGenNode: the root Virtual Fragment Generator Node
		 * @return the virtual fragment
		 */
		public String print(VirtualFragGenNode rootGenNode) {
			this.rootGenNode = rootGenNode;
			FragmentNode fragmentNode = rootGenNode.getFragmentNode();
			this.currentGenNode = rootGenNode;
			printerContext = new VirtualFragmentPrinterContext();

			// Create the main printer instance
			VirtualFragmentPrinter printer = new VirtualFragmentPrinter(dsqlMapServices, printerContext, true, TAB, true);
			configurePrinter(printer, true);
			
			// Print...
			return printer.exportAsString(fragmentNode);
		}

		protected void configurePrinter(MqlScriptExporter printer, boolean withListener) {
			// Sets a dedicated external node printer for parameterized expression calls
			ParamExprCallPrinter paramExprCallPrinter = new ParamExprCallPrinter(TAB);
			paramExprCallPrinter.withListener = withListener;

			// Sets a dedicated EL node printer that will manage parameterized expression call parameters
			ParamExprELNodePrinter elNodePrinter = new ParamExprELNodePrinter(paramExprCallPrinter, TAB);
			if (withListener) {
				// Set also the printer listener to compute offset mapping nodes
				elNodePrinter.setPrinterListener(new ParamExprCallPrinterListener());
			}
			printer.setELNodePrinter(elNodePrinter);

			// Register native functions
			printer.setCustomOperators(new CustomOperatorsImpl(dsqlMapServices.getExprLangContext()));
		}

		/**
		 * Retrieve the EL node parameter name from the tags
		 * @param node: the EL node
		 * @return the parameter name, else null
		 */
		protected String getParameterNameFromTags(ELNode node) {
			String parameterName = null;
			for (String tag: node.getTags()) {
				if (tag.startsWith("paramExprParamRef:")) {
					parameterName = tag.substring("paramExprParamRef:".length());
					break;
				}
			}
			return parameterName;
		}
		
		/**
		 * Allow to print an EL node as a virtual fragment EL node
		 */
		private class ParamExprELNodePrinter extends DefaultELNodePrinter {
			
			/**
			 * Constructor
			 * @param externalNodePrinter: the printer to use for external nodes
			 * @param tab: the string to use for identation
			 */
			public ParamExprELNodePrinter(ExternalNodePrinter externalNodePrinter, String tab) {
				super(externalNodePrinter, tab, false);
			}

			public void prettyPrintAs(StringBuilder buf, ELNode node, ELNodeType type, int indentation) {
				// A tag of the form "paramExprParamRef:<name>" marks a reference to a parameter of
				// the enclosing parameterized expression.
				if (node.getType() != ELNodeType.EXTERNAL && node.hasTags()) {
					String parameterName = getParameterNameFromTags(node);
					if (parameterName != null && currentGenNode.hasExpandedParameter(parameterName)) {
						// Replace parameter reference by the evaluated expression
						String expandedParam = currentGenNode.getExpandedParameter(parameterName);
						// The expanded value replaces only the parameter name. With image "p.c"
						// and p expanded to "$.x", the output is "$.x.c".
						buf.append(expandedParam);

						// Keep the rest of the image after the parameter name
						String image = node.getImage();
						if (image.length() > parameterName.length()) {
							buf.append(image.substring(parameterName.length()));
						}
						return;
					}
				}

				// String literal images are re-escaped so that the printed text can be parsed
				// again.
				if (node.getType() == ELNodeType.STRING_LITERAL) {
					// Escape the backslashes of the string
					String image = node.getImage();
					image = escape(image);
					appendAndNotify(buf, node, image);
					return;
				}

				super.prettyPrintAs(buf, node, type, indentation);
			}

			protected String escape(String value) {
				// Null and blank values are returned unchanged.
				if (value == null || value.trim().isEmpty()) {
					return value;
				}

				StringWriter w = new StringWriter();
				int length = value.length();
				for (int i = 0; i < length; i++) {
					char ch = value.charAt(i);
					switch (ch) {
						// The missing break is intended: a backslash is written here and again
						// below, so a\b becomes a\\b.
						case '\\':
							w.write(ch);
					}
					w.write(ch);
				}
				return w.toString();
			}
		}

		/**
		 * Allow to print external nodes (parameterized expressions calls) as a virtual fragment external node
		 */
		private class ParamExprCallPrinter extends DefaultExternalNodePrinter {
			
			// For EL
			private ParamExprELNodePrinter parameterPrinter;
			
			// For parameterized expression content
			private VirtualFragmentPrinter paramExprContentPrinter;

			// Whether the owning printer notifies the offset mapping listener
			private boolean withListener;

			/**
			 * Constructor
			 * @param tab: the string to use for identation
			 */
			public ParamExprCallPrinter(String tab) {
				super(tab);
			}

			protected MqlScriptExporter getScriptExporter() {
				return getScriptExporter(true);
			}

			protected MqlScriptExporter getScriptExporter(boolean pretty) {
				if (queryExporter == null) {
					// The exporter is created lazily and shares the printer context, so the
					// conditional context seen by expansion is the same across printers.
					queryExporter = new VirtualFragmentPrinter(dsqlMapServices, printerContext, pretty, this.tab, true);
					configurePrinter(queryExporter, withListener);
				}

				return queryExporter;
			}

			/**
			 * Get the virtual fragment printer
			 * @return the printer instance
			 */
			protected VirtualFragmentPrinter getVirtualFragmentPrinter() {
				return (VirtualFragmentPrinter)getScriptExporter();
			}

			protected VirtualFragmentPrinter getParamExprContentPrinter() {
				if (paramExprContentPrinter == null) {
					paramExprContentPrinter = new VirtualFragmentPrinter(dsqlMapServices, printerContext, true, tab, true);
					// No need to notify the Virtual Fragment Generator for the parameterized expressions contents of
					// the different parameterized expression calls:
					// Get only the calls directly on the current map query fragment
					configurePrinter(paramExprContentPrinter, false);
				}
				return paramExprContentPrinter;
			}

			protected ParamExprELNodePrinter getParameterPrinter() {
				if (parameterPrinter == null) {
					// This printer has its own call printer and no listener, so printing arguments
					// for substitution registers no offset mappings.
					ParamExprCallPrinter paramExprCallPrinter = new ParamExprCallPrinter(TAB);
					parameterPrinter = new ParamExprELNodePrinter(paramExprCallPrinter, TAB);
				}
				return parameterPrinter;
			}

			protected void printParamWithCallNode(StringBuilder buf, ParameterizedWithCallNode paramWithCallNode,
					int indentation) {
				// Print the parameterized expression content with its parameters replaced by their values,
				// when the parameterized expression call can be expanded
				if (currentGenNode.hasNextParamWithCallNode(paramWithCallNode.getName())) {
					// This consumes the next child. The matching exit below restores the parent,
					// so nesting of printing follows nesting of generator nodes.
					currentGenNode = currentGenNode.enterParamWithCallNode();

					// Check if we can expand
					if (canBeExpanded(paramWithCallNode)) {
						// On first child of Root node:
						if (currentGenNode.isChildOfRoot()) {
							// Register range
							currentGenNode.setModelRange(paramWithCallNode.getFullRange());
							currentGenNode.startExpand(buf.length());
						}

						// Arguments must be registered before the content is printed, because
						// parameter references in the content are replaced from this node's
						// expanded parameters.
						evaluateParameters(paramWithCallNode);

						// Expand the parameterized expression
						expandParamWithCall(buf, paramWithCallNode, indentation);

						if (currentGenNode.isChildOfRoot()) {
							// On leave first child of root:
							currentGenNode.finishExpand(buf.length());
						}
					}

					else {
						// The call is printed as written, but its arguments may still refer to the
						// enclosing expression's parameters. Copying them lets those references be
						// replaced.
						propagateParameters();
						super.printParamWithCallNode(buf, paramWithCallNode, indentation);
					}
					
					currentGenNode = currentGenNode.exitParamWithCallNode();
				}

				else {
					// Print the referenced parameterized expression call (not after parameters resolving)
					super.printParamWithCallNode(buf, paramWithCallNode, indentation);
				}
			}

			protected boolean canBeExpanded(ParameterizedWithCallNode paramWithCallNode) {
				// Check if we can expand this parameterized expression call
				// We cannot expand:
				// - In case "cannot be expanded" has been marked on the current Virtual Fragment Generator Node
				// - In case a parameter of the call that is not a path contains a path beginning with a parent parameter

				// Check if we already marked that we cannot expand
				if (!currentGenNode.canBeExpanded()) {
					return false;
				}

				// Check parameters
				if (currentGenNode.hasParent() && !currentGenNode.getParent().isRoot()) {
					VirtualFragGenNode parentGenNode = currentGenNode.getParent();

					if (parentGenNode.hasParameters()) {
						Set<String> parentParamNames = parentGenNode.getParamNames();

						String paramExprName = paramWithCallNode.getName();
						DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(paramExprName);
						// The loop follows the definition's parameter count, so the call is
						// expected to have at least that many children.
						for (int i = 0; i < paramExprDef.getNbrOfParameters(); i++) {
							ELNode paramNode = paramWithCallNode.getChild(i);
							// Path arguments are skipped because evaluateParameters rewrites a
							// leading parent parameter in them. A path buried inside a non-path
							// argument cannot be rewritten, so expansion is refused.
							if (MqlUtils.isHPath(paramNode)) {
								continue;
							}

							// Check if HPath parameter begins with any of the referenced parent parameter
							HPathNodeCollector pathNodeCollector = new HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL);
							paramNode.accept(pathNodeCollector);
							if (pathNodeCollector.hasPathNodes()) {
								List<ELNode> pathNodes = pathNodeCollector.getPathNodes();
								for (ELNode pathNode: pathNodes) {
									String path = pathNode.getImage();
									for (String parentParamName: parentParamNames) {
										if (MqlUtils.isFirstSegmentOf(parentParamName, path)) {
											return false;
										}
									}
								}
							}
						}
					}
				}
				
				return true;
			}
			
			protected void evaluateParameters(ParameterizedWithCallNode paramWithCallNode) {
				// Get all parameter value from their pretty print, considering parameters replacement if necessary
				String paramExprName = paramWithCallNode.getName();
				DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(paramExprName);
				for (int i = 0; i < paramExprDef.getNbrOfParameters(); i++) {
					String parameter = paramExprDef.getParameter(i);
					ELNode paramNode = paramWithCallNode.getChild(i);
					String paramAsStr = getParameterPrinter().prettyPrint(paramNode);
					// Check if we can replace the parameter value by the referenced one (corresponding to the parent parameter)
					if (currentGenNode.hasParent() && !currentGenNode.getParent().isRoot()) {
						VirtualFragGenNode parentGenNode = currentGenNode.getParent();

						if (parentGenNode.hasParameters()) {
							Set<String> parentParamNames = parentGenNode.getParamNames();
							// Only the first matching parent parameter is used. The set comes from
							// a HashMap, so its iteration order is not defined.
							for (String parentParamName: parentParamNames) {
								// Check if parameter begins with any of the referenced parent parameter
								if (MqlUtils.isFirstSegmentOf(parentParamName, paramAsStr)) {
									String expandedParentParam = parentGenNode.getExpandedParameter(parentParamName);
									StringBuilder tempBuf = new StringBuilder();
									tempBuf.append(expandedParentParam);
									// Keep the rest of the parameter after the parent parameter name
									if (paramAsStr.length() > parentParamName.length()) {
										// With paramAsStr "p.c" and p expanded to "$.a", the
										// registered value is "$.a.c".
										tempBuf.append(paramAsStr.substring(parentParamName.length()));
									}
									paramAsStr = tempBuf.toString();
									break;
								}
							}
						}
					}
					// Values are stored by the definition's parameter name, which is the name the
					// content's "paramExprParamRef:" tags refer to.
					currentGenNode.registerExpandedParameter(parameter, paramAsStr);
				}
			}

			protected void propagateParameters() {
				// Copy the expanded parameters of the parent node to the current node
				if (currentGenNode.hasParent() && !currentGenNode.getParent().isRoot()) {
					VirtualFragGenNode parentGenNode = currentGenNode.getParent();

					if (parentGenNode.hasParameters()) {
						Set<String> paramNames = parentGenNode.getParamNames();
						for (String paramName: paramNames) {
							currentGenNode.registerExpandedParameter(paramName, parentGenNode.getExpandedParameter(paramName));
						}
					}
				}
			}

			protected void expandParamWithCall(StringBuilder buf, ParameterizedWithCallNode paramWithCallNode,
					int indentation) {
				VirtualFragmentPrinterContext.PrintContext currentPrintContext = printerContext.hasCurrentContext() ? printerContext.getCurrentContext() : null;
				// Braces are added only in the conditional parameterized expression context, and
				// the closing brace uses the same captured context.
				if (currentPrintContext == VirtualFragmentPrinterContext.PrintContext.CONDITIONAL_PARAM_EXPR) {
					// Add curly braces so that the content of the parameterized WITH expression does not interfere with the main query
					buf.append("{");
				}
				
				// Print expression content
				String paramExprName = paramWithCallNode.getName();
				ParameterizedWithContentNode paramExprContent = dsqlMapServices.getDsqlParameterizedExpressions().getParamExprContent(paramExprName);
				getParamExprContentPrinter().exportAsString(buf, paramExprContent, indentation);

				if (currentPrintContext == VirtualFragmentPrinterContext.PrintContext.CONDITIONAL_PARAM_EXPR) {
					buf.append("}");
				}
			}

			protected void printHPathNodeWithPredicates(StringBuilder buf, HPathNodeWithPredicates hPathNodeWithPredicates) {
				if (hPathNodeWithPredicates.hasTags()) {
					String parameterName = getParameterNameFromTags(hPathNodeWithPredicates);
					// This does the same replacement as for EL nodes. The remainder is taken from
					// the path with its predicates printed, so predicates after the parameter name
					// are kept.
					if (parameterName != null && currentGenNode.hasExpandedParameter(parameterName)) {
						// Replace parameter reference by the evaluated expression
						String expandedParam = currentGenNode.getExpandedParameter(parameterName);

						// Get HPath having predicates expressions replaced by parameters
						String pathWithPredicates = hPathNodeWithPredicates.getPath(new Function<ELNode, String>() {
							public String apply(ELNode node) {
								StringBuilder b = new StringBuilder();
								getVirtualFragmentPrinter().toString(b, node);
								return b.toString();
							}
						});

						buf.append(expandedParam);

						// Keep the rest of the path after the parameter name
						if (pathWithPredicates.length() > parameterName.length()) {
							buf.append(pathWithPredicates.substring(parameterName.length()));
						}
						return;
					}
				}

				super.printHPathNodeWithPredicates(buf, hPathNodeWithPredicates);
			}
		}

		/**
		 * Allow to compute an offset mapping node between start and end offsets from the current
		 * virtual fragment, and the corresponding offsets from the map query fragment model
		 */
		private class ParamExprCallPrinterListener implements ELNodePrinter.ELNodePrinterListener {

			public void onAppend(ELNode node, int startOffset, int endOffset) {
				// Register a node mapping between the start and end offsets from the current
				// virtual fragment, and the corresponding offsets from the map query fragment model
				int[] nodeOffsets = null;
	
				ELNodeType type = node.getType();
				switch (type) {
					// Only the function name is mapped. A call whose range starts at offset 10
					// with name "concat" maps to [10, 16].
					case FUNCTION_CALL: {
						// For a function call, only the function name is mapped (not the arguments)
						nodeOffsets = DsqlMapServicesUtils.getRangeOffsets(script, node.getFullRange());
						String functionName = node.getImage();
						nodeOffsets[1] = nodeOffsets[0] + functionName.length();
						break;
					}
					default:
						nodeOffsets = DsqlMapServicesUtils.getRangeOffsets(script, node.getFullRange());
						break;
				}
				
				// Mappings always go to the root, whatever the nesting depth of the current node.
				rootGenNode.registerOffsetMappingNode(startOffset, endOffset, nodeOffsets);
			}
		}
	}
	
	/**
	 * Virtual Fragment Generator Node
	 */
	private static class VirtualFragGenNode {
		
		private VirtualFragGenNode parent;
		private List<VirtualFragGenNode> children;
		
		// Root node
		private FragmentNode fragmentNode;
		
		// Non-root nodes
		private String name;
		
		// Is it detected that the parameterized expression call cannot be expanded?
		private boolean cannotBeExpanded;

		// Keep track of the last visited child in order to simply analyze parameters
		private int lastVisitedChildIndex = - 1;
		
		// The model range of the parameterized expression referenced by this node
		private Range modelRange;
		
		// The expanded offsets of the parameterized expression referenced by this node
		private int[] expandedOffsets;
		
		// Map matching parameter names and expanded values
		private Map<String,String> expandedParameters;
		
		// The offset mapping nodes
		private List<OffsetMappingNode> offsetMappingNodes;

		// Constructor for root node
		public VirtualFragGenNode(FragmentNode fragmentNode) {
			// Only the root holds the fragment model and the list of offset mappings. A non-root
			// node has neither.
			this.fragmentNode = fragmentNode;
			this.offsetMappingNodes = new ArrayList<OffsetMappingNode>();
		}

		// Constructor for non-root node
		public VirtualFragGenNode(String name) {
			this.name = name;
		}
		
		public FragmentNode getFragmentNode() {
			return fragmentNode;
		}

		public String getName() {
			return name;
		}

		public boolean hasParent() {
			if (parent != null) {
				return true;
			}

			return false;
		}

		public VirtualFragGenNode getParent() {
			return parent;
		}
		
		public void setParent(VirtualFragGenNode parent) {
			this.parent = parent;
		}
		
		public void addChild(VirtualFragGenNode child) {
			if (children == null) {
				children = new ArrayList<VirtualFragGenNode>();
			}
			
			children.add(child);
			child.setParent(this);
		}

		public boolean hasChildren() {
			if (children != null && !children.isEmpty()) {
				return true;
			}

			return false;
		}

		public int getChildrenSize() {
			return children != null ? children.size() : 0;
		}

		public VirtualFragGenNode getChild(int index) {
			return children != null ? children.get(index) : null;
		}

		public boolean isRoot() {
			if (parent == null) {
				return true;
			}

			return false;
		}
		
		public boolean isChildOfRoot() {
			if (parent != null && parent.isRoot()) {
				return true;
			}

			return false;
		}

		public boolean canBeExpanded() {
			return !cannotBeExpanded;
		}
		
		public void setCannotBeExpanded(boolean value) {
			this.cannotBeExpanded = value;
		}
		
		public boolean hasNextParamWithCallNode(String name) {
			int nextChildIndex = lastVisitedChildIndex + 1;
			if (this.children != null && nextChildIndex < children.size()) {
				VirtualFragGenNode nextGenChild = children.get(nextChildIndex);
				// Names are compared case-insensitively, as they are in canVisitParamExprCall.
				if (nextGenChild != null && nextGenChild.getName().toLowerCase().equals(name.toLowerCase())) {
					return true;
				}
				return false;
			}

			return false;
		}

		public VirtualFragGenNode enterParamWithCallNode() {
			lastVisitedChildIndex++;
			return getChild(lastVisitedChildIndex);
		}

		public void setModelRange(Range range) {
			this.modelRange = range;
		}

		public Range getModelRange() {
			return modelRange;
		}
		
		/**
		 * Both offsets start at -1. finishExpand expects startExpand to have created the array
		 * first.
		 */
		public void startExpand(int offset) {
			if (expandedOffsets == null) {
				expandedOffsets = new int[]{-1, -1};
			}
			expandedOffsets[0] = offset;
		}

		public void finishExpand(int offset) {
			expandedOffsets[1] = offset;
		}

		public int[] getExpandedOffsets() {
			return expandedOffsets;
		}

		public VirtualFragGenNode exitParamWithCallNode() {
			return getParent();
		}
		
		public void registerExpandedParameter(String name, String value) {
			if (expandedParameters == null) {
				expandedParameters = new HashMap<String,String>();
			}
			
			expandedParameters.put(name, value);
		}

		public boolean hasParameters() {
			if (expandedParameters != null && !expandedParameters.isEmpty()) {
				return true;
			}

			return false;
		}

		public Set<String> getParamNames() {
			// This returns the live key set, or null when nothing was registered. Callers check
			// hasParameters first.
			return expandedParameters != null ? expandedParameters.keySet() : null;
		}
		
		public boolean hasExpandedParameter(String name) {
			// A parameter registered with a null value counts as absent.
			return expandedParameters != null ? expandedParameters.get(name) != null : false;
		}
		
		public String getExpandedParameter(String name) {
			return expandedParameters != null ? expandedParameters.get(name) : null;
		}
		
		public void registerOffsetMappingNode(int startOffset, int endOffset, int[] nodeOffsets) {
			offsetMappingNodes.add(new OffsetMappingNode(startOffset, endOffset, nodeOffsets));
		}
		
		public List<OffsetMappingNode> getOffsetMappingNodes() {
			// Sort offset mapping nodes by their natural order
			Collections.sort(offsetMappingNodes);
			return offsetMappingNodes;
		}
	}
}
