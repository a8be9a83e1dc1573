/*
 * Writes CSV rows that link each output element of a DSQL map to the input elements feeding it:
 * input path, output path and a cleaned expression. generate sets up the services, reads the
 * mapping, paths and fragments from them, optionally writes a header, then walks the output tree
 * depth-first from the map's output element. Records, maps, map entries and choices push their
 * name onto a path stack shared across the walk and pop it afterwards, so _currentPath names the
 * enclosing container. Arrays and primitives append their own name to that path without pushing.
 * The mapping, paths and finder fields are replaced on each generate call.
 */
package org.talend.transform.dsql.map.services.exporter;

import com.valtano.transform.struct.dsql.DSQLMapModelStructElemFinder;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapMap;
import org.talend.transform.dsql.map.model.DSQLMapMapEntry;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.model.DSQLMapString;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingElement;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Class used to generate mappings metadata between input and output, for a given DSQL Map
 */
public class DsqlMapCsvGenerator {
  /**
   * Header labels come from the message bundle, so the header text follows the message resources.
   */
  private static final String INPUT = Messages.getMessage("DsqlMapCsvGenerator.input");
  private static final String OUTPUT = Messages.getMessage("DsqlMapCsvGenerator.output");
  private static final String EXPRESSION = Messages.getMessage("DsqlMapCsvGenerator.expression");
  /**
   * Column separator; an expression containing it is quoted in generateExpressionColumn, but paths
   * are written unquoted.
   */
  private static final String SEP = ",";
  private static final String PATH_SEP = "/";
  private static final String LINE_SEP = System.getProperty("line.separator");
  
  /**
   * One services instance per generator, set up again by every generate call.
   */
  private DsqlMapServicesImpl dsqlMapServices = new DsqlMapServicesImpl();
  
  private DsqlMapping mapping;
  private DsqlMapElemPaths mapElemPaths;
  private DSQLMapModelStructElemFinder dsqlMapElemFinder;
  
  /**
   * Holds the names of the enclosing containers during the walk; pushes and pops are paired in
   * each container visit.
   */
  private Stack<String> _pathSegmentStack = new Stack<>(); 
  private String _currentPath = ""; //$NON-NLS-1$
  
  /**
   * Default constructor
   */
  public DsqlMapCsvGenerator() {
     // The empty bottom segment makes every joined path start with the separator, e.g. stack ["",
     // "Order", "Lines"] joins to "/Order/Lines".
     _pathSegmentStack.push(""); //$NON-NLS-1$
  }
  /**
   * Loads Map file and generate Left Path, Right Path and Expression columns for this mapping metadata into specified
   * writer. Header is included.
   * 
   * @param dsqlMapFile
   * @param monitor
   * @param os
   * @param project
   */
  public void generate(IFile dsqlMapFile, ProgressMonitor monitor, Writer os, IProject project) {
    DSQLMap dsqlMap = DsqlMapServicesUtils.loadMap(dsqlMapFile);
    // Loading from a file always produces a header.
    generate(dsqlMap, monitor, os, project, true);
  }

  /**
   * Generate Left Path, Right Path and Expression columns for this mapping metadata into specified writer.
   * 
   * @param dsqlMap
   * @param monitor
   * @param os
   * @param project
   * @param headerMustBeGenerated if <code>false</code>, generated csv will not include header
   */
  public void generate(DSQLMap dsqlMap, ProgressMonitor monitor, Writer os, IProject project, boolean headerMustBeGenerated) {
    // One unit of work in total, handed to the child monitor used by the whole walk.
    monitor.beginTask(Messages.getMessage("DsqlMapCsvGenerator.generateCSV"), 1);
    try {
      // The services must be set up and their content initialised before the mapping and element
      // paths are read from them.
      dsqlMapServices.setup(project, dsqlMap, null);
      dsqlMapServices.initContent();
      mapping = dsqlMapServices.getDsqlMapping();
      mapElemPaths = dsqlMapServices.getDsqlMapElemPaths();
      // The finder turns input elements into the TDM paths written in the input column.
      dsqlMapElemFinder = new DSQLMapModelStructElemFinder(dsqlMap);
      
      if (headerMustBeGenerated) {
        generateHeader(os);
      }
      
      // The walk's boolean result is ignored; cancellation only stops further descent.
      visitDSQLMapElem(dsqlMap, dsqlMap.getOutputMapElem(), monitor.newChild(1), os);
      
    } finally {
      // Runs even when a write failure aborts the walk, so the monitor is always closed.
      monitor.done();
    }
  }
  
