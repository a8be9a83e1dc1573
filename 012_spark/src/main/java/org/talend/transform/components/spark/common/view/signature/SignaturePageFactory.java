/*
 * Builds the wizard pages for a signature configuration and picks the handler that initializes
 * their contents. A static block registers the page classes used for field-based signature types,
 * in order, and one loading handler per type. createParametersPages sends the three field-based
 * types to createFieldsParamsPage, which creates each registered class by reflection, passing it
 * the configuration. Other types get no pages, and getPageLoadingHandler gives them a handler that
 * reports OK.
 */
package org.talend.transform.components.spark.common.view.signature;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.fields.FieldsSignaturePageLoadingHandler;
import org.talend.transform.components.spark.common.view.signature.fields.FieldsSignatureParamsPage;
import org.talend.transform.signature.SignatureType;

/**
 * This Factory creates the signature wizard pages and returns their instances appropriately
 */
public class SignaturePageFactory {

    /**
     * The order of this list is the wizard page order. Each class needs a public constructor that
     * takes IConfiguration, because instantiatePage looks that constructor up by reflection.
     */
    static private List<Class<? extends AbstractSignatureWizardPage>> fieldsSignaturePages = new LinkedList<Class<? extends AbstractSignatureWizardPage>>();

    /**
     * Creation and rendering of contents is handled by pages. But
     * the initialization of contents is based on the signature type and hence we have different handlers to start a
     * page's contents based upon the signature type.
     */
    static private Map<SignatureType, IPageLoadingHandler> pageLoadingHandler = new HashMap<SignatureType, IPageLoadingHandler>();

    public static List<AbstractSignatureWizardPage> createParametersPages(IConfiguration config) {
        // FIXED_LENGTH, FIELDS and VARIABLE_BLOCKED share the same three pages; any other type
        // yields an empty list rather than null.
        switch (config.getSignatureType()) {
        case FIXED_LENGTH:
        case FIELDS:
        case VARIABLE_BLOCKED:
            return createFieldsParamsPage(config);

        default:
            return new ArrayList<AbstractSignatureWizardPage>();
        }
    }

    static {

        // The field initializers above run before this block, so both collections already exist
        // here; the three adds fix the order as params, advanced params, test.
        fieldsSignaturePages.add(FieldsSignatureParamsPage.class);
        fieldsSignaturePages.add(SignatureAdvParamsPage.class);
        fieldsSignaturePages.add(SignatureTestPage.class);

        // Each field-based type gets its own instance of the same handler class; types not put
        // here fall back to the default in getPageLoadingHandler.
        pageLoadingHandler.put(SignatureType.FIELDS, new FieldsSignaturePageLoadingHandler());
        pageLoadingHandler.put(SignatureType.FIXED_LENGTH, new FieldsSignaturePageLoadingHandler());
        pageLoadingHandler.put(SignatureType.VARIABLE_BLOCKED, new FieldsSignaturePageLoadingHandler());
    }

    private static AbstractSignatureWizardPage instantiatePage(Class<? extends AbstractSignatureWizardPage> clz, IConfiguration config) {

        try {

            // getConstructor finds only a public constructor whose single parameter type is
            // exactly IConfiguration.
            Constructor<? extends AbstractSignatureWizardPage> constructor = clz.getConstructor(IConfiguration.class);
            return constructor.newInstance(config);
        } catch (Exception e) {
            // TODO log this exception to user
            e.printStackTrace();
        }

        // Reached only after a reflective failure, so the caller gets null in place of that page.
        return null;
    }

    public static List<AbstractSignatureWizardPage> createFieldsParamsPage(IConfiguration config) {

        List<AbstractSignatureWizardPage> paramsPageInstances = new ArrayList<AbstractSignatureWizardPage>();

        for (Class<? extends AbstractSignatureWizardPage> clz : fieldsSignaturePages) {

            // A null class stops the whole build and returns null instead of a partial list,
            // whereas a null from instantiatePage is added as an ordinary entry.
            if (clz == null) {
                return null;
            }

            paramsPageInstances.add(instantiatePage(clz, config));
        }

        return paramsPageInstances;
    }

    /**
     * Returns an implementation of {@linkplain IPageLoadingHandler}
     */
    public static IPageLoadingHandler getPageLoadingHandler(IConfiguration config) {

        // HashMap.get gives null for a type with no registered handler, so that type gets the
        // default handler below.
        IPageLoadingHandler handler = pageLoadingHandler.get(config.getSignatureType());
        if (handler != null) {
            return handler;
        }

        return new IPageLoadingHandler() {

            @Override
            public IStatus getInitializationStatus(CONTENTTYPES contentType, IConfiguration pConfig) {
                // The default ignores both the content type and the configuration and always
                // returns an OK status.
                return new Status(Status.OK, "org.talend.transform.components.spark", null);
            }
        };
    }

    /**
     * Enum to associate pages to renderers
     */
    public enum CONTENTTYPES {
        PARAMS,
        ADV_PARAMS,
        TEST
    }
}
