/*
 * Keeps one FragmentModel per DSQLMapElem and answers fragment, error and unknown-function queries
 * across all of them, falling back to the element's own DSQL fragment when no model is registered.
 * Every method that touches the map is synchronized on the instance, and getDsqlScript is only
 * called from such methods, so one caller at a time uses the shared script.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;

public class FragmentModels {
	private Map <DSQLMapElem,FragmentModel> fragmentModels = new HashMap<>();
	/**
	 * Scratch document reused by each unknown-function check; each model replaces its content.
	 */
	private DsqlScript								dsqlScript;
	

	 synchronized void clear() {
		fragmentModels.clear();
	}
	
	 synchronized void register (DSQLMapElem mapElem, FragmentModel fragmentModel) {
		fragmentModels.put (mapElem, fragmentModel);
	}
	
	 synchronized FragmentModel get (DSQLMapElem mapElem) {
		return fragmentModels.get (mapElem);
	}
	
	 synchronized boolean isEmpty() {
		return fragmentModels.isEmpty();
	}

	 synchronized boolean hasExternalJavaCalls() {
		return fragmentModels.values()
				 					.stream()
				 					.anyMatch (fm -> fm.hasExternalJavaCalls());
	}

	 /**
	  * Yields one FragmentErrors per model that has errors, chosen in the order nested, root,
	  * model; the list order follows HashMap iteration and is unspecified.
	  */
	 synchronized List<FragmentErrors> getAllFragmentErrors(){
		 return fragmentModels.entrySet()
				 	.stream()
				 	.filter (e -> e.getValue().hasFragmentErrors())
				 	.map (e -> e.getValue().getFragmentErrors())
				 	.collect (Collectors.toList());
	 }
		
	 
	 /**
	  * Blank text does not count: a model whose chosen fragment is only spaces is skipped.
	  */
	 synchronized boolean hasFragments() {
		 return fragmentModels.entrySet()
				 	.stream()
				 	.anyMatch (e -> e.getValue().getFragment() != null && !e.getValue().getFragment().trim().isEmpty());
	 }

	 
 	 /**
 	  * MODEL asks the element itself and ignores any registered model; other types need a
 	  * registered model, otherwise the answer is false.
 	  */
 	 synchronized boolean hasFragment (DSQLMapElem mapElem, FragmentType type) {
		 switch (type) {
		 case MODEL:
			 return mapElem.hasDsqlFragment();
			 
		 
		 default:
			 FragmentModel fragmentModel = fragmentModels.get (mapElem);
			 return fragmentModel != null ? fragmentModel.hasFragment (type) : false;
		 }
	 }
	 
	 /**
	  * A registered model answers even when its text is null; the element's own fragment is used
	  * only when no model exists and the type is MODEL.
	  */
	 synchronized String getFragment (DSQLMapElem mapElem, FragmentType type) {
		 FragmentModel fragmentModel = fragmentModels.get (mapElem);
		 if (fragmentModel != null) {
			 return fragmentModel.getFragment (type);
		 }

		 switch (type) {
		 case MODEL: 
			 return mapElem.getDsqlFragment();
		 default:
			 /* no fragment model */
		 }
		 
		 return null;
	 }
	 
	 synchronized boolean hasFragment (DSQLMapElem mapElem) {
		 FragmentModel fragmentModel = fragmentModels.get (mapElem);
		 if ((fragmentModel != null && fragmentModel.hasFragment()) ||
			  mapElem.hasDsqlFragment()) {
			 return true;
		 } else {
			 return false;
		 }			
	 }
	 
	 synchronized String getFragment (DSQLMapElem mapElem) {
		 FragmentModel fragmentModel = fragmentModels.get (mapElem);
		 return fragmentModel != null ? fragmentModel.getFragment() : mapElem.getDsqlFragment();
	 }


	 synchronized int getFragmentModelsSize() {
		 return fragmentModels.size();
	 }
	 
	 synchronized boolean hasUnknownFunctionErrors(String unknownFunction) {
		 return fragmentModels.values()
		 					  .stream()
		 					  .anyMatch (fm -> fm.hasUnknownFunctionError(unknownFunction, getDsqlScript()));
	 }
	 
	 private DsqlScript getDsqlScript() {
		 if (dsqlScript == null) {
			dsqlScript  = new DsqlScript();
		 }
		 return dsqlScript;
	 }
	 
	 synchronized List <DSQLMapElem> getUnknownFunctionErrorHolders (String unknownFunction) {
		 return fragmentModels.entrySet()
				 				.stream()
				 				.filter (e -> e.getValue().hasUnknownFunctionError(unknownFunction, getDsqlScript()))
				 				.map (e -> e.getKey())
				 				.collect (Collectors.toList());
	 }
}
