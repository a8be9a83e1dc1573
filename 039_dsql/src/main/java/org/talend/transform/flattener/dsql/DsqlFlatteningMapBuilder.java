/*
 * Turns a flattened schema model into DSQL on an existing DSQL map, editing its output tree in
 * place and returning that same map. build sizes a progress task from the model, then
 * genOutputMapElemExpr writes a FROM fragment on the output root and takes one of two paths. A
 * single FlattenedSchemaModel drives the first child of the output root. A
 * MultiFlattenedSchemaModel drives each output child whose name matches a flattened output, and
 * each such child also gets a representation. Either way buildOutputRowMapElem walks records down
 * to arrays, and each array goes to a DsqlFlatteningMapElemRowBuilder with the shared
 * OutputRowContext.
 */
package org.talend.transform.flattener.dsql;

import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.flattener.schema.FlattenedModel;
import org.talend.transform.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel;
import org.talend.transform.flattener.schema.multi.MultiFlattenedSchemaModel.FlattenedOutput;
import org.talend.transform.schema.SchemaExternalConstants;

public class DsqlFlatteningMapBuilder 
{
	/**
	 * Joins TDM element names into the slash-separated paths that findDescendant builds and
	 * compares.
	 */
	public final static String TDM_ELEMPATH_SEPARATOR = "/";
	
	private FlattenedModel flatModel;
	
	private DSQLMap dsqlMap;
	
	private RepConfigProvider repConfigProvider;
	
	/**
	 * genRepresentation upper-cases this name and looks it up as a
	 * SchemaExternalConstants.Representation constant, so it must name one; "CSV" becomes CSV.
	 */
	private String outputRepName = "CSV";
	
	public DsqlFlatteningMapBuilder(FlattenedModel flatModel, DSQLMap dsqlMap, RepConfigProvider repConfigProvider)
	{
		this.flatModel = flatModel;
		this.dsqlMap = dsqlMap;
		this.repConfigProvider = repConfigProvider;
	}
	
	public void setOutputRepName(String outputRepName)
	{
		this.outputRepName = outputRepName;
	}
	
	public void setRepConfigProvider(RepConfigProvider repConfigProvider)
	{
		this.repConfigProvider = repConfigProvider;
	}
	
	/**
	 * The monitor's total comes from getTotalWork before any map element is touched, so an unknown
	 * or null model fails here first; done runs even when generation throws.
	 */
	public DSQLMap build(ProgressMonitor monitor)
	{
		monitor.beginTask(Messages.getMessage("DsqlFlatteningMapBuilder.startTask"), getTotalWork());
		try
		{
			genOutputMapElemExpr(monitor);			
		}
		finally
		{
			monitor.done();
		}
		return dsqlMap;
	}
	
	/**
	 * The unit count matches how the monitor is passed on: a single model hands it straight to the
	 * row builders, so one unit per schema entry; a multi model gives each output newChild(1), so
	 * one unit per output.
	 */
	protected int getTotalWork()
	{
		if(flatModel==null)
		{
			throw new IllegalArgumentException(Messages.getMessage("DsqlFlatteningMapBuilder.uninitializedFlattenedModel"));
		}
		if(flatModel instanceof FlattenedSchemaModel)
		{
			return ((FlattenedSchemaModel) flatModel).getSize();
		}
		else
		if(flatModel instanceof MultiFlattenedSchemaModel)
		{
			return ((MultiFlattenedSchemaModel) flatModel).getNumberOfOutputs();
		}
		else
		{
			throw new IllegalArgumentException(Messages.getMessage("DsqlFlatteningMapBuilder.unknownFlattenedModel", flatModel.getClass()));
		}
	}
	
	private void genOutputMapElemExpr(ProgressMonitor monitor)
	{
		if(flatModel==null)
		{
			throw new IllegalArgumentException(Messages.getMessage("DsqlFlatteningMapBuilder.uninitializedFlattenedModel"));
		}
		DSQLMapElem inputRootMapElem = dsqlMap.getInputMapElem();
		DSQLMapElem outputRootMapElem = dsqlMap.getOutputMapElem();		
		// This runs before the dispatch, so both model kinds get the root fragment; an input root
		// named Orders yields "FROM Orders".
		genRootLoopExpr(inputRootMapElem, outputRootMapElem);
		if(flatModel instanceof FlattenedSchemaModel)
		{
			genOutputMapElemExpr((FlattenedSchemaModel)flatModel, inputRootMapElem, outputRootMapElem, monitor);
		}
		else
		if(flatModel instanceof MultiFlattenedSchemaModel)
		{
			genOutputMapElemExpr((MultiFlattenedSchemaModel)flatModel, inputRootMapElem, outputRootMapElem, monitor);		
		}
		else
		{
			throw new IllegalArgumentException(Messages.getMessage("DsqlFlatteningMapBuilder.unknownFlattenedModel", flatModel.getClass()));
		}
	}
	
