// Stand-in for the host studio's FavoritesManager (org.talend.core.repository.utils).
package org.talend.core.repository.utils;

public class FavoritesManager {
}
