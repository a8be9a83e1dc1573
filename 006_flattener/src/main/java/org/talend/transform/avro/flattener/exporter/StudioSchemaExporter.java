/*
 * Turns a flattened Avro schema into Studio column XML. visitSchema walks records, arrays and
 * optional unions down to leaf fields, visitPrimitive turns each leaf into one Column, and
 * objectToXML wraps the columns in schema tags. exportSchema returns the XML text for one schema.
 * exportListSchema returns the XML of the last schema in the list and writes every other schema to
 * its own file, named from targetPath. Each export reports two units of progress and throws
 * OperationCanceledException when the monitor is canceled between steps.
 */
package org.talend.transform.avro.flattener.exporter;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.flattener.Messages;
import org.talend.transform.avro.flattener.exporter.DataTypes.TalendType;
import org.talend.transform.avro.flattener.exporter.DataTypes.TdmType;

/**
 * Export a studio schema to an XML file created in Content Modeler.
 * Talend Open Source Flattener schema XML file needs to be exported for Open Studio use, to build something like:
 * <schema>
 * 	<column id=\"string1\" name=\"string1\" type=\"id_String\" comment=\"Field 1\" nullable=\"true\" defaultValue=\"MS_Wind\"/>
 * 	<column id=\"long1\" name=\"long1\" type=\"id_Long\" comment=\"Field 2\" nullable=\"true\" defaultValue=\"123\"/>
 * 	<column id=\"int1\" name=\"int1\" type=\"id_Integer\" comment=\"Field 3\" nullable=\"true\" defaultValue=\"456\"/>
 * </schema>
 *
 */
public class StudioSchemaExporter {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(StudioSchemaExporter.class);
	
	private static final String XML_EXT = ".xml"; 
	
	/**
	 * Holds the full names of the records being visited right now; a failed add means a record
	 * reached itself through its own fields.
	 */
	private final Set<String> recordsInProgress = new HashSet<>();
	
	public String exportSchema(Schema schema, String targetPath, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor);
		// One unit is reported after the columns are collected and one after the XML text is
		// built.
		progress.beginTask("Exporting " + schema.getName(), 2);
		List<Column> columns = new ArrayList<>();
		
		// The root is visited without an enclosing field, so it must resolve to a record; only
		// record fields supply the name for a column.
		visitSchema(schema, null,  columns);
		
		if ( progress.isCanceled() ) {
			throw new OperationCanceledException();
		}
		progress.worked(1);
		
	    StudioSchema studioschema = new StudioSchema(columns);
	    String newXMLContent = objectToXML(studioschema).toString();
	    
	    if ( progress.isCanceled() ) {
			throw new OperationCanceledException();
		}
		progress.worked(1);
		
	    //Add main loop info in logs
		if (LOGGER.isDebugEnabled()) {
			// The single schema is wrapped in a list so that logMainLoopInfos treats it as the
			// main (last) schema.
			List<Schema> schemaList = new ArrayList<>();
			schemaList.add(schema);
			logMainLoopInfos(schemaList, targetPath);
		}
		
