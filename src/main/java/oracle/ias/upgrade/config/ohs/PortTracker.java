package oracle.ias.upgrade.config.ohs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to allocate and keep track of ports utilized by the OHS instance.
 */
class PortTracker {
  /** 
   * Name of the 11g port tracking property file.  
   */
  public static final String PROPERTY_FILENAME = "ports.prop";

  /**
   * Name of the temporary upgrade port tracking property file.
   */
  public static final String UPGRADE_PROPERTY_FILENAME = "upgradeport.prop";
  /**
   * Lowest incluive value for range of port numbers 
   * considered by upgrade.
   */
  public static final int PORT_MIN_VALUE = 1;
  
  /**
   * Highest inclusive value for range of port numbers
   * that will be considered by the upgrade.
   */
  public static final int PORT_MAX_VALUE = 64550;
  
  /**
   * Component Type for OPMN.  
   * Part of the path to the port tracking file.
   */
  static final String OPMN_COMPONENT_TYPE = "OPMN";
  /**
   * Component name for OPMN.  
   * Part of the path to the port tracking file.
   */
  static final String OPMN_COMPONENT_NAME = "opmn";
  
  /**
   * Separator between components of port tracking item key.
   *  "Component Name" {PARSER_NAME_SEPARATOR} "endpoint name"
   */
  static final String PARSER_NAME_SEPARATOR = "/"; 
  
  /*
   * 11g port tracking properties filename
   */
  private File file;
  
  private Logger logger;

  /**
   * Key/value pairs of port tracking information.
   */
  private Properties items;
  
  /**
   * 11g oracle instance (normally ORACLE_INSTANCE)
   */
  private File oracleInstance;

  /**
   * Only the file path is computed here. items stays empty until readFromFile or addPort fills it.
   */
  public PortTracker(File oracleInstance, Logger logger) {
    // place the port tracking file directly in opmn directory of config hierarchy
    File dir = getComponentConfigDir(oracleInstance, OPMN_COMPONENT_TYPE, OPMN_COMPONENT_NAME);
    file = new File(dir, PROPERTY_FILENAME);
    items = new Properties();
    this.logger = logger;
    this.oracleInstance = oracleInstance; 
  }
  
  public PortTracker(File instance) {
    this(instance, Logger.getLogger(PortTracker.class.getName()));
  }

  /**
   *  This method iterates over the <code>items</code> and returns
   *  the record name for the provided port value.
   *  
   *  Items is <String,String> with the Inteter representation of the 
   *  port number stored as a string for the value.
   *  
   * @param port to search for.
   * @return String value of the record name for the first match otherwise null.
   */
  String lookupKeyByPort(int port) {
    // iterate over the complete list of items for matching port value
    for (String propertyName : items.stringPropertyNames()) {
      String propertyValueStr = items.getProperty(propertyName);
      // Every value must parse as an int, or NumberFormatException escapes. Property names have no
      // defined order, so when two keys share a port, either may be returned.
      int value = Integer.valueOf(propertyValueStr);
      if (value == port) return propertyName;
    }
    return null; // not found
  }
 
  /**
   * Keys always start with the separator, for example ("ohs1", "http") gives "/ohs1/http".
   */
  private String generateKey(String componentName, String endpointName) {
    StringBuilder sb = new StringBuilder();
    sb.append(PARSER_NAME_SEPARATOR);
    sb.append(componentName);
    sb.append(PARSER_NAME_SEPARATOR);
    sb.append(endpointName);
    return sb.toString();  
  }
  
  void addEntry(String componentName, String endpointName, int port) {
    logger.log(Level.FINER, "Adding port {2,number,#} usage entry for endpoint {1} of component {0}. ", 
        new Object[] { componentName, endpointName, port });
    String key = generateKey(componentName, endpointName);
    String value = Integer.toString(port);
    items.setProperty(key, value);
  }
 
