// Stand-in for the upgrade host's message lookup: the host program that loads this plug-in is not part of the project.
// The messages lie in ResourceBundleManager.properties beside this file.
package oracle.ias.upgrade;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceBundleManager {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.ias.upgrade.ResourceBundleManager");

	public static String getPluginsString(String key) {
		return getPluginsString(key, new String[0]);
	}

	public static String getPluginsString(String key, String[] args) {
		return MessageFormat.format(BUNDLE.getString(key), (Object[]) args);
	}
}
