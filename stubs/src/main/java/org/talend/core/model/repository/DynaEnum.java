// Stand-in for the host studio's DynaEnum (org.talend.core.model.repository).
package org.talend.core.model.repository;

public class DynaEnum {
}
