/*
 * Runs one plug-in upgrade before all tests, with ports retained, on a 10g httpd.conf that
 * includes mod_osso.conf and oracle_apache.conf. Each test then checks one family of rewrites,
 * either in the upgraded 11g httpd.conf text kept in the static field httpd or in the upgraded
 * moduleconf/mod_osso.conf. The static fields are set once in upgrade() and the tests only read
 * them, so the tests do not depend on one another's order.
 */
package oracle.ias.upgrade.config.ohs;

import static oracle.ias.upgrade.config.ohs.UpgradeFixture.read;
import static oracle.ias.upgrade.config.ohs.UpgradeFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The conversion rules, read off one plug-in upgrade of a 10g httpd.conf with mod_osso.conf. */
class ConversionRulesTest {

	/**
	 * The value starts with a double quote, so each expected LoadModule line ends in \" before its
	 * newline: the converted module path is quoted.
	 */
	private static final String MODULES = "\"${ORACLE_HOME}/ohs/modules/";
	/**
	 * Expected prefix for paths that lay under the old Apache/Apache folder (htdocs, icons); log
	 * paths map to LOGS instead.
	 */
	private static final String CONFIG = "${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}";
	private static final String LOGS = "${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}";

	@TempDir
	static Path root;
	static UpgradeFixture f;
	static String httpd;
	static Path oracleApacheConf;

	@BeforeAll
	static void upgrade() throws Exception {
		f = new UpgradeFixture(root);
		String apache = f.home10 + "/Apache/Apache";
		// Mixes directives the upgrade should drop, LoadModule/AddModule pairs, one AddModule
		// without a LoadModule, absolute and relative paths under the old home, and two includes.
		write(f.conf10.resolve("httpd.conf"),
				"ServerType standalone",
				"ClearModuleList",
				"OpmnHostPort http://localhost:6003",
				"RefererLog logs/referer_log",
				"RefererIgnore www.example.test",
				"LoadModule rewrite_module libexec/mod_rewrite.so",
				"AddModule mod_rewrite.c",
				"LoadModule status_module modules/mod_status.so",
				"AddModule mod_headers.c",
				"LoadModule access_module libexec/mod_access.so",
				"AddModule mod_access.c",
				"LoadModule perl_module libexec/libperl.so",
				"AddModule mod_perl.c",
				"DocumentRoot \"" + apache + "/htdocs\"",
				"ErrorLog " + apache + "/logs/error_log",
				"CustomLog \"" + apache + "/logs/access_log\" common",
				"CustomLog logs/agent_log agent",
				"Alias /icons/ \"" + apache + "/icons/\"",
				"Alias /docs/ \"" + f.home10 + "/docs/\"",
				"SSLProtocol +SSLv2 +SSLv3 +TLSv1",
				"include \"" + f.conf10 + "/mod_osso.conf\"",
				"include \"" + f.conf10 + "/oracle_apache.conf\"");
		// The LoadModule line stands before the IfModule block, and the Location block uses
		// AuthType Basic; modOssoConfIsWrappedAfterItsLoadModule checks how both come out.
		write(f.conf10.resolve("mod_osso.conf"),
				"LoadModule osso_module libexec/mod_osso.so",
				"<IfModule mod_osso.c>",
				"OssoIpCheck off",
				"<Location /private>",
				"require valid-user",
				"AuthType Basic",
				"</Location>",
				"</IfModule>");
		// The path is kept so ignoredFileIsLeftAlone can check that this file is unchanged and
		// that its include is commented out.
		oracleApacheConf = write(f.conf10.resolve("oracle_apache.conf"), "ClearModuleList", "Listen 9000");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		// The 11g mod_osso.conf's own OssoSecureCookies line is expected to end up inside the
		// wrapper, just before </IfModule>.
		write(f.conf11.resolve("moduleconf/mod_osso.conf"), "OssoSecureCookies off");
		f.upgrade(true);
		httpd = read(f.conf11.resolve("httpd.conf"));
	}