		progress.done();
		return newXMLContent;
	}
	
	public String exportSchema(Schema schema, String targetPath) {
		return exportSchema(schema, targetPath, new NullProgressMonitor());
	}
	
	public String exportListSchema(List<Schema>schemaList, String targetPath, IProgressMonitor monitor) throws IOException {
		SubMonitor progress = SubMonitor.convert(monitor);
		// The last element is the main schema; an empty list makes this get(-1) and throws
		// IndexOutOfBoundsException.
		Schema mainSchema = schemaList.get(schemaList.size() - 1);		
		progress.beginTask("Exporting " + mainSchema.getName(), 2);
		
		// The main schema's XML is only returned; targetPath serves here just to name it in debug
		// logs.
		String mainSchemaContent = exportSchema(mainSchema, targetPath, progress);
		
		if ( progress.isCanceled() ) {
			throw new OperationCanceledException();
		}
		progress.worked(1);
		
		// For example "/out/main.xml" becomes "/out/main_", so a schema named Item is written to
		// "/out/main_Item.xml".
		String path = getPrefixPath(targetPath);
		for (int i = 0; i < schemaList.size() - 1; i++) {
    		Schema schema = schemaList.get(i); 
    		List<Column> columns = new ArrayList<>();
    		visitSchema(schema, null,  columns);
    		StudioSchema studioSchema = new StudioSchema(columns);
    		// A write failure throws IOException out of the loop, leaving the files of earlier
    		// schemas already written.
    		objectToXML(studioSchema, path + schema.getName() + XML_EXT);
    	}
		
	    if ( progress.isCanceled() ) {
			throw new OperationCanceledException();
		}
		progress.worked(1);
	    
	    //Log main loop info of each schema
		if (LOGGER.isDebugEnabled()) {
			logMainLoopInfos(schemaList, targetPath);
		}
		
		progress.done();
		return mainSchemaContent;
	}

	private String getPrefixPath(String targetPath) {
		// String.replace swaps every ".xml", not just a trailing one, and a path without ".xml" is
		// returned unchanged, so names are appended straight to it.
		return targetPath.replace(XML_EXT, "_");
	}
	
	public String exportListSchema(List<Schema>schemaList, String targetPath) throws IOException {
		return exportListSchema(schemaList, targetPath, new NullProgressMonitor());
	}
	
	private void logMainLoopInfos(List<Schema> schemaList, String targetPath) {
		Schema mainSchema = schemaList.get(schemaList.size() - 1);
		String path = getPrefixPath(targetPath);
		logFileNameAndMainLoopPath(targetPath, mainSchema);
		if (schemaList.size() > 1) {
			for (int i = 0; i < schemaList.size() - 1; i++) {
				Schema schema = schemaList.get(i);
				// Logs secondary schemas under the same file names that exportListSchema writes
				// them to.
				logFileNameAndMainLoopPath(path + schema.getName() + XML_EXT, schema);
			}
		}
	}

	private void logFileNameAndMainLoopPath(String path, Schema schema) {
		// Only schemas that carry this property produce a log line.
		String branchPath = schema.getProp("talend.main.branch.path");
		if (branchPath != null) {
			LOGGER.debug(Messages.getMessage("StudioSchemaExporter.fileMainLoopPath", path, branchPath));
		}
	}	
    
    private void visitSchema(Schema schema, Field field, List<Column> columns) {
        Type type = schema.getType();
        // Arrays pass their enclosing field down to the element, so an array of strings yields one
        // string column; maps and non-optional unions are rejected as not flattened.
        switch (type) {
            case RECORD:
                visitRecord(schema, columns);
                break;
            case ARRAY:
                Schema elementType = schema.getElementType();
                visitSchema(elementType, field, columns);
                break;
            case MAP:
                throw new IllegalArgumentException(Messages.getMessage("StudioSchemaExporter.invalidFlattenedSchema"));
            case UNION:
                if (AvroSchemaUtils.isOptional(schema)) {
                    // The union is replaced by its non-null branch, visited with the same field.
                    Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
                    visitSchema(optionalSchema, field, columns);
                } else {
                    throw new IllegalArgumentException(Messages.getMessage("StudioSchemaExporter.invalidFlattenedSchema"));
                }
                break;
            default:                	
                // Every remaining type, enums and fixed included, is turned into a column by
                // visitPrimitive.
                visitPrimitive(schema, field, columns);
        }
    }

    private void visitPrimitive(Schema schema, Field field, List<Column> columns) {
        TdmType tdmType = DataTypes.toTdmType(schema);
        TalendType talendType = tdmType.toTalendType();
        
        Column fieldCol = new Column(field.name(), talendType.id());
        
        if(field.doc() != null) {
        	fieldCol.setComment(field.doc());
        }
        
        Object defaultVal = field.defaultVal();
        //Optional option doesn't need to be specified in AVRO file as it is used by Studio only.
        //To be aligned with Content Modeler model creation/edition: default value tempalte is "false" which means column is NOT optional by default.   
        if (defaultVal != JsonProperties.NULL_VALUE && field.getProp("talend.field.nullable") == null) {
        	fieldCol.setNullable(false);
        } else {
			fieldCol.setNullable(true);
		}
        
        //Set default value as optional
        if (defaultVal != null && defaultVal != JsonProperties.NULL_VALUE) {
        	// The default is stored as its toString text; absent and JSON null defaults leave no
        	// default value.
        	fieldCol.setDefaultValue(field.defaultVal().toString());
        }
         
        //Set precision    
        if(schema.getProp("logicalType")!=null && schema.getProp("logicalType").equalsIgnoreCase("decimal") && schema.getObjectProp("precision")!=null){
        	   	 Object precisionObj = schema.getObjectProp("precision");
        	   	int precision = Integer.parseInt(precisionObj.toString());
        	   	
        	   	fieldCol.setPrecision(precision);
        	   	
        } else if (schema.getObjectProp("talend.decimal.precision") != null) {
			Object precisionObj = schema.getObjectProp("talend.decimal.precision");
			int precision = Integer.parseInt(precisionObj.toString());
			fieldCol.setPrecision(precision);
		}
        	    
		// A date pattern is added only when the schema has some logical type and a
		// talend.data.format property.
		if(schema.getProp("logicalType")!=null && schema.getProp("talend.data.format")!=null) {
			String pattern = schema.getProp("talend.data.format");
			String studioPattern = DataTypes.checkPatternCompatibility(pattern);
			if (studioPattern.equals("not supported")) {
				// The "not supported" result from checkPatternCompatibility replaces any field doc
				// set earlier with a warning comment.
				fieldCol.setComment(Messages.getMessage("StudioSchemaExporter.unsupportedDatePattern", pattern));
			}
			else {
				// The compatible pattern is stored wrapped in double quotes.
				fieldCol.setPattern(addQuote(studioPattern));
			}
		}
        
        // Columns are added in depth-first field order, which becomes the order of the column
        // elements.
        columns.add(fieldCol);
    }

	private String addQuote(String val) {
		return "\"" + val + "\"";
	}

    private void visitRecord(Schema schema, List<Column> columns) {
        // A record nested inside itself cannot be flattened into a finite table.
        if (!recordsInProgress.add(schema.getFullName())) {
            throw new IllegalArgumentException(Messages.getMessage("StudioSchemaExporter.invalidFlattenedSchema"));
        }
        try {
            List<Field> fields = schema.getFields();
            for (Field field : fields) {
                Schema fieldSchema = field.schema();
                visitSchema(fieldSchema, field, columns);
            }
        } finally {
            // Removing the name in finally lets the same record appear again in sibling fields,
            // and it leaves the set empty after a failed export.
            recordsInProgress.remove(schema.getFullName());
        }
    }	
    
    private StringBuilder objectToXML(StudioSchema content) {
	   	// Lines are joined with the platform separator, so the text differs between operating
	   	// systems.
	   	String lineSep = System.getProperty("line.separator");
	    StringBuilder xmlContent = new StringBuilder();
	    xmlContent.append("<?xml version=" + addQuote("1.0") + " encoding=" + addQuote("UTF-8") + "?>");
	    xmlContent.append(lineSep);
	    xmlContent.append("<schema>");
	    xmlContent.append(lineSep);
	    List<Column> nodeListcontent = content.getNodeList();
	    nodeListcontent.forEach((node)->{
	        // Each column element is produced by Column.toString.
	        xmlContent.append(node.toString());
	        xmlContent.append(lineSep);
	    });
	    xmlContent.append("</schema>");
	    
	    return xmlContent;
	}  
	
    private void objectToXML(StudioSchema content, String ouputPath) throws IOException {
		// FileOutputStream truncates an existing file, and try-with-resources flushes and closes
		// the writer before the stream, so the UTF-8 bytes match the encoding the XML declares.
		try (	
				BufferedOutputStream fileStream = new BufferedOutputStream(new FileOutputStream( new File(ouputPath)));
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileStream, StandardCharsets.UTF_8));
			) {						
			writer.write(objectToXML(content).toString());
		}
	    
	} 	  	
}
