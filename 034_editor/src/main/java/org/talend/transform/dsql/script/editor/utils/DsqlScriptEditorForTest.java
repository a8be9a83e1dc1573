/*
 * Builds a DsqlMapServicesImpl for tests, with a DsqlScriptEditorContext as its context and
 * preferences whose Java-call answer comes from this object's flag. The flag is read on each
 * query, so calling setJavaCallAllowed after setup still changes later answers. setup stores the
 * services in the inherited dsqlMapServices field, and initContent and getDsqlMapServices then
 * work on that field.
 */
package org.talend.transform.dsql.script.editor.utils;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferencesImpl;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesForTest;
import org.talend.transform.dsql.script.editor.context.DsqlScriptEditorContext;

/**
 * Utility class for test.
 */
public class DsqlScriptEditorForTest extends DsqlMapServicesForTest {
	
	/**
	 * Starts false, so Java calls are reported as not allowed until the test sets the flag.
	 */
	private boolean javaCallAllowed;
	
	public void setup(DSQLMap dsqlMapModel) {
		// Shortcut for setup with initContent true, so content is loaded at once.
		setup(dsqlMapModel, true);
	}
	
	public void setup(DSQLMap dsqlMapModel, boolean initContent){
		this.dsqlMapServices = new DsqlMapServicesImpl() {

			protected DsqlMapContext createDsqlMapContext() {
				return new DsqlScriptEditorContext(this, true);
			}

			protected DsqlMapServicesPreferences createPreferences() {
				return new DsqlMapServicesPreferencesImpl() {
					@Override
					public boolean isDsqlMapJavaCallAllowed() {
						return DsqlScriptEditorForTest.this.javaCallAllowed;
					}
				};
			}
			
		};
		
		this.dsqlMapServices.setup(null, dsqlMapModel, null);
		
		// Passing false lets a test change state first, such as the Java-call flag, and then call
		// initContent itself.
		if (initContent) {
			this.dsqlMapServices.initContent();
		}
		
	}

	public void initContent() {
		this.dsqlMapServices.initContent();
	}
	
	public DsqlMapServices getDsqlMapServices() {
		return this.dsqlMapServices;
	}
	
	public void setJavaCallAllowed(boolean javaCallAllowed) {
		this.javaCallAllowed = javaCallAllowed;
	}
	
}
