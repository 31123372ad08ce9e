// Stand-in for the upgrade host's exception: the host program that loads this plug-in is not part of the project.
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpgradeException(String message) {
		super(message);
	}

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}
}