  private String getDsqlFragment(DSQLMapElem mapElem) {
    return dsqlMapServices.getDsqlFragments().getVirtualOrModelFragment(mapElem);
  }

  /**
   * Returns false and writes nothing for a canceled monitor, a deleted element or a REF;
   * cancellation is checked per element, so a canceled walk skips every remaining subtree.
   */
  private boolean visitDSQLMapElem(DSQLMap dsqlMap, DSQLMapElem mapElem, ProgressMonitor monitor, Writer os) {
    if (monitor.isCanceled()) {
      return false;
    }
    if (mapElem.isDeleted()) {
      return false;
    }
    switch (mapElem.getElemType()) {
    case RECORD:
      return visitRecord(dsqlMap, (DSQLMapRecord) mapElem, monitor, os);
    case ARRAY:
      return visitArray(dsqlMap, (DSQLMapArray) mapElem, monitor, os);
    case CHOICE:
      return visitChoice(dsqlMap, (DSQLMapChoice) mapElem, monitor, os);
    case MAP:
      return visitMap(dsqlMap, (DSQLMapMap) mapElem, monitor, os);
    case MAP_ENTRY:
        return visitMapEntry(dsqlMap, (DSQLMapMapEntry) mapElem, monitor, os);
    // REF elements get no row and are not followed.
    case REF:
      return false;
    default:
      // Every other element type is treated as a leaf value.
      return visitPrimitive(dsqlMap, mapElem, monitor, os);
    }
  }

  private boolean visitRecord(DSQLMap dsqlMap, DSQLMapRecord record, ProgressMonitor monitor, Writer os) {
    // Pushed before writing so the record's own row ends with its name, e.g. a root record "Order"
    // gives output path "/Order".
    pushPathSegment(record);
    // A mapped element gets one row per distinct input path; an unmapped one gets a single row
    // with an empty input column. Either row is dropped if the expression is null or empty.
    if (mapping.isMapped(record)) {
        Set<String> inputPaths = generateInputPath(record);
        for (String paths : inputPaths) {
            generateLine(os, paths, _currentPath, generateExpressionColumn(getDsqlFragment(record)));
        }
    } else {
        generateLine(os, "", _currentPath, generateExpressionColumn(getDsqlFragment(record)));
    }
    for (DSQLMapElem field : record.getFieldsWithUnrolledSplits()) {
      visitDSQLMapElem(dsqlMap, field, monitor, os);
    }
    // Restores the parent path before the caller moves on to the next sibling.
    popPathSegment();
    return true;
  }
  
  /**
   * The array is never pushed, so its row uses parent path plus its name and its items are walked
   * with the parent's path; a record item then adds its own name instead.
   */
  private boolean visitArray(DSQLMap dsqlMap, DSQLMapArray array, ProgressMonitor monitor, Writer os) {
    DSQLMapElem arrayItem = array.getItem();
    if (mapping.isMapped(array)) {
        Set<String> inputPaths = generateInputPath(array);
        for (String inputPath : inputPaths) {
            generateLine(os, inputPath, _currentPath + PATH_SEP + array.getName(), generateExpressionColumn(getDsqlFragment(array)));
        }
    } else {
        generateLine(os, "", _currentPath + PATH_SEP + array.getName(), generateExpressionColumn(getDsqlFragment(array)));
    }
    // Primitive items get no rows of their own; the array row already covers them.
    if (DSQLMapModelUtils.isPrimitive(arrayItem, dsqlMap)) {
        //Array item is primitive so we do not need to generate items since we already have Array => Array
    } else {
        visitArrayItems(dsqlMap, array, monitor, os);
    }    
    return true;
  }
  