	/**
	 * Split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
	 * matches, even when a match ends the text: "a,b," split on "," gives 3 pieces, so the count
	 * is 2. Pattern.quote makes the $ and braces literal.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void loadModuleForms() {
		// Exactly one match means that mod_rewrite, named by both a LoadModule and an AddModule
		// line, is not loaded twice.
		assertEquals(1, count(httpd, "LoadModule rewrite_module " + MODULES + "mod_rewrite.so\"\n"), httpd);
		assertTrue(httpd.contains("LoadModule status_module " + MODULES + "mod_status.so\"\n"), httpd);
		// mod_headers appears only in an AddModule line, yet it still gets a LoadModule.
		assertTrue(httpd.contains("LoadModule headers_module " + MODULES + "mod_headers.so\"\n"), httpd);
		// The 10g mod_access is expected to become two modules, authz_host and authz_user, each
		// loaded once; the next assertion checks that access_module, perl and every AddModule are
		// gone.
		assertEquals(1, count(httpd, "LoadModule authz_host_module " + MODULES + "mod_authz_host.so\"\n"), httpd);
		assertEquals(1, count(httpd, "LoadModule authz_user_module " + MODULES + "mod_authz_user.so\"\n"), httpd);
		assertFalse(httpd.contains("access_module") || httpd.contains("perl") || httpd.contains("AddModule"), httpd);
	}

	@Test
	void pathsUnderTheOldHome() {
		assertTrue(httpd.contains("DocumentRoot \"" + CONFIG + "/htdocs\"\n"), httpd);
		assertTrue(httpd.contains("ErrorLog \"" + LOGS + "/error_log\"\n"), httpd);
		assertTrue(httpd.contains("CustomLog \"" + LOGS + "/access_log\" common\n"), httpd);
		// The relative logs/agent_log is rewritten like the absolute paths and gains quotes.
		assertTrue(httpd.contains("CustomLog \"" + LOGS + "/agent_log\" agent\n"), httpd);
		assertTrue(httpd.contains("Alias /icons/ \"" + CONFIG + "/icons/\"\n"), httpd);
		// /docs/ lies under the 10g home but not under Apache/Apache, so it maps to
		// ${ORACLE_INSTANCE}/docs rather than to CONFIG.
		assertTrue(httpd.contains("Alias /docs/ \"${ORACLE_INSTANCE}/docs/\"\n"), httpd);
	}

	@Test
	void modOssoConfIsWrappedAfterItsLoadModule() throws Exception {
		String osso = read(f.conf11.resolve("moduleconf/mod_osso.conf"));
		assertTrue(osso.contains("LoadModule osso_module " + MODULES + "mod_osso.so\"\n<IfModule mod_osso.c>\nOssoIpCheck off\n"), osso);
		assertTrue(osso.contains("<Location /private>\nrequire valid-user\nAuthType Osso\n</Location>\n"), osso);
		assertTrue(osso.contains("OssoSecureCookies off\n</IfModule>\n"), osso);
	}

	@Test
	void removedDirectivesAndSslV2() {
		for (String removed : new String[] {"ServerType", "ClearModuleList", "OpmnHostPort", "RefererLog", "RefererIgnore", "SSLv2"}) {
			assertFalse(httpd.contains(removed), removed + " in\n" + httpd);
		}
		// Two spaces remain because only the +SSLv2 token is removed, and the spaces around it
		// stay.
		assertTrue(httpd.contains("SSLProtocol  +SSLv3 +TLSv1\n"), httpd);
	}

	@Test
	void ignoredFileIsLeftAlone() throws Exception {
		assertEquals("ClearModuleList\nListen 9000\n", read(oracleApacheConf));
		assertFalse(Files.exists(f.conf11.resolve("moduleconf/oracle_apache.conf")));
		// The include is kept as a comment, "#include" followed by the unquoted path.
		assertTrue(httpd.contains("#include " + oracleApacheConf + "\n"), httpd);
	}
}
