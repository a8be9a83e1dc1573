/*
 * Adds an optional total-digits limit to primitive types, printed before the primitive fields and
 * carried over when cloning.
 */
package org.talend.transform.parser.model;

import org.talend.transform.parser.model.visitor.PrintingVisitor;

/**
 * Base class of all number types.
 *
 */
public abstract class ModelNumberType<T extends ModelNumberType<T>> extends ModelPrimitiveType<T> implements HasTotalDigits<T> {

    /**
     * Null means no limit, and print then skips the line.
     */
    private Integer totalDigits;
	
	public ModelNumberType(ModelFactory modelFactory, long uniqueId
	) {
		super(modelFactory, uniqueId
		);
	}
	
	@Override
	public void print(PrintingVisitor pv) {
		String pad = pv.getPad();
		if (totalDigits != null) {
		    pv.append(pad + "totalDigits: " + totalDigits+"\n");
		}
		super.print(pv);
	}
	
	@Override
	public void copyPropertiesTo(T clone) {
		super.copyPropertiesTo(clone);
		// Runs after the primitive copy, so a clone gets the lengths, enumeration, format and
		// attributes plus this limit.
		clone.setTotalDigits(totalDigits);
	}

	@Override
	public Integer getTotalDigits() {
	    return totalDigits;
	}

	@Override
	public T setTotalDigits(Integer totalDigits) {
	    this.totalDigits = totalDigits;
	    return self();
	}
}
