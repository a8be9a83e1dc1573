/*
 * Declares the tag, name, description, note, position, mandatory flag and repeat count shared by
 * specification nodes; setters return T, the implementing type, so chains keep it.
 */
package org.talend.transform.parser.edifact.specs.model;

public interface Common<T extends Common<T>> {

    String getTag();

    T setTag(String name);

    String getName();

    T setName(String name);

    String getDescription();

    T setDescription(String description);

    String getNote();

    T setNote(String note);

    String getPos();

    T setPos(String pos);

    boolean isMandatory();

    T setMandatory(boolean mandatory);

    int getRepeats();

    T setRepeats(int repeats);
}
