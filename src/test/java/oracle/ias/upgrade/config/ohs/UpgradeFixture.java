package oracle.ias.upgrade.config.ohs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.exception.UpgradeException;

/**
 * A 10g home and an 11g instance in a folder, and the plug-in run on them as the upgrade host runs it.
 */
class UpgradeFixture implements UpgradeProgress {

	final Path home10;
	final Path conf10;
	final Path instance;
	final Path conf11;
	final List<String> progressCalls = new ArrayList<String>();

	UpgradeFixture(Path root) {
		home10 = root.resolve("10g");
		conf10 = home10.resolve("Apache/Apache/conf");
		instance = root.resolve("11g");
		conf11 = instance.resolve("config/OHS/ohs1");
	}

	static Path write(Path file, String... lines) throws IOException {
		Files.createDirectories(file.getParent());
		// Each line is written followed by a line separator, replacing any old content; the path
		// is returned so callers can keep it.
		return Files.write(file, List.of(lines));
	}

	static String read(Path file) throws IOException {
		// ISO-8859-1 maps every byte to one char, so reading never fails on any bytes in a file.
		return new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
	}

	/** Writes config/OPMN/opmn/ports.prop, which the port mapping reads when ports are not retained. */
	void writePortsProp(String... lines) throws IOException {
		write(instance.resolve("config/OPMN/opmn/ports.prop"), lines);
	}

	OhsConfigUpgrade upgrade(boolean retainPorts) throws UpgradeException {
		// HomeManager and ConfigUpgrade.isRetainPorts read these values during the run, so they
		// are set before the plug-in is built.
		System.setProperty("upgrade.source.home", home10.toString());
		System.setProperty("upgrade.dest.instance", instance.toString());
		System.setProperty("upgrade.retain.ports", Boolean.toString(retainPorts));
		OhsConfigUpgrade plugin = new OhsConfigUpgrade("OHS", "test");
		// Items are created before doUpgrade, in the same order PluginStarter uses.
		plugin.createUpgradeItems();
		plugin.doUpgrade(this);
		return plugin;
	}

	/**
	 * Calls are kept in order as plain strings, so tests can check them with contains.
	 */
	public void incCurrentCount() {
		progressCalls.add("incCurrentCount");
	}

	public void processingConfigDoc(String configDoc) {
		progressCalls.add("processingConfigDoc " + configDoc);
	}
}
