// Stand-in for the upgrade host's upgrade item: the host program that loads this plug-in is not part of the project.
package oracle.ias.upgrade.config;

public class ConfigUpgradeItem {

	private final String name;
	private int progressUnits;

	/** The path is the item's source file; the host does not read it back through this stand-in. */
	public ConfigUpgradeItem(String name, String path) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setProgressUnits(int progressUnits) {
		this.progressUnits = progressUnits;
	}
}
