/*
 * Supplies upgraders through one shared instance; whatever the file name, getConfUpgrader returns
 * a new HttpdConfUpgrader bound to the upgrade item and the target tree.
 */
package oracle.ias.upgrade.config.ohs;

import oracle.ohs.parser.ConfigTree;

public class ConfUpgraderFactory {

	private static ConfUpgraderFactory instance =
            new ConfUpgraderFactory();

	
	private ConfUpgraderFactory() {
	}

	public static ConfUpgraderFactory getInstance() {
		return instance;
	}
	
	public ConfUpgraderType getConfUpgrader(HttpdConfUpgradeItem upgradeItem, String configFileName, ConfigTree newConfigTree) {
		
		// every config file is handled by the httpd.conf upgrader
		return new HttpdConfUpgrader(upgradeItem, newConfigTree);
	}
	
}
