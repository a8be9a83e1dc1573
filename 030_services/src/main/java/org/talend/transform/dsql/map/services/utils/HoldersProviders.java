/*
 * Builds two NamedEntityHolders.HoldersProvider implementations that look up, through
 * DsqlMapServices, the DSQL map elements tied to a name. One returns the elements calling a
 * parameterized expression; the other gathers the elements affected by an unknown-function error,
 * both in fragments and via parameterized expressions whose bodies hold that error.
 */
package org.talend.transform.dsql.map.services.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class HoldersProviders {

	public static NamedEntityHolders.HoldersProvider getParamExprCallRefHoldersProvider() {

		return new NamedEntityHolders.HoldersProvider() {

			@Override
			public Collection<DSQLMapElem> getHolders(String paramExprName, DsqlMapServices dsqlMapServices) {
				return dsqlMapServices.getDsqlParameterizedExpressions().getParamExprCallRefHolders(paramExprName,
						true);
			}

		};

	}

	public static NamedEntityHolders.HoldersProvider getUnknownFunctionHoldersProvider() {

		return new NamedEntityHolders.HoldersProvider() {

			@Override
			public Collection<DSQLMapElem> getHolders(String name, DsqlMapServices dsqlMapServices) {

				// A set, so an element reached both as a fragment holder and through a
				// parameterized expression is kept once; order is not kept.
				Set<DSQLMapElem> mapElems = new HashSet<DSQLMapElem>();

				if (dsqlMapServices.getDsqlFragments().hasUnknownFunctionErrors(name)) {
					// add the fragment holders of this "unknown function"
					List<DSQLMapElem> holders = dsqlMapServices.getDsqlFragments().getUnknownFunctionErrorHolders(
							name);
					mapElems.addAll(holders);
				}

				if (dsqlMapServices.getDsqlParameterizedExpressions().hasUnknownFunctionErrors(name)) {
					// add elems referencing the concerned parameterized expressions
					List<String> holdersnames = dsqlMapServices.getDsqlParameterizedExpressions()
							.getUnknownFunctionErrorHolderNames(name);
					// Each name here is a parameterized expression containing the error; only
					// those with call references add elements.
					for (String curName : holdersnames) {
						if (dsqlMapServices.getDsqlParameterizedExpressions().hasMapElemParamExprCallRefs(curName,
								true)) {
							Set<DSQLMapElem> holders = dsqlMapServices.getDsqlParameterizedExpressions()
									.getParamExprCallRefHolders(curName, true);

							mapElems.addAll(holders);
						}
					}

					return mapElems;
				}

				// With no error found the set is empty, which NamedEntityHolders.setup ignores,
				// keeping its earlier holders.
				return mapElems;
			}
		};
	}

}
