/*
 * Builds the sorted list of completion proposals for a DSQL map element at a cursor offset.
 * getCompletionProposals passes an empty list to populateProposals. That method resolves the input
 * context and partial path at the cursor, then tokenizes and parses the script text before the
 * cursor. Guided by the parse result and the target's type, it then adds variables, clauses and
 * keywords (FROM, UNNEST, GROUP AS, WITH), input paths, functions and parameterized expressions.
 * Path proposals come from walking the input element tree (records, arrays, choices, maps, refs)
 * of the current input context and then its parent contexts. One list is threaded through every
 * step, and many steps check earlier entries to skip duplicates, so the order of the steps in
 * populateProposals matters.
 */
package org.talend.transform.dsql.map.services.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesException;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.DsqlMapContextException;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapElements;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.model.DSQLGroupAsElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariableUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;

/**
 * Completion provider for DSQLMapElem targets. The parser, the matching helpers such as startsWith
 * and canPropose, and the addProposal family it calls are inherited from the abstract base; this
 * class decides which proposals apply and feeds them in.
 */
public class DsqlMapElemCompletionProposalProviderImpl extends AbstractDsqlCompletionProposalProvider<DSQLMapElem> {
	/**
	 * Keywords that open a query on a target that takes a partial query, such as an array or a
	 * non-primitive root: FROM or WITH, without SELECT.
	 */
	protected static final String[] INITIAL_KEYWORDS_FOR_PARTIAL_QUERY = new String[] { MqlConstants.FROM,
			MqlConstants.WITH };
	/**
	 * Keywords that open a query on a primitive target, which accepts a full query (see
	 * acceptFullQuery), so SELECT joins FROM and WITH.
	 */
	protected static final String[] INITIAL_KEYWORDS_FOR_FULL_QUERY = new String[] { MqlConstants.FROM, MqlConstants.WITH,
			MqlConstants.SELECT };

	public DsqlMapElemCompletionProposalProviderImpl(final DsqlMapServices dsqlMapServices) {
		super(dsqlMapServices);
	}

	/**
	 * Collects every proposal into a fresh list, then sorts it once by the proposal type's natural
	 * order.
	 */
	@Override
	public List<DsqlCompletionProposal<DSQLMapElem>> getCompletionProposals(final DSQLMapElem mapElem, final int offset) {
		final List<DsqlCompletionProposal<DSQLMapElem>> proposals = new ArrayList<>();

		populateProposals(mapElem, offset, proposals);

		// Sorting happens only here, so the populate steps may append in any order.
		Collections.sort(proposals);

		return proposals;
	}

	/**
	 * Reads the script from the shared services, so the proposal info and the partial-script
	 * parsing both see the same text.
	 */
	@Override
	protected DsqlScript getDsqlScript() {
		return getDsqlMapServices().getDsqlScript();
	}

	protected void populateProposals(final DSQLMapElem targetMapElem, final int offset,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		// getProposalInfo throws DsqlMapServicesException when no input context exists at the
		// cursor, so no proposal list is built in that case.
		final ProposalInfo proposalInfo = getProposalInfo(targetMapElem, offset);

		// Leaves the list empty when the proposal info says nothing can be offered at this
		// position.
		if (!proposalInfo.canPropose()) {
			return;
		}

		final String partialPath = proposalInfo.getPartialPath();
		// Only the text before the offset is parsed, so the parser's expected keywords and last
		// token describe the cursor position.
		final String partialScript = getPartialScript(getDsqlScript(), offset);
		FragmentNode fragNode = null;
		List<Token> tokens = null;
		DsqlParsingInfo parsingInfo = null;

		// A missing or blank partial script leaves parsingInfo null. The later checks treat null
		// as having no parse and fall back to rules based on the target type, such as acceptQuery
		// and acceptExpression.
		if (partialScript != null && !(partialScript.trim().isEmpty())) {
			try {
				// Tokens are taken before parsing, so a parse failure can still record them in the
				// error info; if tokenize itself throws, tokens stay null.
				tokens = getParser().tokenize(partialScript);

				fragNode = getParser().parse(partialScript);
			} catch (final FragmentParserException e) {
				// A parse error is not fatal: the exception's parser info still drives the keyword
				// and path decisions below.
				fragNode = null;

				parsingInfo = new DsqlParsingInfo(tokens, e);
			}

			// On success the parsing info wraps the fragment node rather than an exception, and
			// that choice is what hasParsingError later reports.
			if (fragNode != null) {
				parsingInfo = new DsqlParsingInfo(tokens, fragNode);
			}

			// A cursor that follows an invalid last token gets no proposals at all.
			if (parsingInfo.isLastTokenInvalid()) {
				return;
			}
		}

		// Records whether a variable matched. A match suppresses keyword, function and
		// parameterized-expression proposals, but not input paths.
		boolean variableAdded = false;

		if (proposalInfo.canProposeVariable()) {
			variableAdded = populateProposalsWithVariables(proposalInfo.getInputContext(), targetMapElem, offset, partialPath,
					parsingInfo, proposalInfo.getVariableNature(), proposals);
		}

		// Keywords are considered only when no variable matched and the keyword rule accepts the
		// current parse state.
		if (!variableAdded && canPopulateProposalsWithKeywords(targetMapElem, offset, partialPath, parsingInfo)) {
			populateProposalsWithKeywords(proposalInfo.getInputContext(), targetMapElem, offset, partialPath, parsingInfo,
					proposalInfo, proposals);
		}

		// Input paths do not depend on the variable result. The gate is the inverse of the keyword
		// rule, with extra cases in canPopulateProposalsWithPathsOrFunctions.
		if (canPopulateProposalsWithInputPaths(proposalInfo.getInputContext(), targetMapElem, offset, partialPath, parsingInfo,
				proposals)) {
			populateProposalsWithInputPaths(proposalInfo.getInputContext(), targetMapElem, offset, partialPath, parsingInfo,
					proposalInfo, proposals);
		}

		// The partial path must pass isValidPartialName with false before functions or
		// parameterized expressions are added. Parameterized expressions are added even when the
		// function gate refuses.
		if (!variableAdded && (isValidPartialName(partialPath, false))) {
			if (canPopulateProposalsWithFunctions(targetMapElem, offset, partialPath, parsingInfo, proposals)) {
				populateProposalsWithFunctions(targetMapElem, offset, partialPath, proposals);
			}

			populateProposalsWithParameterizedExpressions(targetMapElem, offset, partialPath, proposals);
		}
	}

	/**
	 * Decides whether keywords may be offered. With no parse (blank script), only the target type
	 * counts, through acceptQuery. Inside an expression, keywords come only from a valid sub-query
	 * position. Outside any query block, a parsed single-path fragment with typed text allows
	 * them. Inside a query block, they are allowed when nothing is typed, the parse failed, or the
	 * cursor is in a complex clause.
	 */
	protected boolean canPopulateProposalsWithKeywords(final DSQLMapElem targetMapElem, final int offset,
			final String partialName, final DsqlParsingInfo parsingInfo) {
		if (parsingInfo != null) {
			if (parsingInfo.hasExprContext()) {
				if (isValidSubQueryContext(parsingInfo, offset)) {
					return true;
				}

				return false;
			}

			if (!parsingInfo.hasQueryBlockContext()) {
				if (parsingInfo.hasFragmentNode()) {
					if (partialName != null && isSinglePath(parsingInfo.getFragmentNode())) {
						return true;
					}

					return false;
				}

				return false;
			}

			if (partialName == null || (parsingInfo.hasParsingError() || isComplexClauseContext(parsingInfo))) {
				return true;
			}

			return false;
		}

		return acceptQuery(targetMapElem);
	}

