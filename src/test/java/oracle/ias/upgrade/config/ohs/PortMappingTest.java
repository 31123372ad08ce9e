/*
 * Runs upgrades with ports not retained, so the plug-in reads the instance's OPMN ports.prop,
 * written by writePortsProp, to learn which 11g ports are taken. The first two tests run full
 * upgrades in the order fixed by @Order. The third calls PortTracker directly: addPort registers a
 * port under "/component/name", lookupKeyByPort finds that key, and removePorts drops a
 * component's entries.
 */
package oracle.ias.upgrade.config.ohs;

import static oracle.ias.upgrade.config.ohs.UpgradeFixture.read;
import static oracle.ias.upgrade.config.ohs.UpgradeFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ports not retained: PortTracker maps the 10g ports onto free 11g ports. The upgrader's static
 * lists outlive a run, so the Port-only run goes first: its saved Port does not touch the second run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PortMappingTest {

	@Test
	@Order(1)
	void portWithoutListenKeepsItsPort(@TempDir Path root) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		// A 10g Port with no Listen line still comes out as Listen 7778, and the string "null"
		// must not appear where a missing value could have been printed.
		write(f.conf10.resolve("httpd.conf"), "Port 7778");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		f.writePortsProp("/ohs1/Listen=7777");

		f.upgrade(false);

		String httpd = read(f.conf11.resolve("httpd.conf"));
		assertTrue(httpd.contains("Listen 7778\n"), httpd);
		assertFalse(httpd.contains("null"), httpd);
	}

	@Test
	@Order(2)
	void listenPortsMapOntoTheInstancesAndFreePorts(@TempDir Path root) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		// Two 10g Listen ports, with a VirtualHost on the second one, so the test can see how a
		// second port is mapped and carried into the VirtualHost.
		write(f.conf10.resolve("httpd.conf"),
				"Listen 7778",
				"Listen 7780",
				"<VirtualHost *:7780>",
				"ServerName www.example.test",
				"</VirtualHost>",
				"include \"" + f.conf10 + "/ssl.conf\"");
		write(f.conf10.resolve("ssl.conf"), "Listen 443", "<VirtualHost _default_:443>", "SSLEngine on", "</VirtualHost>");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		write(f.conf11.resolve("ssl.conf"), "Listen 4443", "<VirtualHost *:4443>", "SSLEngine on", "</VirtualHost>");
		f.writePortsProp("/ohs1/Listen=7777");

		f.upgrade(false);

		String httpd = read(f.conf11.resolve("httpd.conf"));
		// The first 10g port, 7778, takes the instance's listed 7777, so the Listen line right
		// after it must be the mapped 7780.
		Matcher listen = Pattern.compile("Listen 7777\nListen (\\d+)\n").matcher(httpd);
		assertTrue(listen.find(), httpd);
		int port = Integer.parseInt(listen.group(1));
		// The test expects the free port chosen for 7780 to be above 7780.
		assertTrue(port > 7780, httpd);
		// The VirtualHost on 7780 must follow its Listen to the newly chosen port.
		assertTrue(httpd.contains("<VirtualHost *:" + port + ">"), httpd);
		// The new port is recorded in ports.prop as ListenPortUpgrade-7780, and upgradeport.prop
		// lists each old=new pair: 7778=7777 and 7780 mapped to the chosen port.
		assertTrue(read(f.instance.resolve("config/OPMN/opmn/ports.prop")).contains("/ohs1/ListenPortUpgrade-7780=" + port));
		String mapping = read(f.instance.resolve("config/OPMN/opmn/upgradeport.prop"));
		assertTrue(mapping.contains("7780=" + port) && mapping.contains("7778=7777"), mapping);
		String ssl = read(f.conf11.resolve("ssl.conf"));
		// In ssl.conf the 10g port 443 becomes the 11g 4443 in both Listen and the VirtualHost,
		// while the 10g VirtualHost address _default_ is kept.
		assertTrue(ssl.contains("Listen 4443\n") && ssl.contains("<VirtualHost _default_:4443>"), ssl);
	}

	@Test
	@Order(3)
	void trackerMadeWithoutLoggerAddsAndRemovesPorts(@TempDir Path root) throws Exception {
		// The tracker is built with only a folder, without a logger.
		PortTracker tracker = new PortTracker(root.toFile());
		tracker.addPort("ohs1", "Listen", 7777);
		assertEquals("/ohs1/Listen", tracker.lookupKeyByPort(7777));
		// Removing by component name drops the /ohs1 keys, so the same lookup now returns null.
		tracker.removePorts("ohs1");
		assertNull(tracker.lookupKeyByPort(7777));
	}
}
