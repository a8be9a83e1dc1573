/*
 * Turns a JSON sample file into a DSQL map element tree. The file is read as text and parsed into
 * a datum whose schema is inferred. That schema is converted into map elements with the factory
 * given at construction, and the root is named after the input.
 */
package org.talend.transform.dsql.script.editor.map;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.talend.maplang.mql.datum.MqlDatum;
import org.talend.maplang.mql.datum.json.JsonDatumReader;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.json.JsonMqlInterpreterContextFactory;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.maplang.mql.schema.impl.MqlSchemaBuilderMode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.services.schema.MqlSchemaToDsqlMapElemGenerator;

public class DsqlInputMapElemGenerator {

  private DSQLMapElemFactory factory;
  
  public DsqlInputMapElemGenerator(DSQLMapElemFactory factory) {
    this.factory = factory;
  }
  
  /**
   * Returns null only when reading the file fails. Parse failures from readJsonDatum are not
   * caught here. The cast assumes the generator returns a DSQLMapElemBase.
   */
  public DSQLMapElem generate(String inputName, File jsonFile) {
    String content = getContent(jsonFile);
    if (content == null) {
      return null;
    }
    MqlSchema mqlSchema = getMqlSchema(inputName, content);
    DSQLMapElem mapElem = getMapElem(mqlSchema);
    ((DSQLMapElemBase) mapElem).setName(inputName);
    return mapElem;
  }
  
  protected String getContent(File file) {
    try {
      // Files.readString decodes the file as UTF-8. Any IOException, including a missing file or
      // bytes that are not valid UTF-8, yields null.
      return Files.readString(file.toPath());
    } catch (IOException e) {
      return null;
    }
  }
  
  protected MqlSchema getMqlSchema(String inputName, String json) {
    // Build mql schema
    JsonMqlInterpreterContext jsonInterpreterContext = JsonMqlInterpreterContextFactory.create();
    // Use full json schema detection
    JsonDatumReader jsonDatumReader = new JsonDatumReader(jsonInterpreterContext);
    jsonDatumReader.setMqlSchemaBuilderMode(MqlSchemaBuilderMode.FULL);
    MqlDatum jsonDatum = jsonDatumReader.readJsonDatum(inputName, json);
    return jsonDatum.getMqlSchema();
  }

  protected DSQLMapElem getMapElem(MqlSchema mqlSchema) {
    // Build map schema
    MqlSchemaToDsqlMapElemGenerator generator = new MqlSchemaToDsqlMapElemGenerator(factory);
    return generator.getDsqlMapElem(mqlSchema);
  }
  
}
