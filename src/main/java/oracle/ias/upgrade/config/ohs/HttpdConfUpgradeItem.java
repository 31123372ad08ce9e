/*
 * Upgrades one OHS configuration file. It strips ClearModuleList lines from the source in place,
 * parses the result into a ConfigTree, and hands that tree to the factory's upgrader, whose target
 * is a second tree backed by an empty <temp>/<name>-11g file. Names that finish upgrading collect
 * in the doc list, which OhsConfigUpgrade uses to copy the results back. Built from an
 * OhsConfigUpgrade, the item gets its paths, hosts and temp directory lazily from that object and
 * HomeManager. Built from a properties file, setProperties fills them up front, and test mode
 * skips progress reporting, the header comment and the rethrowing of parse-phase errors.
 */
package oracle.ias.upgrade.config.ohs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import oracle.ias.upgrade.HomeManager;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgradeItem;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ohs.parser.CommentLine;
import oracle.ohs.parser.ConfigTree;
import oracle.ohs.parser.FileSystemFileHandler;
import oracle.ohs.parser.ParserException;

/**
 * This class handles upgrading of httpd.conf and third-party module
 * configuration files for OHS instances.
 *
 */
public class HttpdConfUpgradeItem extends ConfigUpgradeItem {

	private static final long serialVersionUID = 1L;
	private static ConfUpgraderFactory factory = ConfUpgraderFactory.getInstance();

	private OhsConfigUpgrade configUpgrade = null;
	private Logger logger = null;
	private Map<String, Object> sslWalletProperties = null;
	private Map<String, Object> sslProperties = null;
    private List<String> docList = null;
    /**
     * This list is static, so ports added by any instance accumulate for the JVM's lifetime and
     * are visible to every later item; OhsConfigUpgrade reads it during check-in.
     */
    private static List<String> retainPortList = null;
	private boolean testing = false;

	private UpgradeProgress progress = null;
	private String sourceHomePath = null;
	private String sourceHost = null;
	private String destHost = null;
	private String destInst = null;
	private String tempDir = null;
	/**
	 * This field is public because OhsConfigUpgrade.doUpgrade assigns it before each item's
	 * upgrade; in test mode setProperties sets it to the reference file's parent directory.
	 */
	public String destConfigDir = null;
	private String ohs10Config = null;
	private String ohs11Config = null;
	private String ohs11ConfigDefault = null;
	private String ossoconf10 = null;
	private String ohsPath = null;


	/**
	 * The three progress units match OhsConfigUpgrade's incCurrentCount calls for a single item:
	 * one before its loop and two inside it.
	 */
	public HttpdConfUpgradeItem(OhsConfigUpgrade configUpgrade) {
		// FIXME: I18N
		super("httpd.conf", HomeManager.getSourceHomePath() + Common.HTTPD_CONFIG_PATH_10);
		this.configUpgrade = configUpgrade;
		this.logger = configUpgrade.getLogger();
		setProgressUnits(3);	
	}

	/**
	 * Used by the standalone driver; setProperties throws IllegalStateException when a required
	 * file or directory is missing.
	 */
	public HttpdConfUpgradeItem(String propertiesFile) {
		// FIXME: I18N
		super("httpd.conf", "TESTING" + Common.HTTPD_CONFIG_PATH_10);
		this.testing = true;
		this.logger = Logger.getLogger("oracle.ias.upgrade.config.ohs");
		logger.setLevel(Level.ALL);
		setProperties(propertiesFile);
	}

	/**
	 * Only production mode has a progress reporter; in test mode progress stays null, so the
	 * progress call in upgrade(String) is skipped.
	 */
	public void upgrade() throws UpgradeException {	
		if (!isTest()) {
			this.progress = configUpgrade.getProgress();
		}		
		upgrade(getConfigPath());
	}

