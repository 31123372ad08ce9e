/*
 * Builds a PKCS12 wallet, ewallet.p12, holding one secret key under the alias "example", and names
 * it in a 10g ssl.conf VirtualHost with SSLWallet and SSLWalletPassword before running the
 * upgrade. With the right password the wallet is copied into the instance's keystores folder, its
 * auto-login cwallet.sso opens as PKCS12 without a password, and the VirtualHost names the new
 * folder. With a wrong password the VirtualHost is left without any SSLWallet line.
 */
package oracle.ias.upgrade.config.ohs;

import static oracle.ias.upgrade.config.ohs.UpgradeFixture.read;
import static oracle.ias.upgrade.config.ohs.UpgradeFixture.write;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A VirtualHost's p12-only wallet, opened with its SSLWalletPassword and saved in auto-login form. */
class SslWalletTest {

	/**
	 * Protects both the key entry and the keystore file.
	 */
	private static final char[] PASSWORD = "walletpw1".toCharArray();

	/**
	 * The wallet is always stored with PASSWORD; the password argument only goes into
	 * SSLWalletPassword, so a wrong value makes the upgrade fail to open the wallet.
	 */
	private UpgradeFixture upgradeWithWalletPassword(Path root, String password) throws Exception {
		UpgradeFixture f = new UpgradeFixture(root);
		Path wallet = Files.createDirectories(root.resolve("wallets/default"));
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with null creates an empty keystore, which KeyStore requires before any entry
		// can be set.
		store.load(null, null);
		// The key's bytes are never checked afterwards; only the alias is looked up in the
		// auto-login copy.
		store.setEntry("example", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
				new KeyStore.PasswordProtection(PASSWORD));
		try (OutputStream out = Files.newOutputStream(wallet.resolve("ewallet.p12"))) {
			store.store(out, PASSWORD);
		}
		write(f.conf10.resolve("httpd.conf"), "include \"" + f.conf10 + "/ssl.conf\"");
		write(f.conf10.resolve("ssl.conf"),
				"<VirtualHost _default_:443>",
				"SSLEngine on",
				"SSLWallet file:" + wallet,
				"SSLWalletPassword " + password,
				"</VirtualHost>");
		write(f.conf11.resolve("httpd.conf"), "Listen 7777");
		write(f.conf11.resolve("ssl.conf"), "Listen 4443");
		f.upgrade(true);
		return f;
	}

	@Test
	void walletIsCopiedWithAnAutoLoginFormAndNamedInTheVirtualHost(@TempDir Path root) throws Exception {
		UpgradeFixture f = upgradeWithWalletPassword(root, new String(PASSWORD));

		KeyStore sso = KeyStore.getInstance("PKCS12");
		// Here the wallet folder wallets/default ends up as keystores/wallets_default under the
		// 11g config folder.
		try (InputStream in = Files.newInputStream(f.conf11.resolve("keystores/wallets_default/cwallet.sso"))) {
			// A null password works because the auto-login form opens without one.
			sso.load(in, null);
		}
		assertTrue(sso.isKeyEntry("example"));
		String ssl = read(f.conf11.resolve("ssl.conf"));
		// In the output the SSLWallet line sits directly before SSLEngine and the closing tag,
		// with no SSLWalletPassword between them.
		assertTrue(ssl.contains("SSLWallet \"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/keystores/wallets_default\"\n"
				+ "SSLEngine on\n</VirtualHost>\n"), ssl);
	}

	@Test
	void wrongWalletPasswordLeavesTheVirtualHostWithoutWallet(@TempDir Path root) throws Exception {
		UpgradeFixture f = upgradeWithWalletPassword(root, "wrong");

		String ssl = read(f.conf11.resolve("ssl.conf"));
		assertTrue(ssl.contains("<VirtualHost _default_:443>"), ssl);
		// Checking for "SSLWallet" also rules out SSLWalletPassword, since that name starts with
		// it.
		assertFalse(ssl.contains("SSLWallet"), ssl);
	}
}
