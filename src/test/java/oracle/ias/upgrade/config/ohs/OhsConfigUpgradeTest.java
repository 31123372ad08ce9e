/*
 * Two end-to-end runs of OhsConfigUpgrade through UpgradeFixture. The first checks that the 11g
 * httpd.conf and ssl.conf are replaced by converted 10g content and that the former 11g files are
 * saved as .orig under backup/upgrade-11. It also checks that processingConfigDoc is reported for
 * each 10g source file and that the plug-in's temp folder holds the pre-upgrade 11g httpd.conf.
 * The second checks that a parse failure surfaces as an UpgradeException carrying the plug-in's
 * own message.
 */
package oracle.ias.upgrade.config.ohs;

import static oracle.ias.upgrade.config.ohs.UpgradeFixture.read;
import static oracle.ias.upgrade.config.ohs.UpgradeFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;

class OhsConfigUpgradeTest {

	@Test
	void upgradesHttpdConfAndItsSslConfIntoTheInstanceWithBackups(@TempDir Path root) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		Path httpd10 = write(f.conf10.resolve("httpd.conf"),
				"LoadModule rewrite_module libexec/mod_rewrite.so",
				"DocumentRoot \"" + f.home10 + "/Apache/Apache/htdocs\"",
				"include \"" + f.conf10 + "/ssl.conf\"");
		Path ssl10 = write(f.conf10.resolve("ssl.conf"), "Listen 443");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		write(f.conf11.resolve("ssl.conf"), "Listen 4443");

		OhsConfigUpgrade plugin = f.upgrade(true);

		String httpd = read(f.conf11.resolve("httpd.conf"));
		assertTrue(httpd.contains("LoadModule rewrite_module \"${ORACLE_HOME}/ohs/modules/mod_rewrite.so\"\n"), httpd);
		assertTrue(httpd.contains("DocumentRoot \"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/htdocs\"\n"), httpd);
		// The include of the 10g ssl.conf is repointed to the same file name in the instance's
		// config folder.
		assertTrue(httpd.contains("include \"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/ssl.conf\"\n"), httpd);
		assertEquals("Listen 7777\n", read(f.conf11.resolve("backup/upgrade-11/httpd.conf.orig")));
		String ssl = read(f.conf11.resolve("ssl.conf"));
		// The converted ssl.conf carries an "# Upgraded from" line naming its 10g source file.
		assertTrue(ssl.contains("# Upgraded from " + ssl10) && ssl.contains("Listen 443\n"), ssl);
		assertEquals("Listen 4443\n", read(f.conf11.resolve("backup/upgrade-11/ssl.conf.orig")));
		assertTrue(f.progressCalls.contains("processingConfigDoc " + httpd10), f.progressCalls.toString());
		assertTrue(f.progressCalls.contains("processingConfigDoc " + ssl10), f.progressCalls.toString());
		// The temp folder keeps the 11g httpd.conf as it was before conversion.
		assertEquals("Listen 7777\n", read(Paths.get(plugin.getTempDirectory(), "httpd.conf")));
	}

	@Test
	void unclosedVirtualHostFailsWithTheParseErrorNamingTheFile(@TempDir Path root) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		Path httpd10 = write(f.conf10.resolve("httpd.conf"), "<VirtualHost *:80>", "ServerName example.test");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");

		UpgradeException e = assertThrows(UpgradeException.class, () -> f.upgrade(true));

		// The expected message is the OHS_CONF_FILE_PARSE_ERROR bundle text, formatted with the
		// 10g file path as its only argument.
		assertEquals(ResourceBundleManager.getPluginsString("OHS_CONF_FILE_PARSE_ERROR", new String[] {httpd10.toString()}),
				e.getMessage());
	}
}