  void removeEntries(String componentName){
    // The prefix ends with the separator, so removing "ohs" matches "/ohs/http" but not
    // "/ohs1/http". Removing inside the loop is allowed because stringPropertyNames returns a set
    // that is not backed by items.
    String keyPrefix = generateKey(componentName, "");
    
     // iterate over the complete list of items for keys with the component prefix
     for (String propertyName : items.stringPropertyNames()) {
        if (propertyName.startsWith(keyPrefix)) {
          logger.log(Level.FINEST, "Remove port usage entry {0}. ", new Object[] { propertyName });
          items.remove(propertyName);
        }
    }
  }

  /**
   * Tests whether the given port and address combination is an available local TCP listener.
   * <p>
   * Both the port number and IP address must be available at test time for this method to
   * return <code>true</code>.
   * 
   * @param portAddr The port number and local address to test.
   * @param isWindowsFamily whether the O/S is a member of the Windows family.
   * @return <code>true</code> if the port and address is available as an inbound TCP listener.
   *         <code>false</code> if not.
   * @throws IOException if an I/O occurs during the operation.
   * @see java.net.ServerSocket
   * @see java.net.Socket
   */
  boolean isBindableTcpPortAddress(InetSocketAddress portAddr, boolean isWindowsFamily) throws IOException {
    boolean isBindable = true;
    
    // Usage differs by whether the port is above or below 1024, and Windows
    if (portAddr.getPort() < 1024 && !isWindowsFamily) {
      isBindable = false;
      // can only test by connecting as a client
      Socket socket = new Socket();
      try {
        socket.connect(portAddr);
        // if the connection is made the port is in use
        // isBindable is already false.
      } catch (IOException e) {
        // just a connection failure
        // this is the normal expected result.
        isBindable=true;
      }
      finally {
        if (socket != null) {
          socket.close();
        }
      }
    } else {
      // can test by pseudo-listening
      isBindable = true;
      ServerSocket socket = new ServerSocket();
      try {
        // The port is only free at test time. It is released at once and nothing holds it for the
        // caller.
        socket.bind(portAddr);
      } catch (IOException e) {
        // most likely a BindException
        isBindable = false; 
      }
      finally {
        if (socket != null) {
          socket.close();
        }
      }
    }
    
    return isBindable;
  }
  
  /**
   * Both bounds are inclusive. For example, 1 and 64550 pass, while 0 and 64551 throw
   * IllegalArgumentException.
   */
  static void validatePortValue(int port) throws Exception {
    if (port >= PORT_MIN_VALUE && port <= PORT_MAX_VALUE)
      return;

    throw new IllegalArgumentException("Invalid port value: " + port);
  }
  