  private boolean visitArrayItems(DSQLMap dsqlMap, DSQLMapArray array, ProgressMonitor monitor, Writer os) {
    //Get element which allows us to navigate in the array (either array start, or a split)
    if (isArrayItemWithUnion(array)) {
        List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();
        for (DSQLMapElem item : itemsWithUnrolledSplits) {
            visitDSQLMapElem(dsqlMap, item, monitor, os);
        }
     } else {
        DSQLMapElem arrayItem = geArrayItem(array);
        visitDSQLMapElem(dsqlMap, arrayItem, monitor, os);
    }
    
    return true;
  }

  /**
   * Returns true as soon as an item is unrolled or a second item is seen. Trace: [a] gives counter
   * 1 and false; [a, b] returns true at b whatever its flags; an empty list gives false.
   */
  private boolean isArrayItemWithUnion(DSQLMapArray array) {
      List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();
      int counter = 0;
      for (DSQLMapElem item : itemsWithUnrolledSplits) {
         if (item.isUnrolled()) {
             return true;
         }
         if (++counter > 1) {
             return true;
         }
      }
      return false;
  }
  
  /**
   * Returns the first item of the unrolled list, falling back to the array's declared item when
   * that list is empty.
   */
  private DSQLMapElem geArrayItem(DSQLMapArray array) {
     List<DSQLMapElem> itemsWithUnrolledSplits = array.getItemsWithUnrolledSplits();
     for (DSQLMapElem item : itemsWithUnrolledSplits) {
         return item;
     }
     return array.getItem();
 }
 
  private boolean visitMap(DSQLMap dsqlMap, DSQLMapMap map, ProgressMonitor monitor, Writer os) {
      pushPathSegment(map);
      if (mapping.isMapped(map)) {
          Set<String> inputPaths = generateInputPath(map);
          for (String inputPath : inputPaths) {
              generateLine(os, inputPath, _currentPath, generateExpressionColumn(getDsqlFragment(map)));
          }
      } else {
          generateLine(os, "", _currentPath, generateExpressionColumn(getDsqlFragment(map)));
      }
      // Entries are walked with the map on the stack, so their paths sit under the map's name.
      List<DSQLMapElem> entriesWithUnrolledSplits = map.getEntriesWithUnrolledSplits();
      for (DSQLMapElem entries : entriesWithUnrolledSplits) {
          visitDSQLMapElem(dsqlMap, entries, monitor, os);
      }
      popPathSegment();
      return true;
    }
  
  private boolean visitMapEntry(DSQLMap dsqlMap, DSQLMapMapEntry mapEntry, ProgressMonitor monitor, Writer os) {
      pushPathSegment(mapEntry);
      if (mapping.isMapped(mapEntry)) {
          Set<String> inputPaths = generateInputPath(mapEntry);
          for (String inputPath : inputPaths) {
              generateLine(os, inputPath, _currentPath, generateExpressionColumn(getDsqlFragment(mapEntry)));
          }
      } else {
          generateLine(os, "", _currentPath, generateExpressionColumn(getDsqlFragment(mapEntry)));
      }
      DSQLMapString key = mapEntry.getKey();
      DSQLMapElem value = mapEntry.getValue();
      // Key before value, both under the entry's path, so the key's row precedes the value's rows.
      visitDSQLMapElem(dsqlMap, key, monitor, os);
      visitDSQLMapElem(dsqlMap, value, monitor, os);
      popPathSegment();
      return true;
    }
  
  private boolean visitChoice(DSQLMap dsqlMap, DSQLMapChoice choice, ProgressMonitor monitor, Writer os) {
    pushPathSegment(choice);
    if (mapping.isMapped(choice)) {
        Set<String> inputPaths = generateInputPath(choice);
        for (String inputPath : inputPaths) {
            generateLine(os, inputPath, _currentPath, generateExpressionColumn(getDsqlFragment(choice)));
        }
    } else {
        generateLine(os, "", _currentPath, generateExpressionColumn(getDsqlFragment(choice)));
    }
    // Each alternative is walked under the choice's path.
    for (DSQLMapElem alternative : choice.getAlternativesWithUnrolledSplits()) {
        visitDSQLMapElem(dsqlMap, alternative, monitor, os);
    }
    popPathSegment();
    return true;
  }
  
