/*
 * Shared base for builders that fill in DSQL fragments for one output map element from a parent
 * input element, a factory and the output row context. Subclasses do the generation in build and
 * report their matching input element, and setFragment writes the resulting text onto the output
 * element. The static helpers cover the lookups that generation needs. They find the deepest root
 * or array ancestor that loops over an element and express a path relative to it. They also walk
 * TDM slash paths down the input tree, stepping through nested array dimensions and expanding
 * references with the factory.
 */
package org.talend.transform.flattener.dsql;

import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;

public abstract class DsqlFlatteningMapElemBuilder 
{
	protected DSQLMapElem parentInputMapElem;

	protected DSQLMapElem outputMapElem;
	
	protected OutputRowContext outputRowCtx;
	
	protected DSQLMapElemFactory dsqlMapElemFactory;
	
	public DsqlFlatteningMapElemBuilder(DSQLMapElem parentInputMapElem, DSQLMapElem outputMapElem, DSQLMapElemFactory dsqlMapElemFactory, OutputRowContext outputRowCtx)
	{
		this.parentInputMapElem = parentInputMapElem;
		this.outputMapElem = outputMapElem;
		this.outputRowCtx = outputRowCtx;
		this.dsqlMapElemFactory = dsqlMapElemFactory;
	}
	
	public void setFragment(String dsqlFragment)
	{
		((DSQLMapElemBase) outputMapElem).setDsqlFragment(dsqlFragment);
	}
	
	public abstract void build(ProgressMonitor monitor);
	
	public abstract DSQLMapElem getCorrespondingInputMapElem();
	
	/**
	 * Takes the ancestors of the looping parent plus the parent itself, keeps roots and arrays,
	 * and orders them longest identifying path first. The first one whose path starts the
	 * element's path is the deepest enclosing iterator. For candidates "r" and "r.a.b" and an
	 * element "r.a.b.c", it returns "r.a.b". The result is null when none matches.
	 */
	protected static DSQLMapElem getNearestIterator(DSQLMapElem loopingParentElem, DSQLMapElem mapElem)
	{
		String childElemPath = DSQLMapModelUtils.getIdentifyingPath(mapElem);
		List<DSQLMapElem> ancestors = DSQLMapModelUtils.getAncestors(loopingParentElem);
		ancestors.add(loopingParentElem);
		// deepest root or array ancestor whose path prefixes the element path
		return ancestors.stream()
		.filter(m->DSQLMapModelUtils.isRoot(m)||DSQLMapModelUtils.isArray(m))
		.sorted((m1, m2)->DSQLMapModelUtils.getIdentifyingPath(m2).length()-DSQLMapModelUtils.getIdentifyingPath(m1).length())
		.filter(m->childElemPath.startsWith(DSQLMapModelUtils.getIdentifyingPath(m)))
		.findFirst().orElse(null);
	}
	

	
	/**
	 * Strips the nearest iterator's path and its dot from the element path, so "r.a.b.c" under
	 * iterator "r.a.b" becomes "c". If the dotted prefix is absent, the full path is returned, and
	 * the looping parent itself yields just its name.
	 */
	protected static String getRelativeIteratorPath(DSQLMapElem loopingParentElem, DSQLMapElem mapElem)
	{
		if(loopingParentElem.equals(mapElem))
		{
			return mapElem.getName();
		}
		String elemPath = DSQLMapModelUtils.getIdentifyingPath(mapElem);
		DSQLMapElem nearestLoopingParent = getNearestIterator(loopingParentElem, mapElem);
		String nearestParentPath = DSQLMapModelUtils.getIdentifyingPath(nearestLoopingParent);
		return elemPath.startsWith(nearestParentPath+".")?elemPath.substring(nearestParentPath.length()+1):elemPath;
	}
	
	
	/**
	 * parentTdmPath must be the TDM path of parentMapElem, and each child path is that path plus
	 * "/" and the child's qualified TDM name. An array is searched through the item of its
	 * innermost dimension, and a reference is expanded first, so the search can cross both.
	 */
	protected static DSQLMapElem findDescendant(DSQLMapElem parentMapElem, String descendantTdmPath, String parentTdmPath, DSQLMapElemFactory dsqlMapElemFactory)
	{
		DSQLMapElem fromMapElem = parentMapElem;
		String parentMapElemTdmPath = parentTdmPath;
		switch (parentMapElem.getElemType()) {
			
			case ARRAY:
				DSQLMapArray parentMapElemArray = (DSQLMapArray) parentMapElem;
				DSQLMapArray lastDimension = getLastDimension(parentMapElemArray);
				// When the innermost dimension is nested below this array, its relative path is
				// appended so that children are tested against the dimension they really sit
				// under.
				parentMapElemTdmPath = parentMapElemArray.equals(lastDimension) ? parentMapElemTdmPath : parentMapElemTdmPath + DsqlFlatteningMapBuilder.TDM_ELEMPATH_SEPARATOR + getTdmPathRelativeToParent(parentMapElemArray, lastDimension);			
				if (descendantTdmPath.equals(parentMapElemTdmPath)) {
					return lastDimension;
				}
				fromMapElem = lastDimension.getItem();
				// an array item that is a reference falls through to be expanded
				if (!DSQLMapElemType.REF.equals(fromMapElem.getElemType())) {
					break;
				}
			case REF:
				fromMapElem = expandRef(fromMapElem, dsqlMapElemFactory);
				break;			
		}
		for(DSQLMapElem child: DSQLMapModelUtils.getChildren(fromMapElem))
		{
			String tdmElemName = DSQLMapModelUtils.getQualifiedTdmName(child);
			String elemPath = parentMapElemTdmPath + DsqlFlatteningMapBuilder.TDM_ELEMPATH_SEPARATOR + tdmElemName;
			// An exact path match returns the child. The descent needs the path plus "/" as a
			// prefix, so a child at "/O/Line" is not entered while looking for "/O/Lines/Qty".
			if(descendantTdmPath.equals(elemPath))
			{
				return child;
			}
			else
			if(descendantTdmPath.startsWith(elemPath+DsqlFlatteningMapBuilder.TDM_ELEMPATH_SEPARATOR))
			{
				DSQLMapElem mapElem = findDescendant(child, descendantTdmPath, elemPath, dsqlMapElemFactory);
				if(mapElem!=null)
				{
					return mapElem;
				}
			}
		}
		// The result is null when no child path equals or prefixes the target; a recursion that
		// finds nothing lets the loop try later siblings.
		return null;
	}
	
