// Stand-in for the upgrade host's part in starting the plug-in: the host program that loads this plug-in is not part of the
// project. It makes the plug-in, lets it create its items and upgrade them, and prints each progress call.
package oracle.ias.upgrade;

import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.config.ohs.OhsConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;

public class PluginStarter {

	public static void main(String[] args) {
		ConfigUpgrade plugin = new OhsConfigUpgrade("OHS", "HTTP server configuration");
		UpgradeProgress progress = new UpgradeProgress() {
			public void incCurrentCount() {
				System.out.println("progress: incCurrentCount");
			}

			public void processingConfigDoc(String configDoc) {
				System.out.println("progress: processingConfigDoc " + configDoc);
			}
		};
		try {
			plugin.createUpgradeItems();
			plugin.doUpgrade(progress);
			String[] text = plugin.getPostUpgradeText();
			if (text != null) {
				for (String line : text) {
					System.out.println(line);
				}
			}
		} catch (UpgradeException e) {
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				System.out.println("Upgrade failed: " + cause);
			}
			System.exit(1);
		}
	}
}
