package oracle.ias.upgrade.config.ohs;

/**
 *  This driver was developed for the purpose of testing config upgrade functionality for OHS
 *  prior to its integration with the UA. It may have value as a way to upgrade standalone 10g 
 *  OHS instance (outside of the context of complex-app.
 * 
 */
public class OhsConfigUpgradeDriver {

	private static final String VERBOSE = "-verbose";

	private static String propertiesFile = null;
	private static boolean verbose = false;
	
	public static void main(String[] args) {

		processCommandLineArgs(args);
		try {
			HttpdConfUpgradeItem item = new HttpdConfUpgradeItem(propertiesFile);
			item.upgrade();
			logMessage("\n\tCongratulations! OHS was successfully upgraded.\n");
		} catch (Exception e) {
			logError("Failed to upgrade OHS! - " + e.toString() + ", caused by " + e.getCause());
			System.exit(1);
		}
	}

	/**
	 * Set members based on command-line arguments.
	 */
	private static void processCommandLineArgs(String[] args) {

		// Dash arguments other than -verbose are ignored and the last plain argument wins. An
		// empty argument throws StringIndexOutOfBoundsException at charAt(0).
		for (int i = 0; i < args.length; i++) {
			if (args[i].charAt(0) == '-') {
				if (args[i].equals(VERBOSE)) {
					verbose = true;
				}
			} else {
				propertiesFile = args[i];
			}
		}

		// Default ./ohs_upgrade.properties; if it is missing, setProperties falls back to empty
		// paths.
		if (propertiesFile == null) {
			propertiesFile = "." + Common.FILE_SEPARATOR + "ohs_upgrade.properties";
		}		
	}
	
	/**
	 * Log informational message.
	 */
	public static void logMessage(String msg) {
		if (verbose) {
			System.out.println(msg);
		}
	}

	/**
	 * Log a warning message
	 * @param msg
	 */
	public static void logWarning(String msg) {
		System.out.println("WARNING: " + msg);
	}

	/**
	 * Log an error message.
	 */
	public static void logError(String msg) {
		System.out.println("ERROR: " + msg);
	}
	
}