  /**
   * Load the port records from file.
   * 
   * Method loads records from the file into a Properties collection (items).
   * 
   * @throws Exception if I/O fails when reading records file.
   */
  public void readFromFile() throws Exception {
    BufferedReader from = null;

    try {
      // A missing file surfaces as a wrapped FileNotFoundException. load merges into items, so
      // keys already present but absent from the file are kept.
      from = new BufferedReader(new FileReader(file));

      // load items from file
      items.load(from);
      
    } catch (IOException e) {
      throw new Exception("Unable to read port records file: " + file, e);
    } finally {
      if (from != null) {
        try {
          from.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

  }
  
  public File getFile() {
    return file;
  }
  
  /**
   * Store the port records to file.
   * 
   * @throws Exception if I/O fails when writing the records file.
   */
  public void writeToFile() throws Exception {
    BufferedWriter writer = null;

    try {
      // FileWriter truncates any existing file, so the whole file is replaced by the current
      // contents of items.
      writer = new BufferedWriter(new FileWriter(this.file));
  
      String comments  = "";
      items.store(writer, comments);

    } catch (IOException e) {
      throw new Exception("Unable to write port records file: " + file, e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  /**
   * Always passes true, so every probe here is a bind test, even below 1024. The wildcard is
   * checked first, then either the given address or every address of every interface. The first
   * conflict returns false.
   */
  private boolean testPort(InetAddress addr, int port) throws IOException {
    boolean isBindable = true;
    // first test the wildcard address
    InetSocketAddress addrPort = new InetSocketAddress(port);
    isBindable = isBindableTcpPortAddress(addrPort, 
        true);
    if (!isBindable) {
      logger.log(Level.FINE, "Port "+port+" is not available, bound by *");
      return isBindable;
    }
    
    if(addr == null) {
      // no address given: test every address of every network interface
      Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
      
      for (NetworkInterface netint : Collections.list(nets)) {
        Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
        for (InetAddress inetAddress : Collections.list(inetAddresses)) {
          addrPort = new InetSocketAddress(inetAddress, port);
          isBindable = isBindableTcpPortAddress(addrPort, 
              true);
        
          if (!isBindable) {
            logger.log(Level.FINE, "Port "+port+" is not available, bound by *"+inetAddress);
            return isBindable;
          }
        }
      }
    }
    else
    {
      addrPort = new InetSocketAddress(addr, port);
      isBindable = isBindableTcpPortAddress(addrPort, 
          true);
      
      if (!isBindable) {
        logger.log(Level.FINE, "Port "+port+" is not available, bound by *"+addr);
        return isBindable;
      }
    }
    return isBindable;
    
  }
  /**
   * Determine whether the specified port is available for use by the upgrade.
   * <p>
   * The port is considered available if it is not already recorded as in use, and if a connection
   * to that new local port could be established.
   * 
   * @param addr The local address to test, or <code>null</code> for the wildcard address.
   * @param port The port number to test.
   * @return <code>true</code> if the port is available.
   *         <code>false</code> if the port is not available.
   * @throws Exception if the port number is not in the valid range or if an I/O error occurred.
   * @see #findAvailablePort(InetAddress, int, int)
   */
  public boolean isPortAvailable(InetAddress addr, int port) throws Exception {
    // Out-of-range ports throw IllegalArgumentException before any lookup. Ports recorded in items
    // count as taken without any network test, so load the file first to honour earlier
    // reservations.
    validatePortValue(port);
    boolean isRuntimeAvailable = true; 
    String conflictKey = lookupKeyByPort(port);
    if (conflictKey != null) {
      logger.log(Level.FINER, "Port "+port+" reserved: " + conflictKey);
      return false;
    }
    
    // On Windows, testPort checks the wildcard as well as each address. Elsewhere, only the single
    // wildcard or given address is tested.
    if (isWindowsFamily()) {
      try {
        return testPort(addr, port);
      } catch (IOException exc) {
        throw new Exception("Unable to check port availabilty on " + port, exc);
      }
    }

    // Check what is currently bound to the port, if anything.
    // If ip address, we are asking whether this occurs in the local runtime.
    // If wildcard, we want to be sure that we can establish a connection in the
    // local runtime to this new wildcard port.
    InetSocketAddress addrPort;
    if (addr == null) {
      addrPort = new InetSocketAddress(port);
    }
    else {
      addrPort = new InetSocketAddress(addr, port);
    }
    
    try {
      isRuntimeAvailable = isBindableTcpPortAddress(addrPort, false);
    } catch (IOException exc) {
      throw new Exception("Unable to check port availabilty on " + addrPort.toString(), exc);
    }
    
    if (!isRuntimeAvailable) {
      if (logger.isLoggable(Level.FINE)) {
        logger.finer("Port/address " + addrPort.toString() + " is not available.");
      }
      return false;
    }

    return isRuntimeAvailable;
  }

  /**
   * Find and return an available port in the range starting at lowPort through PORT_MAX_VALUE.
   * 
   * @param addr The local address to test, or <code>null</code> for the wildcard address.
   * @param lowPort The starting point of the range.
   * @return The first port number in the range which is available, if any.
   *         Return <code>0</code> if no port in the range is available.
   * @throws Exception if the starting port number is invalid.
   * @see #isPortAvailable(InetAddress, int)
   */
  public int findAvailablePort(InetAddress addr, int lowPort) throws Exception {
    // Validate the lowPort number before we use it in the default range
    validatePortValue(lowPort);
    
    // Specify a default upper limit for the possible range of port numbers.
    int highPort = PORT_MAX_VALUE;

    return obtainAvailablePort(addr, lowPort, highPort);
  }

  /** 
   * Find and return an available port in the range chosen by the caller.
   * 
   * @param addr The local address to test, or <code>null</code> for the wildcard address.
   * @param lowPort The starting point of the range to check.
   * @param highPort The ending point of the range to check.
   * @return The first port number in the range which is available, if any.
   *         Return <code>0</code> if no port in the range is available.
   * @throws Exception if an invalid value is passed in a parameter.
   * @see #isPortAvailable(InetAddress, int)
   * @see #PORT_MIN_VALUE
   * @see #PORT_MAX_VALUE
   */
  public int findAvailablePort(InetAddress addr, int lowPort, int highPort) throws Exception { 
    validatePortValue(lowPort);
    validatePortValue(highPort);
    // Equal bounds test exactly one port.
    if (lowPort > highPort) {
      throw new Exception("Invalid port range.");
    }
    return obtainAvailablePort(addr, lowPort, highPort);
  }

  /**
   * Scans upward one port at a time, and each probe opens a socket, so wide ranges are slow. Zero
   * is outside PORT_MIN_VALUE..PORT_MAX_VALUE, so it cannot be mistaken for a found port. The
   * result is not recorded; call addPort, or a later scan returns the same port.
   */
  protected int obtainAvailablePort(InetAddress addr, int lowPort, int highPort) throws Exception {
    // Check the range of possible port values for an available port.
    for (int port=lowPort; port<=highPort; port++) {
      if (isPortAvailable(addr, port)) {
        return port;
      }
    }

    // No port available
    return 0;
  }

  /**
   * Add an entry indicating that the given port is in use by the specified
   * name and the specific endpoint.
   * 
   * @param componentName Name of the component using the port.
   * @param endpointName Name of the endpoint using the port.
   * @param port Integer value of port to add.
   * @throws IllegalArgumentException if the component name contains the separator character.
   */
  public void addPort(String componentName, String endpointName, int port) throws IllegalArgumentException {
    // The name must not contain the separator, or prefix matching in removeEntries could hit
    // another component's keys. A null name throws NullPointerException here. The endpoint name is
    // not checked.
    if (componentName.contains(PARSER_NAME_SEPARATOR))
      throw new IllegalArgumentException("Component name must not contain '"+PARSER_NAME_SEPARATOR+"' character.");
    
    logger.log(Level.FINE, 
        "Port tracker adding port: {0,number,#} for {1} / {2}", 
        new Object[] {port, componentName, endpointName} );
    
    addEntry(componentName, endpointName, port);
  }

  /**
   * Remove all port entries for the designated component.
   * 
   * Removal at this level may remove multiple entries when component name 
   * represents a component type containing should-be unique name elements.
   * 
   * @param componentName Name of the component whose ports are to be removed.
   */
  public void removePorts(String componentName) {
    logger.log(Level.FINER, "Port tracker removing ports for component: {0}", componentName);
    removeEntries(componentName);
  }
  
  /**
   * Create a new file instance whose path is a concatenation of parent file path
   * and children file path strings.
   * 
   * @param parent base path to start with
   * @param children one or more child components
   * @return the concatenated file.
   */
  public File concatNames(File parent, String... children) {
    StringBuilder sb = new StringBuilder(parent.getPath());
    for (String child : children) {
      // The parent path must be non-empty, or charAt(-1) throws StringIndexOutOfBoundsException. A
      // separator is added only when missing, so a parent ending in one is not doubled. For
      // example, "inst" plus "config", "OPMN", "opmn" gives "inst/config/OPMN/opmn" on a '/'
      // platform.
      char endChar = sb.charAt(sb.length()-1);
      // only add file separator as needed
      if (endChar != File.separatorChar) sb.append(File.separatorChar);
      sb.append(child);
    }
    return new File(sb.toString());
  }
  
  /**
   * Return a file for the conventional location for component configuration information.
   * @param oracleInstance The root directory of the Oracle Instance
   * @param componentType the type of component for which configuration is sought.
   * @param componentName the name of the component.
   * @return File for the configuration directory.
   */
  public File getComponentConfigDir(File oracleInstance, String componentType, String componentName) {
    return concatNames(oracleInstance, "config", componentType, componentName);
  }
  
  /**
   * Use system call to determine if O/S family is Windows.
   * 
   * @return <code>true</code> if the O/S is a member of Windows family.
   */
  public boolean isWindowsFamily() {
    // Any os.name beginning with "Windows" counts. A missing os.name property would throw
    // NullPointerException.
    return System.getProperty("os.name").startsWith("Windows");
  }

  /**
   * Load the temp port records from file.
   * <p>
   * Method loads records from the file into a new Properties collection.
   * @return the loaded records, or <code>null</code> if the file could not be
   *         opened or closed.
   * @throws Exception if I/O fails when reading the opened records file.
   */
  public Properties readUpgradePortsFromFile() throws Exception {
    BufferedReader from = null;

    // A missing or unopenable file yields null rather than an exception: when open fails, "from"
    // stays null and the return in finally discards the exception thrown by the catch. Failures
    // inside load still propagate, because by then "from" is set.
    Properties tempItems = null;
	File tmpFile = null;
    try {
      File tmpDir = getComponentConfigDir(oracleInstance, OPMN_COMPONENT_TYPE, OPMN_COMPONENT_NAME); 
      tmpFile = new File(tmpDir, UPGRADE_PROPERTY_FILENAME);
      from = new BufferedReader(new FileReader(tmpFile));

      // load items from file
      tempItems = new Properties();
      tempItems.load(from);
      
    } catch (IOException e) {
      throw new Exception("Unable to read port records file: " + tmpFile, e);
    } finally {
      if (from != null) {
        try {
          from.close();
        } catch (IOException e) {
          e.printStackTrace();
          // Returning here also swallows any exception from load, so a close failure always yields
          // null.
          return null;
        }
      } else {
        // the upgrade ports file could not be opened
        return null;
      }
    }
    
    return tempItems;
  }
  
  public void writeUpgradeToFile(Properties tempItems ) throws Exception{
	  BufferedWriter writer = null;
	  File tmpFile = null;

	    try {
	      File tmpDir = getComponentConfigDir(oracleInstance, OPMN_COMPONENT_TYPE, OPMN_COMPONENT_NAME); 
	      tmpFile = new File(tmpDir, UPGRADE_PROPERTY_FILENAME);
	      if(!tmpFile.exists()){
	    	  tmpFile.createNewFile();
	      }
	      // Every call overwrites the file with just tempItems, so earlier contents are not
	      // merged.
	      writer = new BufferedWriter(new FileWriter(tmpFile));
	  
	      String comments  = "This file was generated during 10g to 11g upgrade and is meant to store ports mapping during the upgrade process.";
	      tempItems.store(writer, comments);

	    } catch (IOException e) {
	      throw new Exception("Unable to write port records file: " + tmpFile, e);
	    } finally {
	      if (writer != null) {
	        try {
	          writer.close();
	        } catch (IOException e) {
	          // A close failure propagates unwrapped and replaces any exception already thrown
	          // from the try block.
	          throw e;
	        }
	      }
	    }
  }
  
  public void cleanUpgradePortsFile(){
	  File tmpDir = getComponentConfigDir(oracleInstance, OPMN_COMPONENT_TYPE,
				OPMN_COMPONENT_NAME);
		File tmpFile = new File(tmpDir, UPGRADE_PROPERTY_FILENAME);
		// A missing or read-only file is left alone and nothing is reported.
		if (tmpFile.exists() && tmpFile.canWrite()) { // only an existing, writable temp file can be removed
	    	tmpFile.delete(); // delete the temporary upgrade file used for storing ports.
	    }
  }
}
