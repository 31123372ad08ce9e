// Stand-in for the upgrade host's home manager: the host program that loads this plug-in is not part of the project.
// It reads the homes and hosts from system properties.
package oracle.ias.upgrade;

public class HomeManager {

	/** The old (10g) home. */
	public static String getSourceHomePath() {
		return System.getProperty("upgrade.source.home");
	}

	public static String getSourceHost() {
		return System.getProperty("upgrade.source.host", "localhost");
	}

	public static String getDestHost() {
		return System.getProperty("upgrade.dest.host", "localhost");
	}

	/** The new (11g) instance. */
	public static String getDestInstancePath() {
		return System.getProperty("upgrade.dest.instance");
	}
}
