// Stand-in for the upgrade host's plug-in base class: the host program that loads this plug-in is not part of the project.
// What the host would know it reads from system properties; README names them.
package oracle.ias.upgrade.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Logger;

import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

public abstract class ConfigUpgrade {

	protected List<ConfigUpgradeItem> m_upgradeItems;

	private final Logger logger;
	private String tempDirectory;

	public ConfigUpgrade(String pluginName, String displayName) {
		logger = Logger.getLogger(pluginName);
	}

	public abstract void createUpgradeItems() throws UpgradeException;

	public abstract void doUpgrade(UpgradeProgress progress) throws UpgradeException;

	public abstract String[] getPostUpgradeText() throws UpgradeException;

	public Logger getLogger() {
		return logger;
	}

	/** A fresh folder, made on the first call. */
	public String getTempDirectory() {
		if (tempDirectory == null) {
			try {
				tempDirectory = Files.createTempDirectory("upgrade").toString();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return tempDirectory;
	}

	public String getComponentType() {
		return System.getProperty("upgrade.component.type", "OHS");
	}

	public String getComponentName() {
		return System.getProperty("upgrade.component.name", "ohs1");
	}

	public String getComponentDestConfigDir() {
		return HomeManager.getDestInstancePath() + File.separator + "config" + File.separator
				+ getComponentType() + File.separator + getComponentName();
	}

	public boolean isRetainPorts() {
		return Boolean.parseBoolean(System.getProperty("upgrade.retain.ports", "true"));
	}

	public String getUaHome() {
		return System.getProperty("upgrade.ua.home");
	}

	public void logStartUpgradeItem(String name) {
		logger.info("Upgrading " + name);
	}

	public void logFinishUpgradeItem(String name) {
		logger.info("Upgraded " + name);
	}

	public void considerPort(String port, String file) {
		logger.info("Port " + port + " noted for " + file);
	}
}
