package org.talend.transform.parser.model;

/**
 * Base of the model classes that carry the unique id given by their {@link ModelFactory}, and the
 * factory itself, so that a clone is made by the factory that made the original.
 */
public abstract class ModelIdentifiable implements HasUniqueID {

    private final ModelFactory modelFactory;
    private final long uniqueId;

    protected ModelIdentifiable(ModelFactory modelFactory, long uniqueId) {
        this.modelFactory = modelFactory;
        this.uniqueId = uniqueId;
    }

    @Override
    public long getUID() {
        return uniqueId;
    }

    public ModelFactory getModelFactory() {
        return modelFactory;
    }
}