	/**
	 * Uses the TDM path from the nested array up to the parent array, or just the nested array's
	 * TDM name when it is the parent itself or the parent's direct item. The first "parentName/"
	 * is then removed from that result.
	 */
	private static String getTdmPathRelativeToParent(DSQLMapArray parentMapElemArray, DSQLMapArray dsqlMapArray)
	{
		String childPathWithParent = !parentMapElemArray.equals(dsqlMapArray)&&(!(parentMapElemArray.getItem().equals(dsqlMapArray)))?DSQLMapModelUtils.getTdmPathToParent(dsqlMapArray, parentMapElemArray):DSQLMapModelUtils.getTdmName(dsqlMapArray);
		return childPathWithParent.replaceFirst(parentMapElemArray.getName() + DsqlFlatteningMapBuilder.TDM_ELEMPATH_SEPARATOR, "");
	}
	
	


	/**
	 * Follows item links while the item is itself an array, so for an array of arrays of records
	 * the inner array is returned.
	 */
	private static DSQLMapArray getLastDimension(DSQLMapArray dsqlMapArray) 
	{
		DSQLMapArray mapElem = dsqlMapArray;
		do {
			DSQLMapElem mapElemItem = mapElem.getItem();
			if (!DSQLMapModelUtils.isArray(mapElemItem)) {
				return mapElem;
			}
			mapElem = (DSQLMapArray) mapElemItem;
		} while (mapElem != null);
		return mapElem;
	}	
	
	/**
	 * For an array, the item of its innermost dimension is examined instead. A record with exactly
	 * two children, one named "Attributes", counts as a wrapper, and the child that shares the
	 * record's name is returned in its place.
	 */
	protected static DSQLMapElem getMapElemIfWrapperWithAttributes(DSQLMapElem dsqlMapElem)
	{
		DSQLMapElem mapElem = dsqlMapElem;
		if(DSQLMapModelUtils.isArray(dsqlMapElem))
		{
			DSQLMapArray lastDimension = getLastDimension((DSQLMapArray) dsqlMapElem);
			mapElem = lastDimension.getItem();
		}
		// a record holding only "Attributes" and a same-named value child wraps that child
		if(DSQLMapModelUtils.isRecordElem(mapElem))
		{
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildren((mapElem));
			boolean hasAttributes = children.stream().anyMatch(m->m.getName().equals("Attributes"));
			if(children.size() == 2 && hasAttributes)
			{
				return DSQLMapModelUtils.getChild(mapElem, mapElem.getName());
			}		
		}
		return mapElem;
	}
	
	
	/**
	 * Without a factory the element comes back unexpanded. A DSQLMapRefOrExpanded stands for its
	 * expanded ref once expanded, and for its raw ref otherwise. Any DSQLMapRef reached this way
	 * is wrapped and expanded by the factory, and its expanded element is returned.
	 */
	private static DSQLMapElem expandRef(DSQLMapElem dsqlMapElem, DSQLMapElemFactory dsqlMapElemFactory)
	{
		if(dsqlMapElemFactory==null)
		{
			return dsqlMapElem;
		}
		Object o = dsqlMapElem;
		if(dsqlMapElem instanceof DSQLMapRefOrExpanded)
		{
			DSQLMapRefOrExpanded mapRefOrExpanded = (DSQLMapRefOrExpanded) dsqlMapElem;
			o = mapRefOrExpanded.isExpanded() ? mapRefOrExpanded.getExpandedMapElemRef() : mapRefOrExpanded.getMapElemRef();
		}
		if(o instanceof DSQLMapRef)
		{
			DSQLMapRef dsqlMapRef = (DSQLMapRef) o;
			DSQLMapModelUtils.isRecursiveReference(dsqlMapRef);
			DSQLMapRefOrExpanded refOrExpanded = new DSQLMapRefOrExpanded((DSQLMapRef) o);
			dsqlMapElemFactory.expand(refOrExpanded);
			o = refOrExpanded.getExpandedMapElemRef();
		}
		return (DSQLMapElem) o;		
	}
	
}
