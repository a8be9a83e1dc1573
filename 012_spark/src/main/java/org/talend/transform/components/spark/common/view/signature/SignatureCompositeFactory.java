/*
 * Chooses the composite class for each signature wizard step from the configuration's signature
 * type and creates it by reflection. Five static maps, one per step, are filled in static
 * initializers; each create method looks up config.getSignatureType() and builds the mapped class
 * with the parent, style, config and UI config. Four of the five create methods fall back to an
 * empty Composite when the type has no entry, so callers check the returned type before treating
 * it as an AbstractSignatureComposite, as SignatureAdvParamsPage does.
 */
package org.talend.transform.components.spark.common.view.signature;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.fields.FieldsOutputComposite;
import org.talend.transform.components.spark.common.view.signature.fields.FieldsSizeComposite;
import org.talend.transform.components.spark.common.view.signature.fields.FieldsTabFolder;
import org.talend.transform.components.spark.common.view.signature.fields.RecordInputComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.signature.SignatureType;

public class SignatureCompositeFactory {
    /**
     * Each map is keyed by SignatureType, filled once in the static blocks below and only read
     * afterwards by the create methods.
     */
    private static Map<SignatureType, Class<? extends AbstractSignatureComposite>> inputStructParamComposites = new HashMap<SignatureType, Class<? extends AbstractSignatureComposite>>();
    private static Map<SignatureType, Class<? extends AbstractSignatureComposite>> testInputComposites = new HashMap<SignatureType, Class<? extends AbstractSignatureComposite>>();
    private static Map<SignatureType, Class<? extends AbstractSignatureComposite>> signatureParamsComposites = new HashMap<SignatureType, Class<? extends AbstractSignatureComposite>>();
    private static Map<SignatureType, Class<? extends AbstractSignatureComposite>> advParamsComposites = new HashMap<SignatureType, Class<? extends AbstractSignatureComposite>>();
    private static Map<SignatureType, Class<? extends AbstractSignatureComposite>> testOutputComp = new HashMap<SignatureType, Class<? extends AbstractSignatureComposite>>();

    static {
        // FIELDS, FIXED_LENGTH and VARIABLE_BLOCKED share one record-input composite; the per-type
        // key allows a different class per type.
        inputStructParamComposites.put(SignatureType.FIELDS, RecordInputComposite.class);
        inputStructParamComposites.put(SignatureType.FIXED_LENGTH, RecordInputComposite.class);
        inputStructParamComposites.put(SignatureType.VARIABLE_BLOCKED, RecordInputComposite.class);
    }

    static {
        testInputComposites.put(SignatureType.FIELDS, SelectTestFileComposite.class);
        testInputComposites.put(SignatureType.FIXED_LENGTH, SelectTestFileComposite.class);
        testInputComposites.put(SignatureType.VARIABLE_BLOCKED, SelectTestFileComposite.class);
    }

    static {
        signatureParamsComposites.put(SignatureType.FIELDS, FieldsSizeComposite.class);
        signatureParamsComposites.put(SignatureType.FIXED_LENGTH, FieldsSizeComposite.class);
        signatureParamsComposites.put(SignatureType.VARIABLE_BLOCKED, FieldsSizeComposite.class);
    }

    static {
        // Only FIELDS has an advanced-parameters composite, matching SignatureAdvParamsPage
        // showing its page only for FIELDS; other types get an empty Composite.
        advParamsComposites.put(SignatureType.FIELDS, FieldsTabFolder.class);
    }

    static {
        testOutputComp.put(SignatureType.FIELDS, FieldsOutputComposite.class);
        testOutputComp.put(SignatureType.FIXED_LENGTH, FieldsOutputComposite.class);
        testOutputComp.put(SignatureType.VARIABLE_BLOCKED, FieldsOutputComposite.class);
    }

    /**
     * The mapped class needs a public constructor taking (Composite, int, IConfiguration,
     * UIConfig), since getConstructor finds only public ones. Any reflective failure, including an
     * exception thrown inside that constructor, is printed and null is returned.
     */
    private static AbstractSignatureComposite instantiateComposite(
            Class<? extends AbstractSignatureComposite> clz, Composite parent,
            int style, IConfiguration config, UIConfig uiConfig) {
        try {
            Constructor<? extends AbstractSignatureComposite> constructor = clz
                    .getConstructor(Composite.class, int.class, IConfiguration.class, UIConfig.class);
            return constructor.newInstance(parent, style, config, uiConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An unmapped type yields an empty Composite with the same parent and style, so the step shows
     * no fields but still fills its place in the layout.
     */
    public static Composite createInputParamsComposite(Composite parent, int style, IConfiguration config,
            UIConfig uiConfig) {
        Class<? extends AbstractSignatureComposite> clz = inputStructParamComposites.get(config.getSignatureType());
        if (clz == null) {
            return new Composite(parent, style);
        }
        return instantiateComposite(clz, parent, style, config, uiConfig);
    }

    /**
     * Has no empty-Composite fallback; the FIELDS, FIXED_LENGTH and VARIABLE_BLOCKED types each
     * map to SelectTestFileComposite here.
     */
    public static Composite createTestInputComposite(Composite parent, int style, IConfiguration config, UIConfig uiConfig) {
        Class<? extends AbstractSignatureComposite> clz = testInputComposites.get(config.getSignatureType());
        return instantiateComposite(clz, parent, style, config, uiConfig);
    }

    public static Composite createSigTypeParamsComposite(Composite parent, int style, IConfiguration config,
            UIConfig uiConfig) {
        // Every type registered above maps to FieldsSizeComposite; other types get an empty
        // Composite.
        Class<? extends AbstractSignatureComposite> clz = signatureParamsComposites.get(config.getSignatureType());
        if (clz == null) {
            return new Composite(parent, style);
        }
        return instantiateComposite(clz, parent, style, config, uiConfig);
    }

    public static Composite createAdvParamsComposite(Composite parent, int style, IConfiguration config,
            UIConfig uiConfig) {
        Class<? extends AbstractSignatureComposite> clz = advParamsComposites.get(config.getSignatureType());
        if (clz == null) {
            return new Composite(parent, style);
        }
        return instantiateComposite(clz, parent, style, config, uiConfig);
    }

    public static Composite createTestOutputComposite(Composite parent, int style, IConfiguration config,
            UIConfig uiConfig) {
        // FIELDS, FIXED_LENGTH and VARIABLE_BLOCKED show FieldsOutputComposite; other types get an
        // empty Composite.
        Class<? extends AbstractSignatureComposite> clz = testOutputComp.get(config.getSignatureType());
        if (clz == null) {
            return new Composite(parent, style);
        }
        return instantiateComposite(clz, parent, style, config, uiConfig);
    }

}
