/*
 * Runs the upgrade through OhsConfigUpgradeDriver.main, given -verbose and a properties file
 * naming the old home, the 10g httpd.conf, the 11g reference and default httpd.conf, and a temp
 * folder. It then checks the converted files written into that folder with a -11g suffix:
 * prefork.c renamed to mpm_prefork_module, dropped directives, both Listen lines kept, ServerName
 * given a port, and the included ssl.conf converted too.
 */
package oracle.ias.upgrade.config.ohs;

import static oracle.ias.upgrade.config.ohs.UpgradeFixture.read;
import static oracle.ias.upgrade.config.ohs.UpgradeFixture.write;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OhsConfigUpgradeDriverTest {

	@Test
	void driverUpgradesIntoTheTempDir(@TempDir Path root) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		Path httpd10 = write(f.conf10.resolve("httpd.conf"),
				"ServerType standalone",
				"ClearModuleList",
				"<IfModule prefork.c>",
				"StartServers 5",
				"</IfModule>",
				"Port 7777",
				"Listen 7777",
				"Listen 7778",
				"ServerName www.example.test",
				"include \"" + f.conf10 + "/ssl.conf\"");
		write(f.conf10.resolve("ssl.conf"), "Listen 443");
		Path httpd11 = write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		write(f.conf11.resolve("ssl.conf"), "Listen 4443");
		// The driver writes httpd.conf-11g and ssl.conf-11g here, so the folder is made before the
		// run.
		Path temp = Files.createDirectories(root.resolve("temp"));
		Path properties = write(root.resolve("ohs_upgrade.properties"),
				"oracle.home.10=" + f.home10,
				"httpd.conf.10=" + httpd10,
				"httpd.conf.reference=" + httpd11,
				"httpd.conf.default=" + httpd11,
				"temp.dir=" + temp);

		OhsConfigUpgradeDriver.main(new String[] {"-verbose", properties.toString()});

		String httpd = read(temp.resolve("httpd.conf-11g"));
		assertTrue(httpd.contains("<IfModule mpm_prefork_module>\nStartServers 5\n</IfModule>\n"), httpd);
		assertFalse(httpd.contains("ServerType") || httpd.contains("ClearModuleList"), httpd);
		assertTrue(httpd.contains("Listen 7777\nListen 7778\n"), httpd);
		// ServerName had no port; the test expects :7777, the value of the 10g Port directive.
		assertTrue(httpd.contains("ServerName www.example.test:7777\n"), httpd);
		assertTrue(read(temp.resolve("ssl.conf-11g")).contains("Listen 443\n"));
	}
}
