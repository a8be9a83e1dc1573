/*
 * Holds a named parameterized expression: a name, an ordered list of parameter names, a
 * description and content text, loaded from and written to a JSON object. The parameter list may
 * be null until it is loaded or first modified, and every query treats null like an empty list.
 * getJSONObject passes null instead of an empty array for the parameters, so an empty list and a
 * missing one are written the same way.
 */
package org.talend.transform.dsql.map.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.utils.JSONReadUtils;
import org.talend.transform.dsql.map.model.utils.JSONWriteUtils;
import org.talend.transform.org.json.JSONArray;
import org.talend.transform.org.json.JSONObject;

public class DSQLParamExprDefinition {

  private static final String KEY_PARAM_EXPR_NAME = "name";

  private static final String KEY_PARAM_EXPR_PARAMETERS = "parameters";

  private static final String KEY_PARAM_EXPR_DESCRIPTION = "description";

  private static final String KEY_PARAM_EXPR_CONTENT = "content";

  private String name;

  /**
   * Null until it is loaded from JSON, or addParameter or setParameters is called. It keeps order
   * and allows duplicates.
   */
  private List<String> parameters;

  private String description;

  private String content;

  public DSQLParamExprDefinition(String name) {
    this.name = name;
  }

  public DSQLParamExprDefinition(JSONObject json) {
    name = JSONReadUtils.loadString(json, KEY_PARAM_EXPR_NAME);
    parameters = loadParameters(json);
    description = JSONReadUtils.loadString(json, KEY_PARAM_EXPR_DESCRIPTION);
    content = JSONReadUtils.loadString(json, KEY_PARAM_EXPR_CONTENT);
  }

  /**
   * Returns null, not an empty list, when the key is absent. Each entry is cast to String, so a
   * non-string entry throws ClassCastException.
   */
  private List<String> loadParameters(JSONObject json) {
    if (json.has(KEY_PARAM_EXPR_PARAMETERS)) {
      JSONArray array = json.getJSONArray(KEY_PARAM_EXPR_PARAMETERS);
      List<String> parameters = new ArrayList<>();
      array.forEach(o -> parameters.add((String) o));
      return parameters;
    } else {
      return null;
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean hasContent() {
    // Content made only of whitespace counts as no content.
    if (content != null && ! content.trim().isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public boolean hasParameters() {
    if (parameters != null && ! parameters.isEmpty()) {
      return true;
    }
    return false;
  }

  public boolean hasParameter(String name) {
    if (parameters != null && parameters.contains(name)) {
      return true;
    }
    return false;
  }

  public int getNbrOfParameters() {
    return parameters != null ? parameters.size() : 0;
  }

  public void addParameter(String parameter) {
    if (parameters == null) {
      parameters = new ArrayList<>();
    }
    parameters.add(parameter);
  }

  /**
   * An existing list is cleared and reused. A null varargs array leaves a non-null empty list, so
   * hasParameters is false while getParametersAsArray returns an empty array rather than null.
   */
  public void setParameters(String... parameters) {
    if (this.parameters == null) {
      this.parameters = new ArrayList<>();
    } else {
      this.parameters.clear();
    }
    if (parameters != null) {
      for (String param : parameters) {
        this.parameters.add(param);
      }
    }
  }

  public String getParameter(int index) {
    // With two parameters, index 2 or -1 fails this check and throws IllegalArgumentException,
    // with a message built from the expression name and the index.
    if (parameters != null && index >= 0 && index < parameters.size()) {
      return parameters.get(index);
    } else {
      throw new IllegalArgumentException(Messages.getMessage("DsqlMapModel.invalidParamExprIndex", name, index));
    }
  }

  /**
   * Null when the list was never created, and an empty array when it exists but is empty.
   */
  public String[] getParametersAsArray() {
    if (parameters != null) {
      return parameters.toArray(new String[parameters.size()]);
    }
    return null;
  }

  /**
   * For example, parameters [a, b] give "a, b", and a null or empty list gives "".
   */
  public String getParametersAsString() {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < getNbrOfParameters(); i++) {
      if (i > 0) {
        buf.append(", ");
      }
      buf.append(getParameter(i));
    }
    return buf.toString();
  }

  public JSONObject getJSONObject() {
    JSONObject jo = new JSONObject();
    jo.putOpt(KEY_PARAM_EXPR_NAME, name);
    // The parameters are written as a string array only when at least one exists.
    JSONWriteUtils.putOpt(jo, KEY_PARAM_EXPR_PARAMETERS, (parameters != null && ! parameters.isEmpty())
                                                                                                        ? JSONWriteUtils.writeStrings(parameters, o -> o)
                                                                                                        : null);
    jo.putOpt(KEY_PARAM_EXPR_DESCRIPTION, description);
    jo.putOpt(KEY_PARAM_EXPR_CONTENT, content);
    return jo;
  }
}