	protected void genOutputMapElemExpr(FlattenedSchemaModel fsm, DSQLMapElem inputMapElem, DSQLMapElem outputMapElem, ProgressMonitor monitor)
	{
		OutputRowContext outputRowCtx = new OutputRowContext(fsm);
		// For a single model only the first child of the output root is used as the row element.
		DSQLMapElem outputRowElement = DSQLMapModelUtils.getChild(outputMapElem, 0);
		buildOutputRowMapElem(outputRowCtx, inputMapElem, outputRowElement, monitor);
	}

	
	protected void genOutputMapElemExpr(MultiFlattenedSchemaModel multiFsm, DSQLMapElem parentInputMapElem, DSQLMapElem parentOutputMapElem, ProgressMonitor monitor)
	{
		((DSQLMapElemBase) parentOutputMapElem).setRepresentation(null);
		List<DSQLMapElem> outputMapElems = DSQLMapModelUtils.getChildren(parentOutputMapElem);
		for(int i=0; i<multiFsm.getNumberOfOutputs(); i++)
		{
			FlattenedOutput flattenedOutput = multiFsm.getFlattenedOutput(i);
			// match the output element by its original name when it has been renamed
			DSQLMapElem childMapElem = outputMapElems.stream()
					.filter(mapElem -> flattenedOutput.getName().equals(mapElem.getOriginalName()!=null?mapElem.getOriginalName():mapElem.getName()))
					.findFirst().orElse(null);
			// An output with no matching element is skipped, and its unit of the parent task is
			// never claimed.
			if(childMapElem!=null)
			{	
				genMultiRowExpr(multiFsm, flattenedOutput, parentInputMapElem, childMapElem, monitor.newChild(1));
			}
		}		
	}

	private void genMultiRowExpr(MultiFlattenedSchemaModel multiFsm, FlattenedOutput flattenedOutput, DSQLMapElem parentInputMapElem, DSQLMapElem dsqlMapElem, ProgressMonitor monitor)
	{
		String outputName = flattenedOutput.getName();
		FlattenedSchemaModel fsm = flattenedOutput.getFsm();
		// The subtask is sized by this output's own schema, so the row builders report against it
		// and not against the parent's per-output units.
		monitor.beginTask(Messages.getMessage("DsqlFlatteningMapBuilder.buildStart", outputName), fsm.getSize());
		try
		{
			OutputRowContext outputRowCtx = new OutputRowContext(multiFsm, flattenedOutput, fsm);
			((DSQLMapElemBase) dsqlMapElem).setRepresentation(genRepresentation());
			buildOutputRowMapElem(outputRowCtx, parentInputMapElem, dsqlMapElem, monitor);
		}
		finally
		{
			monitor.done();
		}
	}	
	
	private DSQLMapElemRepresentation genRepresentation()
	{
		if(repConfigProvider!=null)
		{
			String repConfig = repConfigProvider.getRepConfig(outputRepName);
			// valueOf throws IllegalArgumentException when the upper-cased name is not a constant;
			// without a provider the element gets a null representation.
			return new DSQLMapElemRepresentation(SchemaExternalConstants.Representation.valueOf(outputRepName.toUpperCase()), repConfig);
		}
		else
		{
			return null;
		}
	}
	
	private void genRootLoopExpr(DSQLMapElem inputRootElem, DSQLMapElem outputRootElem)
	{
		StringBuilder buf = new StringBuilder();
		buf.append("FROM ");
		buf.append(inputRootElem.getName());
		((DSQLMapElemBase)outputRootElem).setDsqlFragment(buf.toString());
	}	

	protected void buildOutputRowMapElem(OutputRowContext outputRowCtx, DSQLMapElem parentInputMapElem, DSQLMapElem outputRowElem, ProgressMonitor monitor)
	{
		// Records pass the same context and input parent down to their children, arrays are handed
		// to the row builder, and any other element type adds nothing.
		switch(outputRowElem.getElemType())
		{
		case RECORD:
			DSQLMapModelUtils.getChildren(outputRowElem).forEach(childMapElem->{
				buildOutputRowMapElem(outputRowCtx, parentInputMapElem, childMapElem, monitor);
			});			
			break;
		case ARRAY:
			DsqlFlatteningMapElemRowBuilder rowBuilder = new DsqlFlatteningMapElemRowBuilder(parentInputMapElem, outputRowElem, dsqlMap.getFactory(), outputRowCtx);
			rowBuilder.build(monitor);
			break;
			default:
				break;
		}
		
	}
}