  private boolean visitPrimitive(DSQLMap dsqlMap, DSQLMapElem mapElem, ProgressMonitor monitor, Writer os) {
    if (mapping.isMapped(mapElem)) {
        Set<String> inputPaths = generateInputPath(mapElem);
        for (String inputPath : inputPaths) {
            // Leaves are not pushed; their output path is the container path plus the element
            // name, e.g. "/Order" and "id" give "/Order/id".
            generateLine(os, inputPath, _currentPath + PATH_SEP + mapElem.getName(), generateExpressionColumn(getDsqlFragment(mapElem)));
        }
    } else {
        generateLine(os, "", _currentPath + PATH_SEP + mapElem.getName(), generateExpressionColumn(getDsqlFragment(mapElem)));
    }
    return true;
  }
  
  /**
   * Removes comments and white spaces
   * @param dsqlFragement
   * @return
   */
  private String generateExpressionColumn(String dsqlFragement) {
      if (dsqlFragement != null) {
          // Removes line comments up to the end of each line and block comments across lines,
          // before whitespace is collapsed.
          String cleanExpression = dsqlFragement.replaceAll("(?m)//.*?$|(?s)/\\*.*?\\*/", ""); //$NON-NLS-1$ //$NON-NLS-2$
          // Any run of whitespace becomes one space and the ends are trimmed, so multi-line
          // fragments fit on one CSV row.
          cleanExpression = cleanExpression.replaceAll("[\\s|\\t|\\r\\n]+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
          // CSV quoting: inner quotes are doubled and the whole value wrapped, e.g. a,"b" becomes
          // "a,""b""".
          if ((cleanExpression.indexOf("\"") != -1) || (cleanExpression.indexOf(SEP) != -1)) {//$NON-NLS-1$
              cleanExpression = cleanExpression.replaceAll("\"","\"\""); //$NON-NLS-1$ //$NON-NLS-2$
              cleanExpression = "\"" + cleanExpression + "\""; //$NON-NLS-1$ //$NON-NLS-2$
          }
          return cleanExpression;
      }
      // A null fragment stays null and generateLine then writes no row.
      return dsqlFragement;
  }
  
  private void generateLine(Writer os, String pathLeft, String path, String expression) {
    try {
        // Null or empty expressions yield no row, including a fragment that was only comments and
        // whitespace.
        if ((expression == null) || (expression.isEmpty())) {
            return;
        }
        os.append(pathLeft).append(SEP).append(path).append(SEP).append(expression);
        os.append(LINE_SEP);
    } catch (IOException e) {
      // Write failures become unchecked and end the whole walk.
      throw new RuntimeException(e);
    }
  }
  
  private void generateHeader(Writer os) {
    try {
      os.append(INPUT).append(SEP).append(OUTPUT).append(SEP).append(EXPRESSION);
      os.append(LINE_SEP);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  private void pushPathSegment(DSQLMapElem genNode) {
    _pathSegmentStack.push(genNode.getName());
    // The path is rebuilt from the whole stack after each change, so it always matches the stack
    // contents.
    _currentPath = String.join(PATH_SEP, _pathSegmentStack);
  }
  
  private void popPathSegment() {
    _pathSegmentStack.pop();
    _currentPath = String.join(PATH_SEP, _pathSegmentStack);
  }
  
  private Set<String> generateInputPath(DSQLMapElem mapElem) {
      // A LinkedHashSet drops duplicate input paths while keeping mapping order, so two mapping
      // elements resolving to the same path give one row.
      Set<String> inputsPath = new LinkedHashSet<String>();
      List<DsqlMappingElement> mappingElements = mapping.getMappingElements(mapElem);
      for (DsqlMappingElement element : mappingElements) {
            String path = mapElemPaths.getAbsolutePath(element.getLeftMappedElement());
	    inputsPath.add(generateStandardPathFromDsqlPath(path, element.getLeftMappedElement()));
	}
      return inputsPath;
  }
  
  private String generateStandardPathFromDsqlPath(String path, DSQLMapElem element) {
      // The given path is replaced by the TDM path of the element
      path = dsqlMapElemFinder.getTdmPath(element, true);
      // An element without a TDM path yields an empty input column; several such elements merge
      // into one row through the set.
      if (path == null) {
          path = ""; //$NON-NLS-1$
      }
      return path;
  }
  
}
