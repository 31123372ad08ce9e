// Stand-in for the wallet class of the security library that the upgrade host ships, which is not part of the project.
// It works on java.security: ewallet.p12 is a PKCS#12 key store, and cwallet.sso the same entries in a PKCS#12 store
// that opens without a password.
package oracle.security.pki;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;

public class OracleWallet {

	private String dir;
	private char[] password;
	private KeyStore store;

	/** Loads dir/ewallet.p12 with the password; a wrong password throws. */
	public void open(String dir, char[] password) throws Exception {
		KeyStore loaded = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(Paths.get(dir, "ewallet.p12").toFile())) {
			loaded.load(in, password);
		}
		this.dir = dir;
		this.password = password;
		this.store = loaded;
	}

	/** Writes the loaded entries to dir/cwallet.sso; its keys are protected by an empty password. */
	public void saveSSO() throws Exception {
		char[] none = new char[0];
		KeyStore sso = KeyStore.getInstance("PKCS12");
		sso.load(null, null);
		for (String alias : Collections.list(store.aliases())) {
			boolean key = store.isKeyEntry(alias);
			sso.setEntry(alias, store.getEntry(alias, key ? new KeyStore.PasswordProtection(password) : null),
					key ? new KeyStore.PasswordProtection(none) : null);
		}
		try (OutputStream out = new FileOutputStream(Paths.get(dir, "cwallet.sso").toFile())) {
			sso.store(out, none);
		}
	}
}
