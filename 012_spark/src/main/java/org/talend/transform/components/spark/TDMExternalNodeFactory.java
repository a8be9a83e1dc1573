/*
 * Turns a TDMExternalNodeProvider into the matching component object, chosen by the name of the
 * component on its node. It also tells whether a Studio property page belongs to one of the four
 * TDM components on the Spark or Spark Streaming palette.
 */
package org.talend.transform.components.spark;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.components.IComponent;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.transform.components.spark.thconvertfile.THConvertFileComponent;
import org.talend.transform.components.spark.thmapfile.THMapFileComponent;
import org.talend.transform.components.spark.thmapinput.THMapInputComponent;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;
import org.talend.transform.components.utils.ComponentUtils;

public class TDMExternalNodeFactory {

	public static final String SPARK = "SPARK";

	public static final String SPARKSTREAMING = "SPARKSTREAMING";

	public static final String TH_CONVERT_FILE = "tHConvertFile";

	public static final String TH_MAP_FILE = "tHMapFile";

	public static final String TH_MAP_INPUT = "tHMapInput";

	public static final String TH_MAP_RECORD = "tHMapRecord";

	/**
	 * Names are compared ignoring case, so THMAPFILE yields a THMapFileComponent; any other name
	 * throws IllegalArgumentException with the name in its message.
	 */
	public static ITDMExternalNode create(final TDMExternalNodeProvider tdmExternalNodeProvider) {

		final String componentName = tdmExternalNodeProvider.getExternalNode().getComponent().getName();

		if (TH_CONVERT_FILE.equalsIgnoreCase(componentName)) {
			return new THConvertFileComponent(tdmExternalNodeProvider);
		} else if (TH_MAP_FILE.equalsIgnoreCase(componentName)) {
			return new THMapFileComponent(tdmExternalNodeProvider);
		} else if (TH_MAP_INPUT.equalsIgnoreCase(componentName)) {
			return new THMapInputComponent(tdmExternalNodeProvider);
		} else if (TH_MAP_RECORD.equalsIgnoreCase(componentName)) {
			return new THMapRecordComponent(tdmExternalNodeProvider);
		} else {
			throw new IllegalArgumentException(NLS.bind(Messages.TDMExternalNodeFactory_invalidComponent_err, componentName));
		}
	}

	/**
	 * True only when the component is found, its palette type is SPARK or SPARKSTREAMING in any
	 * case, and its name matches one of the four names exactly, case included; a null component
	 * gives false.
	 */
	public static boolean isSparkTdmComponent(IDynamicProperty dp) {
		IComponent component = ComponentUtils.getComponent(dp);

		if (component != null) {

			String paletteType = component.getPaletteType();
			String componentName = component.getName();

			final boolean isSpark = TDMExternalNodeFactory.SPARK.equalsIgnoreCase(paletteType);
			final boolean isSparkStreaming = TDMExternalNodeFactory.SPARKSTREAMING.equalsIgnoreCase(paletteType);
			final boolean isTdm = TDMExternalNodeFactory.TH_CONVERT_FILE.equals(componentName)
					|| TDMExternalNodeFactory.TH_MAP_FILE.equals(componentName)
					|| TDMExternalNodeFactory.TH_MAP_INPUT.equals(componentName)
					|| TDMExternalNodeFactory.TH_MAP_RECORD.equals(componentName);

			if ((isSpark || isSparkStreaming) && isTdm) {
				return true;
			}
		}

		return false;
	}
}