	/**
	 * Only a full-expression fragment can be a single path; its expression node is checked by the
	 * inherited overload, and every other fragment type answers false.
	 */
	protected boolean isSinglePath(final FragmentNode fragmentNode) {
		final FragmentNode.Type fragmentType = fragmentNode.getType();

		if (fragmentType == FragmentNode.Type.FULL_EXPRESSION) {
			final FragmentExpressionNode fragmentExpressionNode = fragmentNode.getFragmentExpressionNode();

			return isSinglePath(fragmentExpressionNode);
		}

		return false;
	}

	protected String getName(final DSQLMapElem mapElem) {
		DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);

		if (parent != null && parent.getElemType() == DSQLMapElemType.CHOICE) {
			final DSQLMapChoice choice = (DSQLMapChoice) parent;
			final int altIndex = DSQLMapModelUtils.getBaseAlternativeIndex(choice, mapElem);

			return altIndex >= 0 ? ("@" + altIndex) : "@";
		} else {
			return mapElem.getName();
		}
	}

	/**
	 * Builds the path of mapElem as seen from baseElem. Group-as elements go to their own
	 * overload. When both elements are input elements, the path service computes the path
	 * directly. Otherwise, if baseElem is an ancestor, the chain from base through the ancestors
	 * to mapElem is assembled and handed to the path service. Returns null when none of these
	 * apply.
	 */
	protected String getRelativePath(final DSQLMapElem mapElem, final DSQLMapElem baseElem) {
		if (isGroupAsElem(mapElem)) {
			return getRelativePath((DSQLGroupAsElem) mapElem, baseElem);
		}

		if (isInputMapElement(baseElem) && isInputMapElement(mapElem)) {
			return getDsqlMapServices().getDsqlMapElemPaths().getRelativePath(baseElem, mapElem);
		}

		if (DSQLMapModelUtils.isAncestor(baseElem, mapElem)) {
			final List<DSQLMapElem> ancestors = DSQLMapModelUtils.getAncestorsTo(mapElem, baseElem);
			final List<DSQLMapElem> mapElems = new ArrayList<>(ancestors);

			// Both ends are added around the ancestor list, so the path service receives the whole
			// chain from base to element.
			mapElems.add(0, baseElem);
			mapElems.add(mapElem);

			return getDsqlMapServices().getDsqlMapElemPaths().getRelativePath(mapElems);
		}

		return null;
	}

	/**
	 * A group-as element stands in for its source group element. When the source is the base
	 * itself, the path is just the group name. When the base is an ancestor of the source, the
	 * chain ends with the group-as element instead of the source, so the last segment is the group
	 * name. Otherwise returns null.
	 */
	protected String getRelativePath(final DSQLGroupAsElem groupAsElem, final DSQLMapElem baseElem) {
		final DSQLMapElem sourceGroupElem = groupAsElem.getSourceGroupElem();

		if (sourceGroupElem == baseElem) {
			return groupAsElem.getName();
		}

		if (DSQLMapModelUtils.isAncestor(baseElem, sourceGroupElem)) {
			final List<DSQLMapElem> ancestors = DSQLMapModelUtils.getAncestorsTo(sourceGroupElem, baseElem);
			final List<DSQLMapElem> mapElems = new ArrayList<>(ancestors);

			mapElems.add(0, baseElem);
			mapElems.add(groupAsElem);

			return getDsqlMapServices().getDsqlMapElemPaths().getRelativePath(mapElems);
		}

		return null;
	}

	/**
	 * Adds each available variable that starts with the partial name and is not already in the
	 * list. Returns true if at least one was added, which populateProposals uses to skip keywords
	 * and functions. The parsing info is not consulted.
	 */
	protected boolean populateProposalsWithVariables(final InputDsqlMapContext inputContext,
			final DSQLMapElem targetMapElem, final int offset, final String partialName, final DsqlParsingInfo parsingInfo,
			final DsqlVariables.VariableNature variableNature, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = false;

		final List<String> availableVariables = DsqlVariableUtils.getAvailableVariables(targetMapElem, inputContext, offset,
				variableNature, getDsqlMapServices());

		for (final String availableVariable : availableVariables) {
			if (startsWith(availableVariable, partialName)) {
				if (!hasVariableProposal(proposals, availableVariable)) {
					addVariableProposal(availableVariable, offset, partialName, proposals, 0);

					added = true;
				}
			}
		}

		return added;
	}

	/**
	 * Offers clauses and keywords only for arrays, roots and primitives; any other target returns
	 * false. Three cases follow from how the target relates to input contexts. If the target is
	 * itself a direct input context, UNNEST or GROUP AS clauses and the parser-expected keywords
	 * apply. If it has a direct input context elsewhere, only WITH applies. Otherwise FROM
	 * clauses, a fixed loop and the initial keywords apply.
	 */
	protected boolean populateProposalsWithKeywords(final InputDsqlMapContext inputContext,
			final DSQLMapElem targetMapElem, final int offset, final String partialName, final DsqlParsingInfo parsingInfo,
			final ProposalInfo proposalInfo, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		final boolean isPrimitive = DSQLMapModelUtils.isPrimitive(targetMapElem, getDsqlMapServices().getDsqlMapIdResolver());
		boolean added = false;

		// Taken together, the condition admits any array, any root and any primitive.
		if ((targetMapElem.getElemType() == DSQLMapElemType.ARRAY)
				|| (DSQLMapModelUtils.isRoot(targetMapElem) && !isPrimitive) || isPrimitive) {
			if (getDsqlMapServices().getDsqlMapContext().isDirectInputContext(targetMapElem, inputContext)) {
				// The UNNEST and GROUP AS clauses need the last direct input context, while the
				// expected keywords further down apply to any direct one.
				if (getDsqlMapServices().getDsqlMapContext().isLastDirectInputContext(targetMapElem, inputContext)) {
					// An iterating context suggests UNNEST over each iterable element beneath its
					// root.
					if (inputContext.isIter()) {
						// The alias prefix is used only when the user has not typed an alias, the
						// context is not a group-by, and the context has an alias. For example,
						// alias 'c' and relative path 'orders' give 'UNNEST c.orders'.
						final String alias = (!proposalInfo.isAliased() && !inputContext.isGroupBy() && inputContext.hasAlias())
								? inputContext.getAlias() : null;

						// When the root is an array of arrays and an alias exists, a single
						// 'UNNEST alias' is offered instead of one clause per element path.
						if (!inputContext.hasContextRootElem()
								|| !DSQLMapModelUtils.isArrayOfArray(inputContext.getContextRootElem()) || alias == null) {
							final List<DSQLMapElem> iterableElements = getInputIterableElements(inputContext);

							for (final DSQLMapElem iterElem : iterableElements) {
								final String relativePath = getRelativePath(iterElem, inputContext.getContextRootElem());
								String aliasedPath = (alias != null) ? (alias + "." + relativePath) : relativePath;
								String clause = MqlConstants.UNNEST + " " + aliasedPath;

								if (canPropose(partialName, clause)) {
									addClauseProposal(clause, MqlConstants.UNNEST, offset, partialName, proposals, 0);

									added = true;
								} else if (alias != null) {
									clause = MqlConstants.UNNEST + " " + relativePath;

									if (canPropose(partialName, clause)) {
										addClauseProposal(clause, MqlConstants.UNNEST, offset, partialName, proposals, 0);

										added = true;
									}
								}
							}
						} else {
							final String clause = MqlConstants.UNNEST + " " + alias;

							if (canPropose(partialName, clause)) {
								addClauseProposal(clause, MqlConstants.UNNEST, offset, partialName, proposals, 0);

								added = true;
							}
						}
					} else if (inputContext.isGroupBy()) {
						// The cast follows the isGroupBy test. A GROUP AS clause is proposed only
						// when the group-by has none yet.
						final InputGroupByContext groupByContext = (InputGroupByContext) inputContext;

						if (!groupByContext.hasGroupAs()) {
							String groupAs = null;

							// The group name is seeded from the first key alias, or else the first
							// key path, or else nothing.
							if (groupByContext.hasGroupByKeyAlias()) {
								groupAs = groupByContext.getFirstGroupByKeyAlias();
							} else if (groupByContext.hasGroupByKeyAsPath()) {
								groupAs = groupByContext.getFirstGroupByPath();
							}

							// A seed yields 'g_' followed by the cleaned seed, and no seed yields
							// 'g'. A numeric suffix is added when a parent group-by already uses
							// the name.
							groupAs = generateUniqueGroupName("g", groupAs, inputContext);

							final String clause = MqlConstants.GROUP_AS + " " + groupAs;

							if (canPropose(partialName, clause)) {
								addClauseProposal(clause, MqlConstants.GROUP_AS, offset, partialName, proposals, 0);

								added = true;
							}
						}
					}
				}

				// Keywords the parser expects next are offered in addition to any clause above.
				if (canProposeExpectedKeywords(partialName, parsingInfo)) {
					// The call sits before '|| added', so it always runs even when something was
					// already added.
					added = proposeExpectedKeywords(targetMapElem, parsingInfo, partialName, offset, proposals, 0) || added;
				}
			} else if (getDsqlMapServices().getDsqlMapContext().hasDirectInputContext(targetMapElem)
					&&

					(!getDsqlMapServices().getDsqlMapContext().needToBeRegenerated(targetMapElem) || !isFree(targetMapElem))) {
				// The target is bound to a direct input context other than itself, and either
				// needs no regeneration or is not free, so only the WITH keyword is offered.
				if (canPropose(partialName, "with")) {
					addKeywordProposal("with", offset, partialName, proposals, 0);

					added = true;
				}
			} else {
				// A primitive target with typed text that is not upper case gets order 1; every
				// other case gets 0. This order goes to the per-element FROM clauses, the fixed
				// loop and the keywords, but not to the alias-only FROM.
				int order = 0;

				if (isPrimitive) {
					order = (partialName != null && isUpperCase(partialName)) ? 0 : 1;
				}

				final String alias = (!proposalInfo.isAliased() && !inputContext.isGroupBy() && inputContext.hasAlias())
						? inputContext.getAlias() : null;

				if (!inputContext.hasContextRootElem()
						|| !DSQLMapModelUtils.isArrayOfArray(inputContext.getContextRootElem()) || alias == null) {
					// Same iterable walk as the UNNEST case, but each element becomes a FROM
					// clause, with the same fallback to the unaliased path.
					final List<DSQLMapElem> iterableElements = getInputIterableElements(inputContext);

					for (final DSQLMapElem iterElem : iterableElements) {
						final String relativePath = getRelativePath(iterElem, inputContext.getContextRootElem());
						final String aliasedPath = (alias != null) ? (alias + "." + relativePath) : relativePath;
						String clause = MqlConstants.FROM + " " + aliasedPath;

						if (canPropose(partialName, clause)) {
							addClauseProposal(clause, MqlConstants.FROM, offset, partialName, proposals, order);

							added = true;
						} else if (alias != null) {
							clause = MqlConstants.FROM + " " + relativePath;

							if (canPropose(partialName, clause)) {
								addClauseProposal(clause, MqlConstants.FROM, offset, partialName, proposals, order);

								added = true;
							}
						}
					}
				} else {
					final String clause = MqlConstants.FROM + " " + alias;

					if (canPropose(partialName, clause)) {
						addClauseProposal(clause, MqlConstants.FROM, offset, partialName, proposals, 0);

						added = true;
					}
				}

				// A constant single-iteration loop clause, offered whatever the input, for targets
				// with no direct input context.
				final String fixedLoopClause = "FROM 1 TO 1";

				if (canPropose(partialName, fixedLoopClause)) {
					addClauseProposal(fixedLoopClause, MqlConstants.FROM, offset, partialName, proposals, order);

					added = true;
				}

				if (canProposeExpectedKeywords(partialName, parsingInfo)) {
					added = proposeExpectedKeywords(targetMapElem, parsingInfo, partialName, offset, proposals, order)
							|| added;
				} else {
					// When expected keywords cannot be used, the initial keywords are offered
					// instead, and primitive targets also get SELECT.
					final String[] keywords = isPrimitive ? INITIAL_KEYWORDS_FOR_FULL_QUERY : INITIAL_KEYWORDS_FOR_PARTIAL_QUERY;

					added = populateProposalsWithKeywords(offset, partialName, proposals, order, keywords) || added;
				}
			}
		}

		return added;
	}

	/**
	 * Builds prefix_cleanedPath, or the bare prefix when path is null. While a parent group-by
	 * already uses the name, it appends _2, _3 and so on. For example, if 'g' is taken the result
	 * is 'g_2'; '_1' is never produced because the index is incremented before use. Only parent
	 * contexts are searched, not the given one.
	 */
	protected String generateUniqueGroupName(final String prefix, final String path, final InputDsqlMapContext inputContext) {
		final String groupAs = (path != null) ? (prefix + "_" + cleanPath(path)) : prefix;
		String finalGroupAs = groupAs;
		int index = 1;

		while (isGroupAsAlreadyUsed(finalGroupAs, inputContext)) {
			++index;

			finalGroupAs = groupAs + "_" + index;
		}

		return finalGroupAs;
	}

	/**
	 * Group-as elements count as input elements, as do elements the model utilities place among
	 * the map's inputs.
	 */
	protected boolean isInputMapElement(final DSQLMapElem mapElem) {
		if (!isGroupAsElem(mapElem) && !DSQLMapModelUtils.isInputElement(getDsqlMapServices().getDsqlMap(), mapElem)) {
			return false;
		}

		return true;
	}

	/**
	 * True for a group-by context that already has a GROUP AS name; the cast only runs after the
	 * isGroupBy test.
	 */
	protected boolean isGroupByGroupAs(final InputDsqlMapContext inputContext) {
		if (inputContext.isGroupBy() && ((InputGroupByContext) inputContext).hasGroupAs()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null for contexts that are not group-by contexts.
	 */
	protected String getGroupAs(final InputDsqlMapContext inputContext) {
		return (inputContext.isGroupBy()) ? ((InputGroupByContext) inputContext).getGroupAs() : null;
	}

	protected boolean isGroupAsElem(final DSQLMapElem mapElem) {
		return (mapElem instanceof DSQLGroupAsElem);
	}

	/**
	 * Walks the parent contexts only, nearest first, and returns true at the first group-by whose
	 * GROUP AS name equals the given name exactly (case-sensitive).
	 */
	protected boolean isGroupAsAlreadyUsed(final String groupAs, final InputDsqlMapContext inputContext) {
		InputDsqlMapContext parentContext = inputContext.getParent();

		while (parentContext != null) {
			if (parentContext.isGroupBy()) {
				final InputGroupByContext groupByContext = (InputGroupByContext) parentContext;

				if (groupByContext.hasGroupAs() && groupByContext.getGroupAs().equals(groupAs)) {
					return true;
				}
			}

			parentContext = parentContext.getParent();
		}

		return false;
	}

	/**
	 * Turns parser-expected keyword tokens into text by replacing underscores with spaces, so
	 * 'GROUP_BY' becomes 'GROUP BY'. SELECT is dropped unless the target accepts a full query.
	 * Each keyword that matches the partial name is added with the given order.
	 */
	protected boolean proposeExpectedKeywords(final DSQLMapElem targetMapElem, final DsqlParsingInfo parsingInfo,
			final String partialName, final int offset, final List<DsqlCompletionProposal<DSQLMapElem>> proposals,
			final int order) {
		boolean added = false;
		final List<String> keywords = parsingInfo.getExpectedKeywords();

		for (final String keyword : keywords) {
			final String key = keyword.replace('_', ' ');

			// The comparison ignores case, so SELECT is filtered whatever case the keyword list
			// uses.
			if (MqlConstants.SELECT.toLowerCase().equals(key.toLowerCase()) && !acceptFullQuery(targetMapElem)) {
				continue;
			}

			if (canPropose(partialName, key)) {
				addKeywordProposal(key, offset, partialName, proposals, order);

				added = true;
			}
		}

		return added;
	}

	/**
	 * Lists the elements a query over this context can iterate. A root context yields only its
	 * root element. A nested group-as context first yields a group-as element wrapping its root.
	 * Then, if the root is an input element, it yields the arrays reachable beneath the root; an
	 * array root is replaced by its item first, so the root itself is not listed. A context
	 * without a root yields an empty list.
	 */
	protected List<DSQLMapElem> getInputIterableElements(final InputDsqlMapContext inputContext) {
		final List<DSQLMapElem> elements = new ArrayList<>();

		if (inputContext.isRoot()) {
			if (inputContext.hasContextRootElem()) {
				elements.add(inputContext.getContextRootElem());
			}
		} else if (inputContext.hasContextRootElem()) {
			DSQLMapElem contextRootElem = inputContext.getContextRootElem();

			if (isGroupByGroupAs(inputContext)) {
				final InputGroupByContext groupByContext = (InputGroupByContext) inputContext;
				// The wrapper pairs the root with the group name, so the path code can treat the
				// whole group as one element.
				final DSQLGroupAsElem groupAsElem = new DSQLGroupAsElem(contextRootElem, groupByContext.getGroupAs());

				elements.add(groupAsElem);
			}

			if (DSQLMapModelUtils.isInputElement(getDsqlMapServices().getDsqlMap(), contextRootElem)) {
				if (contextRootElem.getElemType() == DSQLMapElemType.ARRAY) {
					contextRootElem = ((DSQLMapArray) contextRootElem).getItem();
				}

				// Shared across the recursion so each referenced definition is expanded only once,
				// which stops ref cycles from recursing without end.
				final Set<String> visitedRefIds = new HashSet<>();

				populateWithIterableElements(contextRootElem, elements, visitedRefIds);
			}
		}

		return elements;
	}

	/**
	 * Collects arrays by descending into record fields, non-deleted choice alternatives, map
	 * entries, entry values and resolved refs. An array is added but not entered, so arrays nested
	 * inside it are not listed. Primitives and other types add nothing.
	 */
	protected void populateWithIterableElements(final DSQLMapElem mapElem, final List<DSQLMapElem> elements,
			final Set<String> visitedRefIds) {
		switch (mapElem.getElemType()) {
		case RECORD:
			final List<DSQLMapElem> fields = ((DSQLMapRecord) mapElem).getFields();

			for (final DSQLMapElem field : fields) {
				populateWithIterableElements(field, elements, visitedRefIds);
			}
			break;
		case ARRAY:
			elements.add(mapElem);
			break;
		case CHOICE:
			final List<DSQLMapElem> alternatives = ((DSQLMapChoice) mapElem).getAlternatives();

			for (final DSQLMapElem alternative : alternatives) {
				if (!alternative.isDeleted()) {
					populateWithIterableElements(alternative, elements, visitedRefIds);
				}
			}
			break;
		case MAP:
			// The entries element is fed back through the same switch.
			populateWithIterableElements(((DSQLMapMap) mapElem).getEntries(), elements, visitedRefIds);
			break;
		case MAP_ENTRY:
			DSQLMapMapEntry mapEntryElem = (DSQLMapMapEntry) mapElem;

			populateWithIterableElements(mapEntryElem.getValue(), elements, visitedRefIds);
			break;
		case REF:
			DSQLMapRef elemRef = (DSQLMapRef) mapElem;
			final String refId = elemRef.getRefId();

			// A ref id that was already expanded is skipped.
			if (!visitedRefIds.contains(refId)) {
				visitedRefIds.add(refId);

				final DSQLMapElem refedElem = getDsqlMapServices().getDsqlMapIdResolver().get(elemRef.getRefId());

				populateWithIterableElements(refedElem, elements, visitedRefIds);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Delegates to the fragment service's free check for this element.
	 */
	protected boolean isFree(final DSQLMapElem mapElem) {
		return getDsqlMapServices().getDsqlFragments().isFree(mapElem);
	}

	/**
	 * Expected keywords need a parse result inside a query block but outside an expression,
	 * together with either no typed text or a failed parse.
	 */
	protected boolean canProposeExpectedKeywords(final String partialName, final DsqlParsingInfo parsingInfo) {
		if (parsingInfo != null && !parsingInfo.hasExprContext() && parsingInfo.hasQueryBlockContext()
				&& (partialName == null || parsingInfo.hasParsingError())) {
			return true;
		}

		return false;
	}

	/**
	 * The input-path gate ignores the context and the current list, and uses the same rule as
	 * functions.
	 */
	protected boolean canPopulateProposalsWithInputPaths(final InputDsqlMapContext inputContext,
			final DSQLMapElem targetMapElem, final int offset, final String partialPath, final DsqlParsingInfo parsingInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		return canPopulateProposalsWithPathsOrFunctions(targetMapElem, offset, partialPath, parsingInfo);
	}

	/**
	 * Starts from the opposite of the keyword rule. When keywords are allowed, paths may still be
	 * allowed: with no parse, only if the target accepts expressions; with a parse error, only if
	 * something is typed in a complex clause; with a clean single-path fragment, if the target
	 * accepts expressions. When keywords are refused, paths are allowed unless nothing is typed
	 * after an error-free full or partial conditional expression.
	 */
	protected boolean canPopulateProposalsWithPathsOrFunctions(final DSQLMapElem targetMapElem, final int offset,
			final String partialPath, final DsqlParsingInfo parsingInfo) {
		boolean result = !canPopulateProposalsWithKeywords(targetMapElem, offset, partialPath, parsingInfo);

		if (!result) {
			if (parsingInfo == null) {
				return acceptExpression(targetMapElem);
			}

			if (parsingInfo.hasParsingError()) {
				if (partialPath != null && isComplexClauseContext(parsingInfo)) {
					return true;
				}

				return false;
			}

			if (parsingInfo.hasFragmentNode() && partialPath != null && isSinglePath(parsingInfo.getFragmentNode())
					&& acceptExpression(targetMapElem)) {
				return true;
			}

			return false;
		}

		if (parsingInfo != null && partialPath == null && parsingInfo.hasFragmentNode()
				&& !getDsqlMapServices().getDsqlFragments().hasFragmentErrors(targetMapElem)
				&& ((parsingInfo.getFragmentType() == FragmentNode.Type.FULL_EXPRESSION)
						|| (parsingInfo.getFragmentType() == FragmentNode.Type.PARTIAL_CONDITIONAL_EXPRESSION))) {
			return false;
		}

		return result;
	}

	/**
	 * Detects a position that expects an iterable element path; parsingInfo must not be null. With
	 * nothing typed, the cursor must be inside an expression whose parse failed, with a last HPATH
	 * token accepted by isIterToken. With typed text, the last two tokens must both be HPATH, the
	 * earlier one accepted by isIterToken. In that case the parse must have succeeded or failed
	 * inside a complex clause.
	 */
	protected boolean expectIterableElementPath(final String partialPath, final DsqlParsingInfo parsingInfo) {
		if (partialPath == null) {
			if (parsingInfo.hasExprContext() && parsingInfo.hasParsingError() && parsingInfo.hasLastTokenInfo()
					&& isHPathToken(parsingInfo.getLastTokenType()) && isIterToken(parsingInfo.getLastTokenImage())) {
				return true;
			}

			return false;
		} else {
			if (!(parsingInfo.hasParsingError() && !isComplexClauseContext(parsingInfo)) && parsingInfo.hasTokens()
					&& parsingInfo.getNbrOfTokens() >= 2
					&& (parsingInfo.getPreviousToken(0).getType() == FragmentConstants.TokenType.HPATH)
					&& (parsingInfo.getPreviousToken(1).getType() == FragmentConstants.TokenType.HPATH)
					&& isIterToken(parsingInfo.getPreviousToken(1).getImage())) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Proposes the iterable elements of the current context: group-as elements as group names, and
	 * other elements as paths prefixed by a matching alias. Only if none matched does it walk
	 * every parent context the same way, without group entries. targetMapElem and parsingInfo are
	 * not used.
	 */
	protected boolean populateProposalsWithIterableElemPaths(final InputDsqlMapContext inputContext,
			final DSQLMapElem targetMapElem, final int offset, final String partialPath, final DsqlParsingInfo parsingInfo,
			final ProposalInfo proposalInfo, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = false;
		InputDsqlMapContext context = inputContext;
		String alias = null;

		// The alias is used only when the user has not typed one, the context is not a group-by,
		// and the alias starts with the typed text.
		if (!proposalInfo.isAliased() && !context.isGroupBy() && context.hasAlias()
				&& (partialPath == null || startsWith(context.getAlias(), partialPath))) {
			alias = context.getAlias();
		}

		List<DSQLMapElem> iterableElements = getInputIterableElements(context);

		if (iterableElements != null) {
			for (final DSQLMapElem mapElem : iterableElements) {
				if (isGroupAsElem(mapElem)) {
					added = addGroupProposal((DSQLGroupAsElem) mapElem, offset, partialPath, false, proposals) || added;

					continue;
				}

				added = addElemPathProposal(mapElem, offset, partialPath, null, context.getContextRootElem(), alias, null,
						proposals, false) || added;
			}
		}

		// Parent contexts are searched only when the nearest one gave nothing, and each parent
		// works out its own alias.
		if (!added) {
			context = context.getParent();

			while (context != null) {
				if (!proposalInfo.isAliased() && !context.isGroupBy() && context.hasAlias()
						&& (partialPath == null || startsWith(context.getAlias(), partialPath))) {
					alias = context.getAlias();
				} else {
					alias = null;
				}

				iterableElements = getInputIterableElements(context);

				if (iterableElements != null) {
					for (final DSQLMapElem mapElem : iterableElements) {
						added = addElemPathProposal(mapElem, offset, partialPath, null, context.getContextRootElem(), alias,
								null, proposals, false) || added;
					}
				}

				context = context.getParent();
			}

			return added;
		}

		return added;
	}

	/**
	 * Main path completion, in this order. With nothing typed on a primitive or record in a nested
	 * context, it proposes paths whose element name equals the target's. It proposes iterable
	 * element paths when the parser expects one, then aliases, then the children of the element at
	 * the typed prefix. Parents are searched when nothing matched or the context is
	 * multi-iteration or join. Last come the absolute paths of enclosing non-root context roots.
	 */
	protected void populateProposalsWithInputPaths(final InputDsqlMapContext inputContext, final DSQLMapElem targetMapElem,
			final int offset, final String partialPath, final DsqlParsingInfo parsingInfo, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		InputDsqlMapContext context = inputContext;
		boolean added = false;

		// Name-matching proposals link the target to input elements carrying the same name,
		// searched through this context and its parents.
		if (!context.isRoot() && (DSQLMapModelUtils.isPrimitive(targetMapElem, getDsqlMapServices().getDsqlMapIdResolver())
				|| (targetMapElem.getElemType() == DSQLMapElemType.RECORD)) && partialPath == null) {
			final String targetName = getName(targetMapElem);

			added = populateProposalsWithInputPaths(context, targetMapElem, targetName, offset, proposalInfo, proposals);
		}

		if (parsingInfo != null && expectIterableElementPath(partialPath, parsingInfo)) {
			added = populateProposalsWithIterableElemPaths(inputContext, targetMapElem, offset, partialPath, parsingInfo,
					proposalInfo, proposals) || added;
		}

		String path = null;
		String partialName = partialPath;
		// Splits the typed text at the last dot: 'a.b.c' gives path 'a.b' and partial name 'c',
		// and 'a.b.' gives path 'a.b' with a null partial name. Text with no dot, or only a
		// leading one, stays whole as the partial name with a null path.
		final int lastDotIndex = (partialPath != null) ? partialPath.lastIndexOf('.') : -1;

		if (lastDotIndex > 0) {
			path = partialPath.substring(0, lastDotIndex);
			partialName = (partialPath.length() > (lastDotIndex + 1)) ? partialPath.substring(lastDotIndex + 1) : null;
		}

		boolean aliasProposed = false;

		// Aliases are proposed only while the first segment is being typed.
		if (path == null) {
			aliasProposed = addAliasProposalsIfNeeded(context, offset, partialName, null, proposals);
			added = aliasProposed || added;
		}

		DSQLMapElem mapElem = getMapElem(context, path);

		if (mapElem != null) {
			// A primitive has no children to complete, so the method ends here, skipping parent
			// contexts and enclosing roots as well.
			if (DSQLMapModelUtils.isPrimitive(mapElem, getDsqlMapServices().getDsqlMapIdResolver())) {
				return;
			}

			// An array of primitives adds nothing once an alias has been proposed, and the method
			// ends.
			if (!isGroupAsElem(mapElem) && DSQLMapModelUtils.isArrayOfPrimitive(mapElem, getDsqlMapServices().getDsqlMapIdResolver())
					&& aliasProposed) {
				return;
			}

			added = populateProposalsWithPaths(mapElem, offset, partialName, null, context, proposalInfo, proposals)
					|| added;
		}

		// Multi-iteration and join contexts can use their parents' inputs, so parents are searched
		// even after a match.
		if ((!added && partialPath != null) || context.isMultiIter() || context.isJoin()) {
			// evaluate the previous input paths
			boolean multiIterCtx = context.isMultiIter();
			boolean joinCtx = context.isJoin();

			context = context.getParent();

			if (path == null && context != null) {
				added = addAliasProposalsIfNeeded(context, offset, partialName, null, proposals) || added;
			}

			// After a match, the loop continues only while the context just left is
			// multi-iteration or join. For example, a join child lets its parent be searched, and
			// that parent's own flags decide whether to go further.
			while (context != null && (!added || multiIterCtx || joinCtx)) {
				mapElem = getMapElem(context, path);

				if (mapElem != null) {
					added = populateProposalsWithPaths(mapElem, offset, partialName, null, context, proposalInfo, proposals)
							|| added;
				}

				multiIterCtx = context.isMultiIter();
				joinCtx = context.isJoin();
				context = context.getParent();
			}
		}

		// Restarts from the original context's parent to offer each enclosing context root by
		// absolute path, stopping at the root context.
		context = inputContext;
		context = context.getParent();

		while ((context != null) && !context.isRoot()) {
			final DSQLMapElem ctxRootElem = context.getContextRootElem();
			final String absPath = getDsqlMapServices().getDsqlMapElemPaths().getAbsolutePath(ctxRootElem);

			if (absPath != null && !hasHolderProposal(proposals, ctxRootElem, absPath)
					&& (partialPath == null || startsWith(absPath, partialPath))) {
				// In case-sensitive mode only the untyped suffix is inserted, so 'ord' typed
				// against 'orders' inserts 'ers'. Otherwise the whole path is passed with the
				// typed name for the base class to replace.
				if (isCaseSensitive()) {
					final String replacementString = (partialPath == null) ? absPath : absPath.substring(partialPath.length());

					addProposal(proposals, DsqlCompletionProposal.Kind.PATH, ctxRootElem, replacementString, offset, absPath,
							absPath, null, 0);
				} else {
					addProposal(proposals, DsqlCompletionProposal.Kind.PATH, ctxRootElem, absPath, offset, partialName,
							absPath, absPath, null, 0);
				}
			}

			context = context.getParent();
		}
	}

	/**
	 * Used when nothing is typed. Proposes aliases, and paths whose element name equals
	 * targetName, in the given context's root. It then does the same in each parent while that
	 * parent has a root element, and returns whether anything was added.
	 */
	protected boolean populateProposalsWithInputPaths(final InputDsqlMapContext inputContext,
			final DSQLMapElem targetMapElem, final String targetName, final int offset, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = addAliasProposalsIfNeeded(inputContext, offset, null, targetName, proposals);
		DSQLMapElem mapElem = inputContext.getContextRootElem();

		if (mapElem != null) {
			added = populateProposalsWithPaths(mapElem, offset, null, targetName, inputContext, proposalInfo, proposals)
					|| added;
		}

		InputDsqlMapContext context = inputContext;

		context = context.getParent();

		while ((context != null) && context.hasContextRootElem()) {
			added = addAliasProposalsIfNeeded(context, offset, null, targetName, proposals) || added;

			mapElem = context.getContextRootElem();

			added = populateProposalsWithPaths(mapElem, offset, null, targetName, context, proposalInfo, proposals) || added;

			context = context.getParent();
		}

		return added;
	}

	/**
	 * True for arrays and non-primitive roots, the targets that expect a partial query.
	 */
	protected boolean expectPartialQuery(final DSQLMapElem targetMapElem) {
		if (!((targetMapElem.getElemType() == DSQLMapElemType.ARRAY)
				|| (DSQLMapModelUtils.isRoot(targetMapElem) && !DSQLMapModelUtils.isPrimitive(targetMapElem,
						getDsqlMapServices().getDsqlMapIdResolver())))) {
			return false;
		}

		return true;
	}

	/**
	 * Only primitive targets accept a full query starting with SELECT.
	 */
	protected boolean acceptFullQuery(final DSQLMapElem targetMapElem) {
		return DSQLMapModelUtils.isPrimitive(targetMapElem, getDsqlMapServices().getDsqlMapIdResolver());
	}

	/**
	 * Primitives, roots and arrays accept a query. Records and other non-root, non-primitive types
	 * are rejected.
	 */
	protected boolean acceptQuery(final DSQLMapElem targetMapElem) {
		if (!DSQLMapModelUtils.isPrimitive(targetMapElem, getDsqlMapServices().getDsqlMapIdResolver())
				&& !DSQLMapModelUtils.isRoot(targetMapElem) && (targetMapElem.getElemType() != DSQLMapElemType.ARRAY)) {
			return false;
		}

		return true;
	}

	/**
	 * Expressions fit primitives and records only.
	 */
	protected boolean acceptExpression(final DSQLMapElem targetMapElem) {
		if (!DSQLMapModelUtils.isPrimitive(targetMapElem, getDsqlMapServices().getDsqlMapIdResolver())
				&& (targetMapElem.getElemType() != DSQLMapElemType.RECORD)) {
			return false;
		}

		return true;
	}

	/**
	 * Only records expect a partial conditional expression.
	 */
	protected boolean expectPartialConditionalExpr(final DSQLMapElem targetMapElem) {
		if (targetMapElem.getElemType() == DSQLMapElemType.RECORD) {
			return true;
		}

		return false;
	}

	/**
	 * Functions share the same gate as input paths.
	 */
	protected boolean canPopulateProposalsWithFunctions(final DSQLMapElem targetMapElem, final int offset,
			final String partialName, final DsqlParsingInfo parsingInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		return canPopulateProposalsWithPathsOrFunctions(targetMapElem, offset, partialName, parsingInfo);
	}

	/**
	 * Resolves the element whose children should be proposed. With a typed prefix, the context
	 * resolves it and only a single-element result counts, so a lookup error or several matches
	 * give null. Without a prefix, the context root is used, wrapped as a group-as element in a
	 * group-as context. A context without a root gives null.
	 */
	protected DSQLMapElem getMapElem(final InputDsqlMapContext inputContext, final String path) {
		DSQLMapElem mapElem = null;

		if (inputContext.hasContextRootElem()) {
			if (path != null) {
				InputDsqlMapElements inputMapElements = null;

				try {
					inputMapElements = inputContext.getInputMapElements(path, InputDsqlMapContext.CHECK_INDEXES);
				} catch (final DsqlMapContextException e) {
					inputMapElements = null;
				}

				if (inputMapElements != null && inputMapElements.isSingleElement()) {
					mapElem = inputMapElements.getMapElem();
				} else {
					mapElem = null;
				}
			} else {
				if (isGroupByGroupAs(inputContext)) {
					final InputGroupByContext groupByContext = ((InputGroupByContext) inputContext);

					mapElem = new DSQLGroupAsElem(groupByContext.getContextRootElem(), groupByContext.getGroupAs());
				} else {
					mapElem = inputContext.getContextRootElem();
				}
			}
		}

		return mapElem;
	}

	/**
	 * Dispatches by context. A root context proposes the element itself with no alias or base. A
	 * group-as context proposes the group name plus its indexed form, then the source group's
	 * children, using the alias from the parent context. Any other context visits the element's
	 * children relative to the element itself, with its alias.
	 */
	protected boolean populateProposalsWithPaths(final DSQLMapElem mapElem, final int offset, final String partialName,
			final String targetName, final InputDsqlMapContext inputContext, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		if (inputContext.isRoot()) {
			return addElemPathProposal(mapElem, offset, partialName, targetName, null, null, null, proposals, false);
		} else if (isGroupByGroupAs(inputContext) && isGroupAsElem(mapElem)) {
			boolean added = false;
			final DSQLGroupAsElem groupAsElem = (DSQLGroupAsElem) mapElem;
			final DSQLMapElem sourceGroupElem = groupAsElem.getSourceGroupElem();

			added = addGroupProposal(groupAsElem, offset, partialName, true, proposals);

			final InputDsqlMapContext groupByParentCtx = inputContext.getParent();
			// The alias is taken from the group-by's parent because getAlias never returns an
			// alias for a group-by context.
			final String alias = getAlias(sourceGroupElem, partialName, groupByParentCtx, proposalInfo);

			// proposalInfo is passed as null here, so no GROUP AS clause variants are added for
			// group members.
			added = visitAndPopulateProposalsWithPaths(sourceGroupElem, offset, partialName, targetName, sourceGroupElem,
					alias, null, proposals, false) || added;

			return added;
		} else {
			final String alias = getAlias(mapElem, partialName, inputContext, proposalInfo);

			return visitAndPopulateProposalsWithPaths(mapElem, offset, partialName, targetName, mapElem, alias,
					proposalInfo, proposals, false);
		}
	}

	/**
	 * Returns the context alias only for the context's own root element, and only when the user
	 * has not typed an alias, the context is not a group-by, and the alias starts with the typed
	 * text; otherwise returns null.
	 */
	protected String getAlias(final DSQLMapElem mapElem, final String partialName, final InputDsqlMapContext inputContext,
			final ProposalInfo proposalInfo) {
		String alias = null;

		if (!proposalInfo.isAliased() && !inputContext.isGroupBy() && inputContext.hasAlias()
				&& (inputContext.getContextRootElem() == mapElem)
				&& (partialName == null || startsWith(inputContext.getAlias(), partialName))) {
			alias = inputContext.getAlias();
		}

		return alias;
	}

	protected boolean addAlternativeProposals(final DSQLMapChoice choice, final int offset, final String partialName,
			final String targetName, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = false;
		final List<DSQLMapElem> alternatives = choice.getAlternatives();
		int altIndex = 0;

		for (final DSQLMapElem alternative : alternatives) {
			if (alternative.isDeleted()) {
				continue;
			}

			final String name = "@" + altIndex;

			if (partialName == null || startsWith(name, partialName)) {
				final String description = alternative.getDescription();
				final String absolutePath = getDsqlMapServices().getDsqlMapElemPaths().getAbsolutePath(alternative);
				final String replacementString = (partialName == null) ? name : name.substring(partialName.length());

				addProposal(proposals, DsqlCompletionProposal.Kind.PATH, alternative, replacementString, offset, name,
						absolutePath, description, 0);

				added = true;
			}

			++altIndex;
		}

		return added;
	}

	/**
	 * A single context alias takes precedence. Only a group-by context without one offers its list
	 * of aliases.
	 */
	protected boolean addAliasProposalsIfNeeded(final InputDsqlMapContext inputContext, final int offset,
			final String partialName, final String targetName, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = false;

		if (inputContext.hasAlias()) {
			added = addAliasProposal(inputContext.getAlias(), offset, partialName, targetName, proposals);
		} else if (inputContext.isGroupBy() && ((InputGroupByContext) inputContext).hasAliases()) {
			final List<String> aliases = ((InputGroupByContext) inputContext).getAliases();

			for (final String alias : aliases) {
				added = addAliasProposal(alias, offset, partialName, targetName, proposals) || added;
			}

			return added;
		}

		return added;
	}

	/**
	 * Adds the group name once, checked against the group proposals already in the list, with the
	 * source group's absolute path as extra label. With proposeWithIndex it also adds the indexed
	 * form 'name[0]'. Returns true when the plain name was added.
	 */
	protected boolean addGroupProposal(final DSQLGroupAsElem groupAsElem, final int offset, final String partialName,
			final boolean proposeWithIndex, final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		boolean added = false;
		String name = groupAsElem.getName();

		if (name != null && (partialName == null || startsWith(name, partialName))) {
			final DSQLMapElem sourceGroupElem = groupAsElem.getSourceGroupElem();
			final String groupPath = getDsqlMapServices().getDsqlMapElemPaths().getAbsolutePath(sourceGroupElem);

			if (!hasGroupProposal(proposals, name)) {
				if (isCaseSensitive()) {
					final String replacementString = (partialName == null) ? name : name.substring(partialName.length());

					addProposal(proposals, DsqlCompletionProposal.Kind.GROUP, null, replacementString, offset, name,
							groupPath, null, 0);
				} else {
					addProposal(proposals, DsqlCompletionProposal.Kind.GROUP, null, name, offset, partialName, name,
							groupPath, null, 0);
				}

				added = true;

				if (proposeWithIndex) {
					name = groupAsElem.getName() + "[0]";

					if (!hasGroupProposal(proposals, name)) {
						if (isCaseSensitive()) {
							// For typed text 'g_' and the name 'g_a[0]', the inserted suffix is
							// 'a[0]'.
							final String replacementString = (partialName == null) ? name : name.substring(partialName.length());

							addProposal(proposals, DsqlCompletionProposal.Kind.GROUP, null, replacementString, offset, name,
									groupPath, null, 0);
						} else {
							addProposal(proposals, DsqlCompletionProposal.Kind.GROUP, null, name, offset, partialName, name,
									groupPath, null, 0);
						}
					}
				}
			}
		}

		return added;
	}

	/**
	 * Adds one path proposal. The label is the element name, or its relative path below a base
	 * ancestor, prefixed by the alias; alias 'c' and relative path 'addr.city' give 'c.addr.city'.
	 * It matches when nothing is typed or the typed text is a prefix (a segment prefix during
	 * child visits). If another element already has this label, the absolute path replaces the
	 * typed text instead. Returns true only when a proposal was added.
	 */
	protected boolean addElemPathProposal(final DSQLMapElem mapElem, final int offset, final String partialName,
			final String targetName, final DSQLMapElem baseElem, final String alias, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals, final boolean checkChildPathsOnly) {
		String name = getName(mapElem);
		final String mapElemName = name;

		if (mapElem != baseElem && baseElem != null && DSQLMapModelUtils.isAncestor(baseElem, mapElem)) {
			name = getRelativePath(mapElem, baseElem);
		}

		// only the element whose name matches the target name is proposed
		if (targetName != null && !targetName.equals(mapElemName)) {
			return false;
		}

		final String aliasedName = (alias != null && name != null) ? (alias + "." + name) : name;

		// The same element is never proposed twice under the same label.
		if (hasHolderProposal(proposals, mapElem, aliasedName)) {
			return false;
		}

		if (aliasedName != null && ((partialName == null)
				|| (!checkChildPathsOnly && startsWith(aliasedName, partialName))
				|| (checkChildPathsOnly && segmentStartsWith(aliasedName, partialName)))) {
			final String description = mapElem.getDescription();
			final String absolutePath = getDsqlMapServices().getDsqlMapElemPaths().getAbsolutePath(mapElem);

			if (hasElemPathProposal(proposals, aliasedName)) {
				final String replacementString = absolutePath;
				// The replacement starts where the typed text begins and covers its length. With
				// offset 20 and 'na' typed, characters 18 to 20 are replaced, and the cursor ends
				// after the inserted path.
				final int replacementOffset = (partialName == null) ? offset : (offset - partialName.length());
				final int replacementLength = (partialName == null) ? 0 : (partialName.length());
				final int newPos = replacementString.length();

				addProposal(proposals, DsqlCompletionProposal.Kind.PATH, mapElem, replacementString, replacementOffset,
						replacementLength, newPos, aliasedName, absolutePath, description, 0);

				// When a group key is expected, a 'path GROUP AS name' clause variant is added
				// alongside the path.
				if (proposalInfo != null && proposalInfo.isExpectingGroupKey()) {
					addElemPathWithClauseProposal(aliasedName, replacementString, replacementOffset, partialName, proposalInfo,
							proposals);
				}
			} else {
				final String replacementString = (partialName == null) ? aliasedName
						: aliasedName.substring(partialName.length());

				if (isCaseSensitive()) {
					addProposal(proposals, DsqlCompletionProposal.Kind.PATH, mapElem, replacementString, offset, aliasedName,
							absolutePath, description, 0);
				} else {
					addProposal(proposals, DsqlCompletionProposal.Kind.PATH, mapElem, aliasedName, offset, partialName,
							aliasedName, absolutePath, description, 0);
				}

				if (proposalInfo != null && proposalInfo.isExpectingGroupKey()) {
					addElemPathWithClauseProposal(aliasedName, replacementString, offset, partialName, proposalInfo, proposals);
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Adds a clause proposal that appends ' GROUP AS ' and a generated group name to the path. The
	 * name is 'g_' plus the cleaned path, with a numeric suffix if a parent group-by already uses
	 * it. The GROUP AS keyword is recorded on the proposal.
	 */
	protected void addElemPathWithClauseProposal(final String name, final String replacementString, final int offset,
			final String partialName, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals) {
		final String groupName = generateUniqueGroupName("g", name, proposalInfo.getInputContext());
		final String groupAsClause = " " + MqlConstants.GROUP_AS + " " + groupName;
		final String replacementStringExt = replacementString + groupAsClause;
		final String nameExt = name + groupAsClause;

		DsqlCompletionProposal<DSQLMapElem> clauseProposal = null;

		if (isCaseSensitive()) {
			// In case-sensitive mode the given replacement, already a suffix or an absolute path,
			// is used at the given offset. Otherwise the full clause replaces the typed text from
			// where that text starts.
			clauseProposal = addProposal(proposals, DsqlCompletionProposal.Kind.CLAUSE, null, replacementStringExt, offset,
					replacementStringExt.length(), nameExt, null, null, 0);
		} else {
			final int replacementOffset = (partialName == null) ? offset : (offset - partialName.length());
			final int replacementLength = (partialName == null) ? 0 : (partialName.length());

			clauseProposal = addProposal(proposals, DsqlCompletionProposal.Kind.CLAUSE, null, nameExt, replacementOffset,
					replacementLength, nameExt.length(), nameExt, null, null, 0);
		}

		clauseProposal.setClauseKeyword(MqlConstants.GROUP_AS);
	}

	/**
	 * Supplies the concrete DsqlMapElemCompletionProposal for every proposal the inherited
	 * addProposal helpers build.
	 */
	@Override
	protected DsqlCompletionProposal<DSQLMapElem> createDsqlCompletionProposal(final DsqlCompletionProposal.Kind kind,
			final DSQLMapElem holder, final String replacementString, final int offset, final int replacementLength,
			final int cursorPosition, final String label, final String extraLabel, final String info, final int order) {
		return new DsqlMapElemCompletionProposal(kind, holder, replacementString, offset, replacementLength,
				cursorPosition, label, extraLabel, info, order);
	}

	/**
	 * Resolves the input context at the cursor through DsqlMapServicesUtils and throws with a
	 * localized message when there is none, so the returned info is always tied to a context.
	 */
	protected ProposalInfo getProposalInfo(final DSQLMapElem targetMapElem, final int position) {
		final DsqlScript dsqlScript = getDsqlScript();
		final InputDsqlMapContext inputContext = DsqlMapServicesUtils.getInputContext(getDsqlMapServices(), dsqlScript,
				targetMapElem, position);

		if (inputContext == null) {
			throw new DsqlMapServicesException(Messages.getMessage("DsqlContentAssistProcessor.noInputContext"));
		}

		return getProposalInfo(inputContext, dsqlScript, position);
	}

	protected boolean visitAndPopulateProposalsWithPaths(final DSQLMapElem mapElem, final int offset, final String partialName,
			final String targetName, final DSQLMapElem baseElem, final String alias, final ProposalInfo proposalInfo,
			final List<DsqlCompletionProposal<DSQLMapElem>> proposals, final boolean checkChildPathsOnly) {
		boolean added = false;

		switch (mapElem.getElemType()) {
		case RECORD:
			final List<DSQLMapElem> fields = ((DSQLMapRecord) mapElem).getFields();

			for (final DSQLMapElem field : fields) {
				if (addElemPathProposal(field, offset, partialName, targetName, baseElem, alias, proposalInfo, proposals,
						checkChildPathsOnly)) {
					added = true;
				}

				// With neither typed text nor a target name, only the direct fields are proposed;
				// with either, deeper records are searched and matched by segment.
				if (DSQLMapElemType.RECORD.equals(field.getElemType()) && (partialName != null || targetName != null)) {
					added |= visitAndPopulateProposalsWithPaths(field, offset, partialName, targetName, baseElem, alias,
							proposalInfo, proposals, true);
				}
			}
			break;
		case ARRAY:
			final DSQLMapElem arrayItem = ((DSQLMapArray) mapElem).getItem();

			if (DSQLMapModelUtils.isPrimitive(arrayItem, getDsqlMapServices().getDsqlMapIdResolver())) {
				added = addElemPathProposal(mapElem, offset, partialName, targetName, baseElem, alias, proposalInfo, proposals,
						checkChildPathsOnly);
			} else {
				added = visitAndPopulateProposalsWithPaths(arrayItem, offset, partialName, targetName, baseElem, alias,
						proposalInfo, proposals, checkChildPathsOnly);
			}
			break;
		case CHOICE:
			final DSQLMapChoice choiceElem = (DSQLMapChoice) mapElem;

			added = addAlternativeProposals(choiceElem, offset, partialName, targetName, proposals);
			break;
		case MAP:
			added = addElemPathProposal(((DSQLMapMap) mapElem).getEntries(), offset, partialName, targetName, baseElem, alias,
					proposalInfo, proposals, checkChildPathsOnly);
			break;
		case MAP_ENTRY:
			final DSQLMapMapEntry mapEntryElem = (DSQLMapMapEntry) mapElem;

			added = addElemPathProposal(mapEntryElem.getKey(), offset, partialName, targetName, baseElem, alias, proposalInfo,
					proposals, checkChildPathsOnly);

			final DSQLMapElem mapValue = mapEntryElem.getValue();

			// A record value is searched by segment; any other value is proposed as a single
			// element.
			if (mapValue.getElemType() == DSQLMapElemType.RECORD) {
				added = visitAndPopulateProposalsWithPaths(mapEntryElem.getValue(), offset, partialName, targetName, baseElem,
						alias, proposalInfo, proposals, true) || added;
			} else {
				added = addElemPathProposal(mapEntryElem.getValue(), offset, partialName, targetName, baseElem, alias,
						proposalInfo, proposals, checkChildPathsOnly) || added;
			}
			break;
		case REF:
			final DSQLMapRef elemRef = (DSQLMapRef) mapElem;
			// Refs are resolved here without a visited set, unlike populateWithIterableElements.
			final DSQLMapElem refedElem = getDsqlMapServices().getDsqlMapIdResolver().get(elemRef.getRefId());

			added = visitAndPopulateProposalsWithPaths(refedElem, offset, partialName, targetName, baseElem, alias,
					proposalInfo, proposals, checkChildPathsOnly);
			break;
		default:
			added = addElemPathProposal(mapElem, offset, partialName, targetName, baseElem, alias, proposalInfo, proposals,
					checkChildPathsOnly);
			break;
		}

		return added;
	}

	/**
	 * Returns true if a proposal may be offered immediately after a token of the given type.
	 *
	 * @param tokenType
	 *            the token type
	 * @return true if a proposal may be offered after the given token type, false otherwise
	 */
	@Override
	protected boolean canProposeAfterTokenType(final int tokenType) {
		if (tokenType == 5 || tokenType == 4) {
			return false;
		}

		return true;
	}

	/**
	 * Parse result for the partial script. It wraps either the fragment node of a successful parse
	 * or the parser info of a failed one, together with the tokens. A parse error means only that
	 * no fragment node is present.
	 */
	private static class DsqlParsingInfo extends ParsingInfo {
		private FragmentNode fragmentNode;

		public DsqlParsingInfo(final List<Token> tokens, final FragmentNode fragmentNode) {
			super(tokens, fragmentNode.getParserInfo());

			this.fragmentNode = fragmentNode;
		}

		/**
		 * Leaves fragmentNode null, which hasParsingError reports as an error and getFragmentType
		 * as a null type.
		 */
		public DsqlParsingInfo(final List<Token> tokens, final FragmentParserException exception) {
			super(tokens, exception.getParserInfo());
		}

		public boolean hasFragmentNode() {
			if (fragmentNode != null) {
				return true;
			}

			return false;
		}

		public FragmentNode getFragmentNode() {
			return fragmentNode;
		}

		public FragmentNode.Type getFragmentType() {
			return (fragmentNode != null) ? fragmentNode.getType() : null;
		}

		public boolean hasParsingError() {
			if (fragmentNode == null) {
				return true;
			}

			return false;
		}

		@Override
		public String toString() {
			// Debug text showing the parser info, the error flag and the fragment type.
			final StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("DsqlParsingInfo [parserInfo=");
			stringBuilder.append(getParserInfo());
			stringBuilder.append(", parsingError=");
			stringBuilder.append(hasParsingError());
			stringBuilder.append(", fragmentType=");
			stringBuilder.append(getFragmentType());
			stringBuilder.append("]");

			return stringBuilder.toString();
		}
	}
}