	/**
	 * A missing file returns without touching the doc list, so OhsConfigUpgrade copies nothing
	 * back for it.
	 */
	public void upgrade(String configPath) throws UpgradeException {

		File configFile = new File(configPath);
		if (!configFile.exists()) {
			return;
		}
		if (configFile.isDirectory()) {
		    // FIXME: I18N
			String localizedMsg = "Failed to upgrade directory of config files - " + configPath; 
			throw new UpgradeException(localizedMsg);
		}
		String configFileName = configFile.getName();
		// Ignored files are left fully untouched; they are not even stripped.
		if (ignore(configFileName)) {       		 	
    		return;
         }
		// The source file itself is rewritten. Lines starting with ClearModuleList are dropped
		// through <temp>/<name>.tmp, the original is deleted and the copy renamed over it.
		// Exceptions here stop the upgrade; a failed delete returns without upgrading.
		try {
		    // Strip lines starting with ClearModuleList from the config file by way of a temporary copy
			File tempFile = new File(getTempDirectory() + Common.FILE_SEPARATOR + configFileName + ".tmp");

		    try (BufferedReader br = new BufferedReader(new FileReader(configFile));
		        PrintWriter pw = new PrintWriter(new FileWriter(tempFile))) {
		    String line = null;
		    //Read from the original file and write to the new unless content matches data to be removed.
		    while ((line = br.readLine()) != null) {
		      // The line is trimmed before the test, so indented ClearModuleList lines are dropped
		      // too; every other line, comments included, is copied unchanged.
		      if (!line.trim().startsWith("ClearModuleList")) {
		        pw.println(line);
		        pw.flush();
		      }
		    }
		    }

		    //Delete the original file
		    if (!configFile.delete()) {
		      System.out.println("Could not delete file");
		      return;
		    }

		    //Rename the new file to the filename the original file had; where renameTo can't, as
		    // across file systems, move it, so the content is not left only in the temp directory.
		    if (!tempFile.renameTo(configFile)) {
		      Files.move(tempFile.toPath(), configFile.toPath());
		    }
		  }
		  catch (Exception e) {
			// Unlike the parse phase below, failures here are wrapped and thrown in test mode as
			// well.
			throw new UpgradeException(ResourceBundleManager.getPluginsString(
					"OHS_UNEXPECTED_EXCEPTION", new String[] {configPath}), e);
		  }
		try {
			ConfigTree configTree = new ConfigTree(configPath,
					new FileSystemFileHandler());
			configTree.parse(true);
			
			// For httpd.conf this is <temp>/httpd.conf-11g; any existing copy is deleted and
			// recreated empty, so the target tree never starts from a previous run's output.
			String newFilename = getTempDirectory() + Common.FILE_SEPARATOR + configFileName + Common.SUFFIX11; 
			File newFile = new File(newFilename);
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			
			ConfigTree newConfigTree = new ConfigTree(newFilename,
					new FileSystemFileHandler());
			newConfigTree.parse(true);
			
			if (progress != null) {
				progress.processingConfigDoc(configPath);
			}
			// insert comment
			if (!isTest()) {
			// The header becomes three comment lines, "#", "# Upgraded from <path> @ <source
			// host>" and "#", followed by a blank line, all added before the upgrader runs.
			CommentLine c = new CommentLine("#" + "\n" + "# Upgraded from " + configPath + 
					" @ " + getSourceHost() + "\n" + "#");
			newConfigTree.getGlobalContainer().add(c);
			c = new CommentLine("");
			newConfigTree.getGlobalContainer().add(c);
			}
			getLogger().fine("Upgrading " + configPath);
			
			ConfUpgraderType confUpgrader = factory.getConfUpgrader(this, configFileName, newConfigTree);
			confUpgrader.upgrade(configTree);
			
			// This line is reached only when the upgrader returns normally; the bare name is
			// recorded, and OhsConfigUpgrade maps it back to <temp>/<name>-11g.
			getDocList().add(configFileName);
			
		}  catch (ParserException e) {
			// ParserException is caught ahead of the general handler; in test mode neither handler
			// rethrows, so the failure is only logged and printed and the caller continues.
			if (!isTest()) {
				// FIXME: I18N conditionally on the way it is called
				String localizedMsg = ResourceBundleManager.getPluginsString(
						"OHS_CONF_FILE_PARSE_ERROR", new String[] {configPath});
				throw new UpgradeException(localizedMsg, e);
			} else {
				getLogger().fine("Parser error with " + configPath);
				Throwable cause = e.getCause();
				if (cause != null) {
					getLogger().severe("Failure was caused by " + cause);
				}
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (!isTest()) {
				// FIXME: I18N conditionally on the way it is called
				String localizedMsg = ResourceBundleManager.getPluginsString(
						"OHS_UNEXPECTED_EXCEPTION", new String[] {configPath});
				throw new UpgradeException(localizedMsg, e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Special philosophy of testing:
	 * 1.	All source 10g files are in TWORK.
	 * 		The only 10g location files to change are:
	 * 		 * oracle.home.10 (from which all other locations are derived)
	 * 		 * httpd.conf.10
	 * 2.	All 11g file paths are explicit, because we usually need several at a time:
	 * 		 * ohs11Config - the reference 11g configuration file
	 * 		 * ohs11ConfigDefault - the default 11g configuration file that the actual
	 * 			file (if any) is copied from
	 */
	private void setProperties(String propertiesFile) throws IllegalStateException {
		
		// confirm TWORK is set
		if ((Common.TWORK == null) || (!new File(Common.TWORK).exists())) {
			logger.warning(Common.TWORK + " is not set or does not exist!");
		}
		
		Properties props = new Properties();

		FileInputStream in = null;
		try {
			sourceHost = "source-host.example";
			destHost = "dest-host.example";
			// open stream to the properties file
			in = new FileInputStream(propertiesFile);		
			props.load(in);
		} catch (FileNotFoundException e) {
			logger.warning("No properties to load, accepting default values for everything.");
			// Only a missing file nulls props and selects the empty defaults below; any other load
			// failure keeps the Properties object, so the else branch runs with whatever keys were
			// read.
			props = null;
		} catch (Exception e) {
			logger.severe("Failed to load specified or default properties file - " + e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {}
		}
		
		if (props == null) {
			// With no properties, ohs10Config and both 11g paths stay null and fall back to their
			// lazy getters; getConfigPath then yields the old conf path plus httpd.conf, e.g.
			// /Apache/Apache/conf/httpd.conf on Unix.
			sourceHomePath = "";
			tempDir = "";
		} else {
			// quoteReplacement keeps backslashes and '$' of the variables; an unset one gives "null".
			String tWork = Matcher.quoteReplacement(String.valueOf(Common.TWORK));
			String view = Matcher.quoteReplacement(String.valueOf(Common.VIEW));
			// Only the first literal T_WORK and ADE_VIEW_ROOT tokens are replaced; with
			// T_WORK=/tmp/w, "T_WORK/src/httpd.conf" becomes "/tmp/w/src/httpd.conf".
			sourceHomePath = props.getProperty("oracle.home.10", "").replaceFirst("T_WORK", tWork).replaceFirst("ADE_VIEW_ROOT", view);
			ohs10Config = props.getProperty("httpd.conf.10", "").replaceFirst("T_WORK", tWork).replaceFirst("ADE_VIEW_ROOT", view);
			if (!new File(ohs10Config).exists()) {
				throw new IllegalStateException(ohs10Config + " does not exist! Unable to proceed with upgrade.");
			}
			
			// Absent keys default to the etc directory under the view; each required path is
			// checked in turn, and the first missing one stops setup.
			ohs11Config = props.getProperty("httpd.conf.reference", Common.OHS_ETC_HOME + Common.FILE_SEPARATOR + "httpd.conf.reference").replaceFirst("T_WORK", tWork).replaceFirst("ADE_VIEW_ROOT", view);
			if (!new File(ohs11Config).exists()) {
				throw new IllegalStateException(ohs11Config + " does not exist! Unable to proceed with upgrade.");
			}
			destConfigDir = new File(ohs11Config).getParent();
			
			ohs11ConfigDefault = props.getProperty("httpd.conf.default", Common.OHS_ETC_HOME + Common.FILE_SEPARATOR + "httpd.conf.default").replaceFirst("T_WORK", tWork).replaceFirst("ADE_VIEW_ROOT", view);
			if (!new File(ohs11ConfigDefault).exists()) {
				throw new IllegalStateException(ohs11ConfigDefault + " does not exist! Unable to proceed with upgrade.");
			}
			tempDir = props.getProperty("temp.dir", "").replaceFirst("T_WORK", tWork).replaceFirst("ADE_VIEW_ROOT", view);
			if (!new File(tempDir).exists()) {
				throw new IllegalStateException(tempDir + " does not exist! Unable to proceed with upgrade.");
			}
		}
	}

	public Logger getLogger() {
		return logger;
	}

	public String getSourceHomePath() {
		if (sourceHomePath == null) {
			// The path is resolved on first use, with each run of backslashes collapsed to one
			// slash, so C:\ora\\home becomes C:/ora/home.
			sourceHomePath = HomeManager.getSourceHomePath().replaceAll("[\\\\]+", "/");
		}
		return sourceHomePath;
	}
	
	public String getSourceHost() {
		if (sourceHost == null) {
			sourceHost = HomeManager.getSourceHost();
		}
		return sourceHost;
	}
	
	public String getDestHost() {
		if (destHost == null) {
			destHost = HomeManager.getDestHost();
		}
		return destHost;
	}
	
	public String getDestInstancePath() {
		if (destInst == null) {
			destInst = HomeManager.getDestInstancePath();
		}
		return destInst;
	}

	public String getConfigPath() {
		if (ohs10Config == null) {
			ohs10Config = getSourceHomePath() + Common.APACHE_CONF_PATH_10 + Common.FILE_SEPARATOR + Common.HTTPD_CONFIG_FILE;			
		}
		return ohs10Config;
	}

	public Map<String, Object> getSslWalletProperties() {
		if (this.sslWalletProperties == null) {
			this.sslWalletProperties = new HashMap<String, Object>();
		}
		return sslWalletProperties;
	}

	public Map<String, Object> getSslProperties() {
		if (this.sslProperties == null) {
			this.sslProperties = new HashMap<String, Object>();
		}
		return sslProperties;
	}

	public String getTempDirectory() {
		// In test mode setProperties always assigns tempDir first, so this fallback is reached
		// only in production mode.
		if (this.tempDir == null) {
			this.tempDir = configUpgrade.getTempDirectory();
		}
		return tempDir;	
	}

	public boolean isTest() {
		return testing;
	}

	public boolean isRetainPorts() {
		// Without an owning upgrade, as in test mode, ports are always retained.
		if (configUpgrade != null) {
			return configUpgrade.isRetainPorts();
		} else {
			return true;
		}
	}

	/**
	 * Both component getters delegate directly, so they require an item built with an
	 * OhsConfigUpgrade.
	 */
	public String getComponentType() {
		return configUpgrade.getComponentType();
	}
	
	public String getComponentName() {
		return configUpgrade.getComponentName();
	}
	
    public List<String> getDocList() {
		// Names are appended as files finish; a file upgraded twice appears twice.
		if (this.docList == null) {
			this.docList = new ArrayList<String>();
		}
		return docList;
	}
    
    public List<String> get10gPortList() {
		if (retainPortList == null) {
			retainPortList = new ArrayList<String>();
		}
		return retainPortList;
	}
    
    public String getOssoConf10() {
		return ossoconf10;
	}
    
    public void setOssoConf10(String ossoConf) {
    	 this.ossoconf10 = ossoConf;
	}

	public String getReferenceOhs11Config() {
		// This is where OhsConfigUpgrade.checkOutHttpdConf copies the component's current
		// httpd.conf.
		if (ohs11Config == null) {
			ohs11Config = getTempDirectory() + Common.FILE_SEPARATOR + Common.HTTPD_CONFIG_FILE;			
		}
		return ohs11Config;
	}
	
	public String getDefaultOhs11Config() {
		if (ohs11ConfigDefault == null) {
			// In production this defaults to <UA home>/upgrade/ohs/httpd.conf.default; in test
			// mode it comes from httpd.conf.default or the etc directory.
			ohs11ConfigDefault = configUpgrade.getUaHome() + 
			Common.FILE_SEPARATOR + "upgrade" + Common.FILE_SEPARATOR + "ohs" +
			Common.FILE_SEPARATOR + Common.HTTPD_CONFIG_FILE + ".default";			
		}
		return ohs11ConfigDefault;
	}	
	
	public boolean ignore(String configFileName) {

		// Matching is by suffix, so my_mod_oc4j.conf is ignored just like mod_oc4j.conf; any name
		// not ending in one of these three is upgraded.
		if (configFileName.endsWith(Common.ORACLE_APACHE_CONFIG_FILE)){         		 	              		
			return true;
		} else if (configFileName.endsWith(Common.MOD_OC4J_CONFIG_FILE)) {
			return true;
		} else if (configFileName.endsWith(Common.MOD_DAV_CONFIG_FILE)) {
			return true;
		}

		return false;
	}
}
