/*
 * Callback that receives an edited field, with a code telling whether its operation, its value or
 * its selection changed.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.talend.transform.components.spark.thconvertfile.fields.Field;

public interface IUpdateSignatureListener {

    public static final int FIELD_OPERATION = 0;

    public static final int FIELD_VALUE = 1;

    public static final int FIELD_IS_USE = 2;

    public void validate(Field field, int type);

}
