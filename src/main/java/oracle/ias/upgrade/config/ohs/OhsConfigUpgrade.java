package oracle.ias.upgrade.config.ohs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.UpgradeProgress;
import oracle.ias.upgrade.config.ConfigUpgrade;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;

/**
 * This class provides the ability to upgrade a 10g OHS instance to 11g via UA by 
 * extending the ConfigUpgrade class.
 *
 */
public class OhsConfigUpgrade extends ConfigUpgrade {

	private final static String HTTPD_CONF_FILE = "httpd.conf";
	private final static String HTTPD_CONF_PATH = File.separator + "Apache" +
													File.separator + "Apache" + 
													File.separator + "conf" +
													File.separator + HTTPD_CONF_FILE;
	private CopyFile util = new CopyFile();
	private Logger logger = null;
	private UpgradeProgress progress = null;

    /**
     * Primary constructor.
     * 
	 * @param pluginName
	 * @param displayName
	 */
	public OhsConfigUpgrade(String pluginName, String displayName) {
		super(pluginName, displayName);
		logger = this.getLogger();
	}
	
    /**
     * Sets the list of upgrade items. If there are no upgrade items of the specific type,
     * it must set the list of upgrade items to empty (i.e. new ArrayList())
     * 
     * @throws UpgradeException
     */
    @Override
	public void createUpgradeItems() throws UpgradeException {
    	// Always exactly one item, which doUpgrade casts to HttpdConfUpgradeItem.
    	m_upgradeItems = new ArrayList<>();
    	m_upgradeItems.add(new HttpdConfUpgradeItem(this));
 	}

	/**
     * Performs the upgrade of file items identified by the <code>createUpgradeItems()</code> method.
     *   
     * @param progress
     * @throws UpgradeException
     */
    public void doUpgrade(UpgradeProgress progress) throws UpgradeException {

    	this.progress = progress;

    	try {
 			// httpd.conf is treated as the main config doc, so other docs are not listed
    		
    		String destFile = getComponentDestConfigDir() + File.separator + Common.HTTPD_CONFIG_FILE;
    		String tempFile = getTempDirectory()  + File.separator + Common.HTTPD_CONFIG_FILE;
    		checkOutHttpdConf(destFile, tempFile);
    		progress.incCurrentCount();

     		for (int i=0; i < m_upgradeItems.size(); i++) {
    			HttpdConfUpgradeItem item = (HttpdConfUpgradeItem) m_upgradeItems.get(i);
    			progress.processingConfigDoc(item.getName());
    			// Set before upgrade() so the item can use the destination directory while
    			// converting.
    			item.destConfigDir = getComponentDestConfigDir();

    			logStartUpgradeItem(item.getName());
    			item.upgrade();    			
    			logFinishUpgradeItem(item.getName());
    			progress.incCurrentCount();

    			// copy from temporary directory to the component config directory
        		checkInUpgradedConfFiles(item);
        		progress.incCurrentCount();
    		}
		} catch (UpgradeException ue) {
			logger.log(ODLLevel.ERROR, "OHS upgrade failed.", ue);
			throw ue;
		} catch (Throwable e) {
			logger.log(ODLLevel.ERROR, "OHS upgrade failed!", e);
			throw new UpgradeException(ResourceBundleManager.getPluginsString("UNEXPECTED_EXCEPTION"), e);
		}
    }

    /**
     * Get text that gets displayed upon completion of the upgrade.
     *  
     * @return always null; no text is provided.
     * @throws UpgradeException if not completed 
     */

	public String[] getPostUpgradeText() throws UpgradeException {
		return null;
	}
	
	/**
	 * Get the progress interface in use.
	 * It is provided for upgrade items to report their progress.
	 */
	public UpgradeProgress getProgress() {
		return progress;
	}
	

	private void checkOutHttpdConf(String destFile, String tempFile) throws UpgradeException {

		try {
			util.copyFile(destFile, tempFile, null, false);
		} catch (Exception e) {
			// FIXME: I18N
        	String localizedMsg = ResourceBundleManager.getPluginsString("OHS_HTTPD_CONF_11_CHECKOUT_ERROR"); 
        	throw new UpgradeException(localizedMsg, e);
		}
	}
	
	private void checkInUpgradedConfFiles(HttpdConfUpgradeItem upgradeItem) throws Exception{

	      // Process each 10g port to retain; skipped on Windows
	
	      List<String> portList = upgradeItem.get10gPortList();
	      // os.name is checked per port, so no port is considered on Windows.
	      for(String port : portList) {
	    	  if (!System.getProperty("os.name").startsWith("Windows")) {
	    		  considerPort(port,"ohs/bin/.apachectl");
	    	  }
	      }
	      
		// Copy the generated files, backing up any existing destination file
	      
	      List<String> docList = upgradeItem.getDocList();
	      
		try {

			for (String docName : docList) {
				String configFile =  getTempDirectory() + Common.FILE_SEPARATOR + docName + Common.SUFFIX11;
				String backupFile = null;
				String destFile = null;
				// Listed documents whose -11g file is absent are skipped without error.
				if (new File(configFile).isFile()) {
					
					// Prefix match: these go to the config root, while every other name goes under
					// moduleconf. For example, mod_wl_ohs.conf lands at
					// <dest>/moduleconf/mod_wl_ohs.conf with its backup at
					// <dest>/backup/upgrade-11/moduleconf/mod_wl_ohs.conf.orig.
					if (docName.startsWith("httpd.conf") ||
						docName.startsWith("ssl.conf")   ||
						docName.startsWith("dms.conf")) {
						
					backupFile = getComponentDestConfigDir() + File.separator + "backup" + File.separator + "upgrade-11" + File.separator + 
							docName + ".orig";
					destFile = getComponentDestConfigDir() + File.separator + docName;		
					
					} else {
						backupFile = getComponentDestConfigDir() + File.separator + "backup" + File.separator + "upgrade-11" + 
						File.separator + Common.THIRD_PARTY_COMPS_CONFIG_DIR + File.separator +	docName + ".orig";	
						destFile = getComponentDestConfigDir() + File.separator + Common.THIRD_PARTY_COMPS_CONFIG_DIR + 
						File.separator + docName;					
					}
					// The existing destination is backed up before being overwritten; there is no
					// backup when nothing exists yet.
					if ((new File(destFile)).exists()) {
						util.copyFile(destFile, backupFile, null, false);
					}
					util.copyFile(configFile, destFile, null, false);
				}
			}
		}  catch (Exception e) {
			// FIXME: I18N
        	String localizedMsg = ResourceBundleManager.getPluginsString("OHS_DEST_11G_CHECKIN_ERROR");
        	throw new UpgradeException(localizedMsg, e);
		}
	}
}
