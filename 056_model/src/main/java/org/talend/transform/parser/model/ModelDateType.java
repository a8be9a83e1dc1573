package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;
import org.talend.transform.parser.model.visitor.Visitor;

/**
 * Represents the date/time/dateTime primitive type.
 */
public class ModelDateType extends ModelPrimitiveType<ModelDateType> {

    public static final String DATE_FORMAT = "CCYY-MM-DD";

    public static final String TIME_FORMAT = "hh:mm:ss.sss";

    public static final String DATE_TIME_FORMAT = "CCYY-MM-DDThh:mm:ss.sss";

    public static final String G_YEAR_FORMAT = "CCYY";

    public static final String G_YEAR_MONTH_FORMAT = "CCYYMM";

    public static final String G_MONTH_FORMAT = "MM";

    public static final String G_MONTH_DAY_FORMAT = "MMDD";

    public static final String G_DAY_FORMAT = "DD";

    public static final String DURATION_FORMAT = "PnYnMnDTnHnMnS";

    private static final String DEFAULT_FORMAT = DATE_FORMAT;

    /**
     * Default constructor. This will set the DataModel date type to a defaut format: {@link #DEFAULT_FORMAT}.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelDateType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelDateType}#
     */
    protected ModelDateType(ModelFactory modelFactory, long uniqueId) {
        this(modelFactory, uniqueId, DEFAULT_FORMAT);
    }

    /**
     * Date type constructor with an explicit format.
     * 
     * @param modelFactory the model factory instance that has created this {link ModelDateType}
     * @param uniqueId the globally unique ID that has been created for this {link ModelDateType}#
     * @param format The date expected format.
     */
    protected ModelDateType(ModelFactory modelFactory, long uniqueId, String format) {
        super(modelFactory, uniqueId);
        // The format goes through the inherited setter, so the default constructor ends up with
        // CCYY-MM-DD.
        setFormat(format);
    }

    @Override
    public boolean isAssignableFrom(ModelPrimitiveType<?> other) {
        // Accepts another date type when its stripped format is a prefix of this one. For example,
        // dateTime "CCYYMMDDhhmmss.sss" starts with date "CCYYMMDD", so a date is accepted where a
        // dateTime is expected, but not the other way round. Time "hhmmss.sss" is not a prefix of
        // dateTime.
        if (other instanceof ModelDateType //
                && normalizedFormat(this).startsWith(normalizedFormat(other))) {
            return true;
        }
        return false;
    }

    /**
     * Only '-', ':' and 'T' are removed. The '.' before the fractional seconds and the letters
     * stay.
     */
    private String normalizedFormat(ModelPrimitiveType<?> dmType) {
        return dmType.getFormat().replaceAll("[-:T]", "");
    }

    @Override
    public String toString() {
        return new PrintingVisitor().visit(this).toString();
    }

    @Override
    public void print(PrintingVisitor pv) {
        String pad = pv.getPad();

        pv.append(pad + "primitiveType: date\n"); //$NON-NLS-1$
        super.print(pv);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ModelDateType clone() {
        // The factory creates the new instance, and the inherited properties are then copied onto
        // it.
        ModelDateType clone = getModelFactory().aDateType();
        copyPropertiesTo(clone);
        return clone;
    }

    @Override
    public void copyPropertiesTo(ModelDateType clone) {
        super.copyPropertiesTo(clone);
    }

    @Override
    ModelDateType self() {
        return this;
    }

    @Override
    public String getTypeName() {
        return "date";
    }
}
