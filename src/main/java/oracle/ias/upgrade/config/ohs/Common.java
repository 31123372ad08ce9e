/*
 * Holds constants shared by the OHS upgrade: configuration file names, SSL protocol bit flags,
 * source-layout paths under the old Apache home, target-layout path templates built from ${...}
 * placeholders, and paths derived from two environment variables that are read once when the class
 * loads.
 */
package oracle.ias.upgrade.config.ohs;

import java.io.File;

/**
 * A wrapper class for Constants.
 *
 */
public class Common {
	
	// httpd.conf related constants
	public final static String SUFFIX11 = 				"-11g";
	public final static String HTTPD_CONFIG_FILE = 		"httpd.conf";
	public final static String MOD_OC4J_CONFIG_FILE = 	"mod_oc4j.conf";
	public final static String MOD_OSSO_CONFIG_FILE = 	"mod_osso.conf";
	public final static String MOD_DAV_CONFIG_FILE = 	"moddav.conf";
	public final static String MOD_SSL_CONFIG_FILE = 	"ssl.conf";
	public final static String DMS_CONFIG_FILE = 		"dms.conf";
	public final static String MOD_WEBLOGIC_CONFIG_FILE = 	"mod_wl_ohs.conf";
	public final static String MBEANS_ADMIN_CONFIG_FILE = 	"admin.conf";
	public final static String ORACLE_APACHE_CONFIG_FILE =	"oracle_apache.conf";
	public final static String THIRD_PARTY_COMPS_CONFIG_DIR = "moduleconf";
	
	/**
	 * Each SSL protocol value is a single bit, so values can be combined; SSL_PROTOCOL_ALL is 1 |
	 * 2 | 4 = 7.
	 */
	public static final byte SSL_PROTOCOL_NONE  =		 0;
	public static final byte SSL_PROTOCOL_TLSV1 =		 1;
	public static final byte SSL_PROTOCOL_SSLV2 =		 2;
	public static final byte SSL_PROTOCOL_SSLV3 =		 4;
	public static final byte SSL_PROTOCOL_ALL   =	     7;
	
	
	public final static String FILE_SEPARATOR = File.separator;

	
	/**
	 * The home uses literal forward slashes while the joins use File.separator, so on Windows
	 * HTTPD_CONFIG_PATH_10 becomes /Apache/Apache\conf\httpd.conf.
	 */
	public final static String APACHE_HOME_10 = 		"/Apache/Apache";
	public final static String APACHE_CONF_PATH_10 = 	APACHE_HOME_10 + FILE_SEPARATOR + "conf";
	public final static String HTDOCS_PATH_10 = 		APACHE_HOME_10 + FILE_SEPARATOR + "htdocs";
	
	public final static String HTTPD_CONFIG_PATH_10  = 	 APACHE_CONF_PATH_10 + FILE_SEPARATOR + "httpd.conf";
	public final static String MOD_SSL_CONFIG_PATH_10 =  APACHE_CONF_PATH_10 + FILE_SEPARATOR + "ssl.conf";
	
	/**
	 * These templates keep their ${...} placeholders as literal text; nothing in this class
	 * substitutes them.
	 */
	public final static String APACHE_HOME_11 = 		"/${COMPONENT_TYPE}/${COMPONENT_NAME}";
	public final static String ORACLE_HOME_11 = 		"${ORACLE_HOME}";
	public final static String ORACLE_INST_11 = 		"${ORACLE_INSTANCE}";
	public final static String APACHE_CONF_HOME_11 = 	"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}";
	public final static String APACHE_LOGS_HOME_11 = 	"${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}";
	public final static String DEFAULT_KEYSTORES_DIR_11=APACHE_CONF_HOME_11 + "/keystores/";

	public final static boolean EQUALS = true;
	public final static boolean CONTAINS = false;
	
	public final static String MAS_PORT = "9999";
	
	/**
	 * These are read from the environment when the class loads; if ADE_VIEW_ROOT is unset, VIEW is
	 * null and string concatenation makes OHS_SRC_HOME start with "null".
	 */
	public final static String VIEW = System.getenv("ADE_VIEW_ROOT");
	public final static String TWORK = System.getenv("T_WORK");
	public final static String OHS_SRC_HOME = Common.VIEW + Common.FILE_SEPARATOR
			+ "j2eedevprod/src/upgrade/oracle/ias/upgrade/config/ohs";
	public final static String OHS_ETC_HOME = Common.VIEW + Common.FILE_SEPARATOR
			+ "j2eedevprod/src/upgrade/oracle/ias/upgrade/config/ohs/etc";
}
