/*
 * Sink for job script output. A node calls open with a section name, sets typed key/value entries,
 * then calls close to end the section. Sections can nest, as component sections do.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public interface JSBuilder {

    void open(String name);

    void setString(String key, String value);

    void setInteger(String key, int value);

    void setIntegers(String key, int... values);

    void setBoolean(String key, boolean value);

    void close();

}
