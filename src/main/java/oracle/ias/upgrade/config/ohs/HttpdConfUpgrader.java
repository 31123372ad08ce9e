/*
 * Converts one parsed 10g server configuration tree into the 11g output tree and writes it.
 * upgrade(ConfigTree) sends each top-level element through the recursive upgrade(FileElement,
 * Container), which copies comments, rebuilds containers with 11g module names and hands each
 * directive to the strategy that actionMap holds for its lower-cased name, or to PassThruAction.
 * Port, ServerName, Listen and SSL wallet settings are recorded in static lists and emitted at a
 * VirtualHost's terminator or, after httpd.conf, by addsaveddirectives. Unless ports are retained,
 * 10g ports are then paired with ports of the reference 11g file or given free ports, and the
 * Listen, NameVirtualHost, ServerName and VirtualHost values are rewritten.
 */
package oracle.ias.upgrade.config.ohs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.ias.upgrade.ResourceBundleManager;
import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ias.upgrade.util.CopyFile;
import oracle.ohs.parser.CommentLine;
import oracle.ohs.parser.ConfigTree;
import oracle.ohs.parser.Container;
import oracle.ohs.parser.ContainerTerminator;
import oracle.ohs.parser.Directive;
import oracle.ohs.parser.DirectiveLine;
import oracle.ohs.parser.FileElement;
import oracle.ohs.parser.FileSystemFileHandler;
import oracle.ohs.parser.IncludedFile;
import oracle.ohs.parser.ParserException;
import oracle.security.pki.OracleWallet;

/**
 * This class provides the upgrade functionality for httpd.conf.
 */
public class HttpdConfUpgrader implements ConfUpgraderType {

  private static final long serialVersionUID = 1L;

  /**
   * Reference 11g tree, parsed on the first getConfig11 call and reused by this instance
   * afterwards, so later calls return this same tree whatever file name they compute.
   */
  private ConfigTree configTree11 = null;

  /**
   * Supplies the destination config directory, the retain-ports flag, the logger and the test
   * flag, and upgrades other files by name through upgrade(String).
   */
  private HttpdConfUpgradeItem upgradeItem = null;

  /**
   * Output tree; everything the actions add ends up under its global container, and
   * upgrade(ConfigTree) writes it as its last step.
   */
  private ConfigTree newConfigTree = null;
  
  /**
   * The 10g tree being upgraded, set at the start of upgrade(ConfigTree); its root file name picks
   * the httpd.conf and mod_osso.conf branches and gives getConfig11 the file to look up.
   */
  private ConfigTree configTree10 = null;

  private Boolean isEOF10file = false;

  /**
   * Ports of 10g VirtualHosts whose last SSLEngine is on; after partitioning, only those also
   * named by a Listen line are kept.
   */
  private List<String> https10gListenList = new ArrayList<String>();

  /**
   * Ports taken from 10g Listen values (or the last Port value); after partitioning it holds only
   * the non-https ports, plus any 10g https ports left without an 11g partner.
   */
  private List<String> all10gListenList = new ArrayList<String>();
  
  /**
   * Same as https10gListenList, but read from the reference 11g file held in container11Temp.
   */
  private List<String> https11gListenList = new ArrayList<String>();
  
  /**
   * Same as all10gListenList, but read from the reference 11g file; receives the 11g https ports
   * left over after pairing.
   */
  private List<String> all11gListenList = new ArrayList<String>();
  
  /**
   * 10g plain ports that got no 11g partner; each is given the first free port above it.
   */
  private List<String> portsSearchList = new ArrayList<String>();

  /**
   * Static prefork container that MaxClientsAction fills with top-level process-tuning directives;
   * addsaveddirectives appends it to the output tree. Being static, it is shared by every upgrader
   * instance.
   */
  private static Container preforkContainer11 = 
    new Container("IfModule", "mpm_prefork_module");
  
  /**
   * Directives held back from the main server scope (Port, ServerName, BindAddress,
   * ResourceConfig, AccessConfig, SSLEngine, SSLWallet, SSLWalletPassword, Listen);
   * addsaveddirectives reads the last value of each name. Static, so shared by all instances.
   */
  private static LinkedList<FileElement> savedElements = new LinkedList<FileElement>();
  /**
   * Port, ServerName, SSLEngine and wallet directives seen inside the current VirtualHost; read
   * and emptied when that VirtualHost's terminator is reached.
   */
  private static LinkedList<FileElement> savedElementsVH = new LinkedList<FileElement>();
  /**
   * True from an opening VirtualHost container until its terminator; the save actions use it to
   * choose between savedElementsVH and savedElements.
   */
  private static Boolean isVHost=false;
  /**
   * True while a mod_osso.c IfModule is being upgraded or while the root file is mod_osso.conf;
   * DefaultAction then turns AuthType Basic into Osso.
   */
  private static Boolean ismodOsso=false;
  /**
   * Set when OssoSecureCookies appears outside a virtual host; the 11g reference value is then not
   * copied at the mod_osso.c terminator.
   */
  private static Boolean isossoSecCookies=false;
  /**
   * Set by DocumentRootAction when an OssoConfigFile is not carried over because ports are not
   * retained; drives the warning at the mod_osso.c terminator and is reset there.
   */
  private static Boolean isossoConfigFile=false;
  
  /**
   * Output global container, set only when the root file is mod_osso.conf; LoadModuleAction then
   * inserts the osso_module LoadModule before the mod_osso.c IfModule instead of inside it.
   */
  private static Container globalContainer=null;
  
  /**
   * Global container of the reference 11g file from getConfig11; source of the 11g Listen ports
   * and of the DirectoryIndex, OssoSecureCookies and OssoConfigFile lines copied in. Fetched again
   * after each included file.
   */
  private static Container container11Temp=null;

  static private Properties portsMap = new Properties();
  
  /** 
   * A mapping between directive names and strategies.
   */
  private static Map<String, ActionType> actionMap = new HashMap<String, ActionType>();
  static {
    // Keys are lower case because upgrade lower-cases each directive name before the lookup. These
    // process-tuning names go to MaxClientsAction, which moves top-level ones into the prefork
    // container.
    actionMap.put("maxclients", MaxClientsAction.getInstance());
    actionMap.put("maxrequestsperchild", MaxClientsAction.getInstance());
    actionMap.put("maxspareservers", MaxClientsAction.getInstance());
    actionMap.put("minspareservers", MaxClientsAction.getInstance());
    actionMap.put("startservers", MaxClientsAction.getInstance());
    actionMap.put("sendbuffersize", MaxClientsAction.getInstance());

    // SaveAction only records these; they are written later by addsaveddirectives or at the
    // VirtualHost terminator.
    actionMap.put("port", SaveAction.getInstance());
    actionMap.put("bindaddress", SaveAction.getInstance());
    actionMap.put("servername", SaveAction.getInstance());
    actionMap.put("servertype", ActionType.RemoveAction.getInstance());
    actionMap.put("opmnhostport", ActionType.RemoveAction.getInstance());

    // AddModule and LoadModule share one strategy, which rewrites module names and library paths
    // and drops modules with no 11g counterpart.
    actionMap.put("addmodule", LoadModuleAction.getInstance());

    actionMap.put("clearmodulelist", ActionType.RemoveAction.getInstance());
    actionMap.put("refererlog", ActionType.RemoveAction.getInstance());
    actionMap.put("refererignore", ActionType.RemoveAction.getInstance());
    actionMap.put("loadmodule", LoadModuleAction.getInstance());

    // Path-bearing directives go to DocumentRootAction, which rewrites their paths through
    // getPath11.
    actionMap.put("serverroot", DocumentRootAction.getInstance());
    actionMap.put("documentroot", DocumentRootAction.getInstance());
    actionMap.put("errorlog", DocumentRootAction.getInstance());
    actionMap.put("pidfile", DocumentRootAction.getInstance());
    actionMap.put("scoreboardfile", DocumentRootAction.getInstance());
    actionMap.put("customlog", DocumentRootAction.getInstance());
    actionMap.put("mimemagicfile", DocumentRootAction.getInstance());
    actionMap.put("typesconfig", DocumentRootAction.getInstance());
    actionMap.put("alias", DocumentRootAction.getInstance());
    actionMap.put("scriptalias", DocumentRootAction.getInstance());
    // IncludeAction keeps only an include of ssl.conf, comments out a few known files and drops
    // the rest.
    actionMap.put("include", IncludeAction.getInstance());

    // DefaultAction makes small per-name edits or renames, then adds the directive.
    actionMap.put("errordocument", DefaultAction.getInstance());
    actionMap.put("resourceconfig", SaveAction.getInstance());
    actionMap.put("accessconfig", SaveAction.getInstance());
    actionMap.put("cachenegotiateddocs", DefaultAction.getInstance());
    actionMap.put("fancyindexing", DefaultAction.getInstance());
    actionMap.put("readmename", DefaultAction.getInstance());
    actionMap.put("headername", DefaultAction.getInstance());
    actionMap.put("agentlog", DefaultAction.getInstance());
    actionMap.put("ssllog", DefaultAction.getInstance());
    actionMap.put("sslloglevel", DefaultAction.getInstance());
    actionMap.put("directoryindex", DefaultAction.getInstance());
    actionMap.put("transferlog", DocumentRootAction.getInstance());
    actionMap.put("sslsessioncache", DocumentRootAction.getInstance());
    actionMap.put("sslmutex", DocumentRootAction.getInstance());
    // Wallet location and password are only recorded; addsavedSSLdirectives uses them to copy the
    // wallet and emit SSLWallet.
    actionMap.put("sslwallet", SslwalletAction.getInstance());
    actionMap.put("sslwalletpassword", SslwalletPasswordAction.getInstance());
    actionMap.put("sslengine", SaveAction.getInstance());
    actionMap.put("sslprotocol", DefaultAction.getInstance());
    actionMap.put("ossoconfigfile", DocumentRootAction.getInstance());
    actionMap.put("authtype", DefaultAction.getInstance());
    actionMap.put("ossosecurecookies", DefaultAction.getInstance());
    
  }

  /**
   * Constructor.
   * @param upgradeItem
   * @param newConfigTree
   *   The 11g configuration tree that receives the upgraded directives.     
   */
  public HttpdConfUpgrader(final HttpdConfUpgradeItem upgradeItem,
    final ConfigTree newConfigTree) {
    // Nothing is parsed here; the reference 11g tree is loaded when upgrade first calls
    // getConfig11.
    this.upgradeItem = upgradeItem;
    this.newConfigTree = newConfigTree;
  }

  /**
   * Upgrades the given 10g configuration tree into the new 11g tree and writes it.
   */
  public void upgrade(final ConfigTree configTree) throws UpgradeException {
    // Must be set before getConfig11 runs, since that method derives the 11g file name from this
    // tree's root file.
    configTree10 = configTree;
    
    // Clean up the upgrade ports file when starting with httpd.conf
    if(configTree10.getRootfile().endsWith("httpd.conf") && upgradeItem.isRetainPorts() != true) {
      Logger logger = Logger.getLogger("HttpConfUpgrader");
      // The tracker works on the ports files under the destination instance path; clearing the
      // upgrade ports file here makes httpd.conf start a fresh 10g-to-11g mapping.
      PortTracker pt = new PortTracker(new File(upgradeItem.getDestInstancePath()), logger);
      pt.cleanUpgradePortsFile();
    }
    
    // Only top-level elements are taken here; nested ones are reached by the recursive upgrade.
    LinkedList<FileElement> elements = configTree.getGlobalContainer().getAllElements();

    Container container11;
    // For mod_osso.conf a new IfModule mod_osso.c is created in the output, and the 10g mod_osso.c
    // IfModule is not rebuilt by the recursion, so its children land in this one container.
    // globalContainer is kept so the osso LoadModule can be placed before it.
    if (configTree10.getRootfile().endsWith("mod_osso.conf")) {
      container11 = new Container("IfModule", "mod_osso.c");
      newConfigTree.getGlobalContainer().add(container11);
      ismodOsso=true;
      globalContainer=newConfigTree.getGlobalContainer();
    }
    else {
      ismodOsso=false;
           container11 = newConfigTree.getGlobalContainer();
    }
    // Fetched before the walk because DefaultAction and the mod_osso.c terminator read
    // container11Temp.
    container11Temp=getConfig11(upgradeItem);
    
    // Order matters: isVHost and the saved lists rely on seeing a container's opening, its
    // contents and its terminator in sequence.
    for (FileElement element : elements) {
      upgrade(element, container11);
    }

    if (configTree10.getRootfile().endsWith("httpd.conf")) {
      // Runs after the whole tree so the saved main-server directives follow all other content; it
      // also upgrades srm.conf and access.conf, or the files named by ResourceConfig and
      // AccessConfig, through upgradeItem.
      addsaveddirectives();
    }
    
    // Map the 10g ports onto free 11g ports unless the ports are retained
    if (upgradeItem.isRetainPorts() != true) {
      try
      {
        Logger logger = Logger.getLogger("HttpConfUpgrader");
        // A second tracker; for httpd.conf the upgrade ports file is cleared again just before it
        // is read below.
        PortTracker p = new PortTracker(new File(upgradeItem.getDestInstancePath()), logger);
        if (configTree10.getRootfile().endsWith("httpd.conf")) {
          p.cleanUpgradePortsFile();
        }
      // read the current upgrade port file
      Properties mapPortProps = p.readUpgradePortsFromFile();
      // A missing ports file is treated as an empty mapping.
      if (mapPortProps == null) {
        mapPortProps = new Properties();
      }
      // Create map of duplicate ports, 10g -> 11g
      // check if 10g httpd.conf has any port information        
      LinkedList<DirectiveLine> listenDirs10g = configTree10.getGlobalContainer().findDirectiveByName("Listen", true, false, true);
      if ((listenDirs10g != null)) {
        // we got listen ports in 10g httpd.conf
        for (DirectiveLine directiveLine10g : listenDirs10g) {
          all10gListenList.add(directiveLine10g.getValue().substring(directiveLine10g.getValue().indexOf(":")+1));
        }
      }
      else if(configTree10.getRootfile().endsWith("httpd.conf")){
        // check if there is port defined with Port tag
        listenDirs10g = configTree10.getGlobalContainer().findDirectiveByName("Port", true, true, false);
        // Only the last Port directive is used, and only for httpd.conf.
        all10gListenList.add(listenDirs10g.getLast().getValue());          
      }
      
      LinkedList<Container> vHcontainers = configTree10.getGlobalContainer().findContainerByName
        ("VirtualHost", true, false, false);
      LinkedList<DirectiveLine> dirs=null;
      for (Container vHcontainer : vHcontainers)
      {
        // Only values with a colon such as "*:4443" are considered; the text after the colon is
        // the port.
        if(vHcontainer.getValue().indexOf(":") != -1)
        {
          dirs=vHcontainer.findDirectiveByName("SSLEngine", true, false, false);
          // The last SSLEngine in the container decides, compared case-insensitively with "on".
          if(dirs != null && dirs.size() > 0 && dirs.getLast().getValue().equalsIgnoreCase("on"))
          {
            https10gListenList.add(vHcontainer.getValue().substring(vHcontainer.getValue().indexOf(":")+1));
          }
        }  
      }
      // keep only the https ports that are also Listen ports
      if(https10gListenList != null)
      {
       // After this and the next line the lists are disjoint: with Listen 7777 and 4443 and a
       // VirtualHost *:4443 with SSLEngine on, https holds [4443] and all holds [7777].
       https10gListenList.retainAll(all10gListenList);
      }
      all10gListenList.removeAll(https10gListenList);
      
      // Map Listen directives now
      // read out the 11g httpd.conf and see if any of the ports are duplicate
      if(container11Temp != null)
      {
        // Same colon split as for the 10g Listen values.
        LinkedList<DirectiveLine> listenDirs11g = container11Temp.findDirectiveByName("Listen", true, true, true);
        for (DirectiveLine directiveLine11g : listenDirs11g) {
          all11gListenList.add(directiveLine11g.getValue().substring(directiveLine11g.getValue().indexOf(":")+1));
        }
        // Https ports of the reference 11g file are found the same way as for 10g.
        vHcontainers = container11Temp.findContainerByName("VirtualHost", true, false, false);
        for (Container vHcontainer : vHcontainers) 
        {
          if(vHcontainer.getValue().indexOf(":") != -1)
          {
            dirs=vHcontainer.findDirectiveByName("SSLEngine", true, false, false);
            if(dirs != null && dirs.size() > 0 && dirs.getLast().getValue().equalsIgnoreCase("on"))
            {
              https11gListenList.add(vHcontainer.getValue().substring(vHcontainer.getValue().indexOf(":")+1));
            }
          }  
        }
      }
      // create exclusive 11gList which is part of both lists
      if(https11gListenList != null)
      {
       // Same partition as for 10g, so https and plain 11g ports are paired separately.
       https11gListenList.retainAll(all11gListenList);
      }
      all11gListenList.removeAll(https11gListenList);
      
      //create 'mapPortProps' and 'portsSearchList'
      int j = 0;
      // Pairing is by position: the first 10g https port maps to the first 11g https port, and so
      // on up to the shorter list.
      for (j = 0; (j < https11gListenList.size()) && (j < https10gListenList.size()); j++) {
        mapPortProps.setProperty(https10gListenList.get(j), https11gListenList.get(j));
      }
      
      // Unpaired https ports move to their own side's plain list: extra 11g ones become plain
      // targets, extra 10g ones become plain sources.
      if(https11gListenList.size() > https10gListenList.size())
      {
        all11gListenList.addAll(https11gListenList.subList((https10gListenList.size()),https11gListenList.size()));
      }
      else if(https11gListenList.size() < https10gListenList.size())
      {
        all10gListenList.addAll(https10gListenList.subList((https11gListenList.size()),https10gListenList.size()));
      }
      // Plain ports are paired by position too; j ends at the shorter list's size.
      for (j = 0; (j < all11gListenList.size()) && (j < all10gListenList.size()); j++) {
        mapPortProps.setProperty(all10gListenList.get(j), all11gListenList.get(j));
      }
      // Example: 10g plain [7777, 7778] and 11g plain [7777] map 7777 to 7777, leave j at 1, and
      // put [7778] in the search list.
      if(j < all10gListenList.size())
      {
        portsSearchList = all10gListenList.subList(j, all10gListenList.size());
      }
      
      // Loads the tracker's port data before isPortAvailable and addPort use it.
      p.readFromFile();
      // Set the address to "0.0.0.0"
      byte[] addrbytes = {0, 0, 0, 0};
      String progressString = ""; 
      // The all-zero IPv4 address is the wildcard address, so availability is asked for all
      // interfaces.
      InetAddress addr = InetAddress.getByAddress(addrbytes);
      
      for (String port : portsSearchList) {
        // A non-numeric port throws here. The exception is caught below and stops the upgrade
        // before the tree is written.
        int inputPort = Integer.parseInt(port);
        // Ports below 1025 are raised to 1025, and the search starts one above: 80 is tried from
        // 1026 upward, 7778 from 7779.
        if (inputPort < 1025)
          inputPort = 1025;

        // The first free port is recorded for "ohs1" under ListenPortUpgrade-<port> and in the
        // mapping; if none is found below 65535 the port gets no mapping entry and keeps its
        // value.
        for (int i = inputPort + 1; i < 65535; i++) {
          if (p.isPortAvailable(addr, i)) {
            p.addPort("ohs1", "ListenPortUpgrade-" + port, i);
            mapPortProps.setProperty(port, Integer.toString(i));
            break;
          }
        }
      }
      
      // The mapping is stored so that later root files read it back at readUpgradePortsFromFile.
      p.writeToFile();
      // Persists the 10g-to-11g mapping for readUpgradePortsFromFile.
      p.writeUpgradeToFile(mapPortProps);
      
        // before going to write upgrades 11g file change the 11g
        // httpd.conf, replace if required
        String map11gValue = null;
        LinkedList<DirectiveLine> listenDLs = newConfigTree.getGlobalContainer().findDirectiveByName("Listen", true, false, true);
        for (DirectiveLine directiveLine : listenDLs) {
          map11gValue = mapPortProps.getProperty(directiveLine.getValue().substring(directiveLine.getValue().indexOf(":")+1));
          if(map11gValue == null)
            continue;
          if(directiveLine.getValue().indexOf(":") != -1)
          {
            map11gValue = directiveLine.getValue().substring(0, directiveLine.getValue().indexOf(":")+1) + map11gValue;
          }
          // The line is detached from its owning container, changed, and added back to that same
          // container.
          Container parentContainer = directiveLine.getOwningContainer();
          parentContainer.remove(directiveLine);
          directiveLine.setValue(map11gValue);
          parentContainer.add(directiveLine); 
        }
        // NameVirtualHost values are mapped the same way as Listen values.
        LinkedList<DirectiveLine> nameVHDLs = newConfigTree.getGlobalContainer().findDirectiveByName("NameVirtualHost", true, false, true);
        for (DirectiveLine directiveLine : nameVHDLs) {
          map11gValue = mapPortProps.getProperty(directiveLine.getValue().substring(directiveLine.getValue().indexOf(":")+1));
          if(map11gValue == null)
            continue;
          if(directiveLine.getValue().indexOf(":") != -1)
          {
            // add the IP part if it existed in source of NameVirtualHost 
            map11gValue = directiveLine.getValue().substring(0, directiveLine.getValue().indexOf(":")+1) + map11gValue;
          }
          Container parentContainer = directiveLine.getOwningContainer();
          parentContainer.remove(directiveLine);
          directiveLine.setValue(map11gValue);
          parentContainer.add(directiveLine); 
        }
        // now iterate through ServerName
        
        LinkedList<DirectiveLine> nameSNDLs = newConfigTree.getGlobalContainer().findDirectiveByName("ServerName", true, false, true);
        // A ServerName without a colon is looked up by its whole value.
        for (DirectiveLine directiveLine : nameSNDLs) {
          map11gValue = mapPortProps.getProperty(directiveLine.getValue().substring(directiveLine.getValue().indexOf(":")+1));
          if(map11gValue == null)
            continue;
          if(directiveLine.getValue().indexOf(":") != -1)
          {
            // add the IP part if it existed in source of ServerName 
            map11gValue = directiveLine.getValue().substring(0, directiveLine.getValue().indexOf(":")+1) + map11gValue;
          }
          Container parentContainer = directiveLine.getOwningContainer();
          parentContainer.remove(directiveLine);
          directiveLine.setValue(map11gValue);
          parentContainer.add(directiveLine); 
        }
        // now iterate through VirtualHost
        LinkedList<Container> vHostContainers = newConfigTree.getGlobalContainer().findContainerByName
          ("VirtualHost", true, false, true);
          // VirtualHost container values such as "*:7777" are mapped the same way, keeping the
          // "*:" prefix.
          for (Container container : vHostContainers) {
            map11gValue = mapPortProps.getProperty(container.getValue().substring(container.getValue().indexOf(":")+1));
            if(map11gValue == null)
              continue;
            if(container.getValue().indexOf(":") != -1)
            {
              // add the IP part if it existed in source of VirtualHost 
              map11gValue = container.getValue().substring(0, container.getValue().indexOf(":")+1) + map11gValue;
            }
            Container parentContainer = container.getOwningContainer();
            parentContainer.remove(container);
            container.setValue(map11gValue);
            parentContainer.add(container); 
          }
        
      }
      catch (Exception e) {
      // Any failure in the port mapping, including a non-numeric port, ends the upgrade here, so
      // the write below is not reached.
      e.printStackTrace();
      throw new UpgradeException(ResourceBundleManager.
        getPluginsString("OHS_UNEXPECTED_EXCEPTION", new String[]{configTree.getRootfile()}), e);
      }
    }

    try {
      // Written whether or not ports were retained; an IOException is reported with the 10g root
      // file name.
      newConfigTree.write();
      upgradeItem.getLogger().fine("Result => " + newConfigTree.getRootfile());
    } catch (IOException e) {
      String localizedMsg = ResourceBundleManager.
        getPluginsString("OHS_UPGRADE_WRITE_ERROR", new String[]{configTree.getRootfile()});
      throw new UpgradeException(localizedMsg, e);
    }
  }

  /**
   * Private method which retrieves the instances of matching 11g config files.
   * It reads from upgradeItem.destConfigDir, either directly or from its
   * moduleconf subdirectory, the file named like the current 10g root file.
   * 
   * @param upgradeItem
   * @return
   * @throws UpgradeException
   */
  private Container getConfig11(final HttpdConfUpgradeItem upgradeItem) throws UpgradeException {

    // Only the base name is kept: ".../conf/mod_osso.conf" gives "mod_osso.conf".
    String currentConfigFile10 = configTree10.getRootfile();
    currentConfigFile10 = currentConfigFile10.substring(currentConfigFile10.lastIndexOf(Common.FILE_SEPARATOR) + 1);
    
    String currentConfigFile11;
    // httpd.conf, ssl.conf and dms.conf are looked up directly in destConfigDir; any other name
    // under its moduleconf subdirectory, for example destConfigDir/moduleconf/mod_osso.conf.
    if (currentConfigFile10.endsWith("httpd.conf") ||
        currentConfigFile10.endsWith("ssl.conf") ||
        currentConfigFile10.endsWith("dms.conf")) {
        currentConfigFile11 = upgradeItem.destConfigDir +
                              Common.FILE_SEPARATOR +
                              currentConfigFile10;
    } else {  
        currentConfigFile11 = upgradeItem.destConfigDir +
                              Common.FILE_SEPARATOR +
                              "moduleconf" +
                              Common.FILE_SEPARATOR +
                              currentConfigFile10;
    }
    
    // Parsed only once per instance; a later call returns the first tree even when the computed
    // file name differs.
    if (configTree11 == null) {
      configTree11 = new ConfigTree( currentConfigFile11 , new FileSystemFileHandler());

      try {
        configTree11.parse(true);
      } catch (ParserException ex) {
        // Both errors name getReferenceOhs11Config rather than the computed path.
        String localizedMsg = ResourceBundleManager.
          getPluginsString("OHS_CONF_FILE_PARSE_ERROR", new String[]{upgradeItem.
           getReferenceOhs11Config()});
         throw new UpgradeException(localizedMsg, ex);
      } catch (IOException ex) {
        String localizedMsg = ResourceBundleManager.
          getPluginsString("OHS_UPGRADE_READ_ERROR", new String[]{upgradeItem.
           getReferenceOhs11Config()});
        throw new UpgradeException(localizedMsg, ex);
      }
    }

    // Callers search this container for Listen, VirtualHost, DirectoryIndex, OssoSecureCookies and
    // OssoConfigFile entries.
    return configTree11.getGlobalContainer();
  }

  /**
   * This method takes a FileElement in the 10g configuration and based on the
   * type of the FileElement (Container, Directive, CommentLine, IncludedFile)
   * performs the upgrade on it.
   * 
   * @param element
   * @param container
   * @throws UpgradeException
   */
  public void upgrade(FileElement element,
                      Container container)
   throws UpgradeException {

    /*
     * An included file is upgraded through the upgrade item, after which
     * the matching 11g container is fetched again.
     */
    if (element instanceof IncludedFile) {
      // The quoted value is stripped of quotes and the file upgraded through upgradeItem; there is
      // no return, so the element still goes through the checks below.
      String directiveValue = ((Directive)element).getValue().replace("\"", "");
      upgradeItem.upgrade(directiveValue);
      container11Temp = getConfig11(upgradeItem);
    }

    // Comments are copied into the current output container as they are.
    if (element instanceof CommentLine) {
      container.add(element);
      return;
    }

    // A terminator is never added to the output; it only closes the VirtualHost or mod_osso.c
    // handling of its 10g owning container.
    if (element instanceof ContainerTerminator) {
      String port="";
      String servername="";
      String sslwallet="";
      String sslwalletpassword="";
      String sslengine="";

      // For each saved name the last value wins, so a second Port in the same virtual host
      // replaces the first.
      if ((element.getOwningContainer().getName()).equals("VirtualHost"))
      {
          for (FileElement elementsaved : savedElementsVH)
          {
            String directiveValue = ((Directive)elementsaved).getValue();
            String directiveName = ((Directive)elementsaved).getName();
            if (directiveName.equalsIgnoreCase("Port"))
            {
              port=directiveValue;
            }
            else if (directiveName.equalsIgnoreCase("ServerName"))
            {
              servername=directiveValue;
            }
            else if (directiveName.equalsIgnoreCase("sslwallet"))
            {
              sslwallet=directiveValue;
            }
            else if (directiveName.equalsIgnoreCase("sslengine"))
            {
              sslengine=directiveValue;
            }
            else if (directiveName.equalsIgnoreCase("sslwalletpassword"))
            {
              sslwalletpassword=directiveValue;
            }
          }
        
        // Cleared here so directives after this virtual host are saved in the main server list
        // again.
        isVHost=false;
        // reset savedElements
        int vhSize = savedElementsVH.size();
        // Empties the list so the next VirtualHost starts with no saved directives.
        for(int i = 0; i < vhSize ; i++ )
        {
         savedElementsVH.removeLast();
        }

        if (!("".equals(servername)))
        {
         if (!("".equals(port)))
          container.add(new DirectiveLine("ServerName", servername+":"+port, ""));
         else
          container.add(new DirectiveLine("ServerName", servername, ""));
        }
        
        // Add the saved SSL directives of this virtual host
        addsavedSSLdirectives(sslwalletpassword,sslwallet,sslengine,container, 
                              element.getOwningContainer().getValue());
        
      } else if ((element.getOwningContainer().getName()).equals("IfModule") 
                 && (element.getOwningContainer().getValue()).equals("mod_osso.c")) {
         // Outside a mod_osso.conf run, leaving the mod_osso.c container stops AuthType Basic from
         // being turned into Osso.
         if(!configTree10.getRootfile().endsWith("mod_osso.conf")) {
           ismodOsso=false;
         }
         if(container11Temp != null) 
         {
         // OssoSecureCookies from the 11g reference are copied in unless the 10g file set one
         // outside a virtual host.
         if(!isossoSecCookies) {
           LinkedList<DirectiveLine> modOssoGlobalOSCDirs = container11Temp.findDirectiveByName
             ("OssoSecureCookies", true, true, false);
           for (DirectiveLine directiveLine : modOssoGlobalOSCDirs) 
           {
              container.add(directiveLine);
           }
         }
         // When ports are retained, DocumentRootAction has already carried over the 10g
         // OssoConfigFile, so this lookup runs only otherwise.
         if (upgradeItem.isRetainPorts() != true)
         {
         // check if 11g has osso_config_file defined
         LinkedList<DirectiveLine> ossoConfigFileDLs = container11Temp.findDirectiveByName("OssoConfigFile", true, false, false);
         // The last OssoConfigFile of the 11g reference is used.
         if( ossoConfigFileDLs.size() > 0 ){
           // if there is at least one OssoConfigFile tag set to the last occurance in 11g
           container.add(new DirectiveLine("OssoConfigFile", ossoConfigFileDLs.getLast().getValue(), " "));
         }
         else if(isossoConfigFile)
         { 
           upgradeItem.getLogger().warning("OssoConfigFile directive MISSING in 11g!!." +
           		"10g probably registered with osso server but 11g is probably not." +
           		"If you need Osso authentication,please register OHS with  osso server manually.");
         }
         }
         // reset the flag in case we run into another mod_osso container
         isossoConfigFile=false;
         } 
      }
      // Ends terminator handling for all container types, including ones not matched above.
      return;
    }

    /*
     * This section of the code handles the recursion for upgrading a configuration file.
     * It involves grabbing all the DirectiveTypes and calling upgrade on each of them.
     * If the directive has any more containers within it then this is repeated until the
     * no more directives or containers are found.
     */
    if (element instanceof Container) {
      // Each run of backslashes in a container value becomes a single slash: "C:\\conf\\\\x"
      // becomes "C:/conf/x".
      String directiveMod=((Directive)element).getValue();
      directiveMod = directiveMod.replaceAll("[\\\\]+", "/");
      ((Directive)element).setValue(directiveMod);
      // Set at the opening so every directive inside is saved to the virtual-host list.
      if ("VirtualHost".equals(((Directive)element).getName())) {
        isVHost=true;
      }
      // A mod_jserv container is dropped together with all its contents, since the method returns
      // before the recursion.
      if (("mod_jserv").equals((((Directive)element).getValue()))) {
        return;
      } else if ("Directory".equals(((Directive)element).getName())) {
        ((Directive)element).setValue(getPath11(((Directive)element).getValue(), upgradeItem));                
      }
      
      Container container11;

      // A value beginning "proxy:" becomes a Proxy container whose value is the text from the
      // first colon on.
      if((((Directive)element).getValue()).startsWith("proxy:")) {
        container11 = new Container("Proxy", ((Directive)element).getValue().substring(((Directive)element).getValue().indexOf(':')));
        container.add(container11);
      } else if ("IfModule".equals(((Directive)element).getName()) && "mod_osso.c".equals(((Directive)element).getValue()) &&
          configTree10.getRootfile().endsWith("mod_osso.conf")) {
        container11 = container;
      } else if ("IfModule".equals(((Directive)element).getName()) && "prefork.c".equals(((Directive)element).getValue())) {
        // 10g MPM module names are renamed: prefork.c to mpm_prefork_module, worker.c to
        // mpm_worker_module, mpm_winnt.c to mpm_winnt_module.
        container11 = new Container(((Directive)element).getName(), "mpm_prefork_module");
        container.add(container11);
      } else if ("IfModule".equals(((Directive)element).getName()) && "worker.c".equals(((Directive)element).getValue())) {
        container11 = new Container(((Directive)element).getName(), "mpm_worker_module");
        container.add(container11);

      } else if ("IfModule".equals(((Directive)element).getName()) && "mpm_winnt.c".equals(((Directive)element).getValue())) {
        container11 = new Container(((Directive)element).getName(), "mpm_winnt_module");
        container.add(container11);                
      } else {
        //If module name is Osso,set the flag to true.This flag is used to check if there are 
        //no Auth directives and auth type is basic.In that case change the auth type to osso
        if( ("IfModule".equals(((Directive)element).getName()) && "mod_osso.c".equals(((Directive)element).getValue())))
          ismodOsso=true;
        // Any other container is copied by name and its value as changed above.
        container11 = new Container(((Directive)element).getName(), ((Directive)element).getValue());
        container.add(container11);
      }

      // Children are upgraded recursively into the new container, so nested containers are rebuilt
      // at any depth.
      LinkedList<FileElement> containerdirectives = ((Container)element).getAllElements();
      for (FileElement directive : containerdirectives) {
        upgrade(directive, container11);
      }
    }
    else {
      // Lower-cased so that actionMap lookups ignore the capitalization used in the 10g file.
      String directiveName = ((Directive)element).getName().toLowerCase();
      if (actionMap.containsKey(directiveName)) {
        String directiveMod=((Directive)element).getValue();
        // Only the path part of CustomLog has backslashes replaced, so a format string after it is
        // kept as it is; the value must contain a space after the path.
        if (directiveName.equals("customlog")) {
          // only the log file path gets its backslashes replaced
          directiveMod=directiveMod.trim();
          if ( directiveMod.charAt(0)  == '"' ) {
            // Example: "\"C:\\logs\\access_log\" common" becomes "\"C:/logs/access_log\" common";
            // the first substring keeps the closing quote, the second starts at the space.
            directiveMod = '"'+ directiveMod.substring(1).substring(0, directiveMod.indexOf("\" ")).replaceAll("[\\\\]+","/")+
                directiveMod.substring(directiveMod.indexOf("\" ") + 1);
          }
          else {
            directiveMod = directiveMod.substring(0, directiveMod.indexOf(' ')).replaceAll("[\\\\]+", "/") + 
                directiveMod.substring(directiveMod.indexOf(' '));
          }
        }
        else{
          // Backslashes in runs of two or more are left alone; for example C:\conf becomes
          // C:/conf.
          directiveMod = directiveMod.replaceAll("([^\\\\])[\\\\]([^\\\\])", "$1/$2");
        }
        ((Directive)element).setValue(directiveMod);
        // The value is set before dispatch so every action sees the slashed form.
        actionMap.get(directiveName).execute((Directive)element, upgradeItem, container);
      }
      else {
        // Directives with no mapped strategy go to PassThruAction.
        PassThruAction.getInstance().execute((Directive)element, upgradeItem, container);
      }
    }
  }

  /**
   * Emits the main-server directives held back while httpd.conf was walked; upgrade calls it only
   * for httpd.conf, after the walk.
   */
  void addsaveddirectives() throws UpgradeException {
    String listen = "";
    String port = "";
    String servername = "";
    String bindaddress = "";
    String includer = "";
    String includea = "";
    String sslwallet = "";
    String sslengine = "";
    String sslwalletpassword = "";
    
    // Modify pre-fork configuration
    if (preforkContainer11.getAllElements() != null) {
      // Process-tuning directives collected by MaxClientsAction appear once, inside the prefork
      // container, at this point of the output.
      newConfigTree.getGlobalContainer().add(preforkContainer11);
    }
    // add mod_wl_ohs.conf if exists
    String modWebLogicLocn = upgradeItem.destConfigDir+
                             Common.FILE_SEPARATOR+
                             "mod_wl_ohs.conf";
    File modWLFile =new File(modWebLogicLocn);
    if(modWLFile.exists()) {
      newConfigTree.getGlobalContainer().add(new DirectiveLine("include", "mod_wl_ohs.conf", " "));
    }
    // add admin.conf if exists
    String adminConfLocn = upgradeItem.destConfigDir+
                           Common.FILE_SEPARATOR+
                           "admin.conf";
    File adminFile =new File(adminConfLocn);
    if(adminFile.exists()) {
      newConfigTree.getGlobalContainer().add(new DirectiveLine("include", "admin.conf", " "));
    }
    newConfigTree.getGlobalContainer().add(new DirectiveLine("include", "moduleconf/*.conf", " "));
      
    
    // For each name the last saved value wins.
    for (FileElement elementsaved : savedElements)
    {
     String directiveValue = ((Directive)elementsaved).getValue();
     String directiveName = ((Directive)elementsaved).getName();
     if (directiveName.equalsIgnoreCase("Listen"))
      {
       listen=directiveValue;
      }
     else if (directiveName.equalsIgnoreCase("Port"))
       {
        port=directiveValue;
       }
     else if (directiveName.equalsIgnoreCase("ServerName"))
     {
      servername=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("BindAddress"))
     {
      bindaddress=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("ResourceConfig"))
     {
      includer=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("AccessConfig"))
     {
      includea=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("sslwallet"))
     {
      sslwallet=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("sslengine"))
     {
      sslengine=directiveValue;
     }
     else if (directiveName.equalsIgnoreCase("sslwalletpassword"))
     {
      sslwalletpassword=directiveValue;
     }
   }

   // Placeholder values; each directive is added only after a real value is set below.
   Directive listenDirective = new DirectiveLine("Listen", " ", " c ");
   Directive servernameDirective = new  DirectiveLine("ServerName", " ", "c");
   // ServerName
   if (!("".equals(servername)))
    {
      // With a Port the result is "host:port", otherwise the bare server name.
      if ("".equals(port))
       {
       servernameDirective.setValue(servername);
       }
      else
       {
        servernameDirective.setValue(servername+":"+port);
       }

     newConfigTree.getGlobalContainer().add(servernameDirective);
     }


     // listen directives
    if ("".equals(listen))
    {
      if ("".equals(port))
       {
        listenDirective.setValue("80");
       }
      else if  ("".equals(bindaddress)) 
       {
       listenDirective.setValue(port);
       } 
      else
       {
        listenDirective.setValue(bindaddress+":"+port);
       }  
     newConfigTree.getGlobalContainer().add(listenDirective);
    }
    //ResourceConfig
    Directive resourceConfig = new DirectiveLine("include", "moduleconf/srm.conf", "");
    Directive accessConfig = new DirectiveLine("include", "moduleconf/access.conf", "");

    // The file named by ResourceConfig is upgraded with its quotes removed; without one, srm.conf
    // is upgraded.
    if (!("".equals(includer)))
    {
     resourceConfig.setValue(includer);
     upgradeItem.upgrade((includer.replace("\"","")));

    }
   else
    {
     upgradeItem.upgrade("srm.conf");
    }
   // Same for AccessConfig, with access.conf as the default.
   if (!("".equals(includea)))
    {
     accessConfig.setValue(includea);
     upgradeItem.upgrade((includea.replace("\"","")));
    }
   else
    {
     upgradeItem.upgrade("access.conf");
    }

   // "main server" labels this scope in the wallet warnings.
   addsavedSSLdirectives(sslwalletpassword,sslwallet,sslengine,newConfigTree.getGlobalContainer(),
                         "main server");   
  }  

  /**
   * Copies the 10g wallet directory into destConfigDir/keystores and, when that succeeds, adds
   * SSLWallet and then SSLEngine to the container. On an empty wallet path, no wallet files or any
   * failure it returns without adding anything, and warns only if SSLEngine was on.
   */
  private void addsavedSSLdirectives(String sslwltpswd,String sslwltpath, String sslengine,
                                     Container container, String server ) {
    // Wallet files looked for in the 10g wallet directory: the SSO form and the PKCS#12 form.
    String ssoWalletFile= sslwltpath + Common.FILE_SEPARATOR + "cwallet.sso";
    String p12WalletFile= sslwltpath + Common.FILE_SEPARATOR + "ewallet.p12";
    CopyFile util = new CopyFile();
    String walletname=null;
    //if walletpath is empty return.This actually means that httpd.conf does 
    //not contain a sslwallet directive
    if (sslwltpath.equals(""))
      return;
    // get walletname from walletpath
    walletname=sslwltpath.substring(sslwltpath.lastIndexOf('/')+1);
    // prefix the parent folder name
    String tmpwalletname = sslwltpath.substring(0,sslwltpath.lastIndexOf('/'));
    // The name is the parent folder plus the folder, and the path is expected to use '/':
    // "/a/wallets/default" gives "wallets_default".
    walletname = tmpwalletname.substring(tmpwalletname.lastIndexOf('/')+1)+"_"+walletname;
    // Destination copy of the wallet under the instance keystores directory, with the name built
    // above.
    String keystoresDir = upgradeItem.destConfigDir+ Common.FILE_SEPARATOR+
    "keystores" + Common.FILE_SEPARATOR + walletname;
    // The directive points at the wallet's copy in the instance keystores, for example
    // "\"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/keystores/wallets_default\"".
    Directive directive = new DirectiveLine("SSLWallet",
                                            "\"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/keystores/"+walletname+"\"", "");
    
    //If both ewallet.p12 and cwallet.sso exists in source,copy the wallet directory
    if (new File(ssoWalletFile).exists()&&new File(p12WalletFile).exists()) {
        //copy both ewallet.p12 and cwallet.sso
        try {
          // The whole wallet directory is copied; a failure returns before SSLWallet or SSLEngine
          // is added.
          util.copyFile(sslwltpath,keystoresDir, null, false);
        }
        catch (Exception e) {
          // No ssl
          if (sslengine.equalsIgnoreCase("on")) {
            String msg = "Could not copy p12 and sso wallets from" + sslwltpath + "to" +  keystoresDir +"!" + server + " will not be sslised";
            upgradeItem.getLogger().warning(msg+" - " +e.toString()+", caused by "+e.getCause());
          }
          return ;
        }
        // add SSLWallet Directive to container
        container.add(directive);
    }
    //If only cwallet.sso exists copy the wallet directory
    else if(new File(ssoWalletFile).exists()) {
      try {
        // With only cwallet.sso the directory is copied as it is.
        util.copyFile(sslwltpath,keystoresDir, null, false);
      }
      catch (Exception e) {
        // No ssl
        if (sslengine.equalsIgnoreCase("on")) {
          String msg = "Could not copy sso wallet from" +
             sslwltpath +
             "to" +  keystoresDir +"!" + server + " will not be sslised";          
          upgradeItem.getLogger().warning(msg+" - " +e.toString()+", caused by "+e.getCause());
        }
        return ;
      }
      container.add(directive);
    }
    // if p12 exists, copy the wallet directory and generate sso there
    else if (new File(p12WalletFile).exists()) {
      // first do a copy to new location
      try {
        // A p12-only wallet is copied first, then its SSO form is generated in the copy.
        util.copyFile(sslwltpath,keystoresDir, null, false);
      }
      catch (Exception e) {
        // No ssl
        if (sslengine.equalsIgnoreCase("on")) {
          String msg = "Could not copy p12 wallet from" +
                 sslwltpath +
                 "to" +  keystoresDir +"!" + server +" will not be sslised";          
          upgradeItem.getLogger().warning(msg+" - " +e.toString()+", caused by "+e.getCause());
        }
        return ;
      }
      // An empty saved password is replaced by a fixed default before the wallet is opened.
      if (sslwltpswd.equals(""))
        sslwltpswd="welcome";
      // generate sso
      OracleWallet orclWallet = new OracleWallet();    
      try {
        // Opens the copied p12 wallet with the password; saveSSO then creates its SSO form in the
        // same directory.
        orclWallet.open(keystoresDir, sslwltpswd.toCharArray());
        orclWallet.saveSSO();
      }
      catch (Exception e) {
        // No ssl
        if (sslengine.equalsIgnoreCase("on")) {
          String msg = "Could not generate sso wallet from" +
             p12WalletFile +
             "!" + server + " will not be sslised";
          upgradeItem.getLogger().warning(msg+" - " +e.toString()+", caused by "+e.getCause());
        }
        return ;
      }
      container.add(directive);
    }
    else{ // couldnot find any wallets
      // No wallet file in the 10g directory: nothing is added for this server.
      if (sslengine.equalsIgnoreCase("on")) {
        upgradeItem.getLogger().warning("No ssl wallets in 10!" + server+" will not be sslised.");
      }
      return ;
    }
    // Reached only after a wallet was set up, so SSLEngine is never emitted without SSLWallet.
    if (!sslengine.equals("")){
      Directive newDirective = new DirectiveLine("SSLEngine", sslengine, "");
      container.add(newDirective);
    }
  }
  /**
   * Utility method used by the document root action strategy to convert
   * the given directive value to 11g.  It performs any string 
   * transformations/converstions to make the value of the directive 
   * 11g compliant.
   * 
   * @param path10
   * @param upgradeItem
   * @return
   */
  private static String getPath11(final String path10, final HttpdConfUpgradeItem upgradeItem) throws UpgradeException {
    // Replacements run from the most specific 10g path to the least, and each later check tests
    // the original value while replacing in the changed one. Example with source home /u01/ias:
    // "/u01/ias/Apache/Apache/logs/error_log" becomes
    // "\"${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}/error_log\"", and
    // the later replacements find nothing left to replace.
    String path11 = path10;
  
    if (path11.contains(upgradeItem.getSourceHomePath() + "/Apache/Apache" + "/logs")) {
      path11 = path11.replace(upgradeItem.getSourceHomePath() + "/Apache/Apache" + "/logs",
        "${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    // Files of the 10g conf directory move to the instance config directory.
    if (path10.contains(upgradeItem.getSourceHomePath() + "/Apache/Apache" + "/conf")) {
      path11 = path11.replace(upgradeItem.getSourceHomePath() + "/Apache/Apache" + "/conf",
        "${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    } 
    // Anything under bin maps into the 11g home: "/u01/ias/Apache/Apache/bin/x" gives
    // "${ORACLE_HOME}/ohs/bin/x".
    if (path10.contains(upgradeItem.getSourceHomePath() + "/Apache/Apache" + "/bin")) {
      path11 = path11.replace(upgradeItem.getSourceHomePath() + "/Apache/Apache",
        "${ORACLE_HOME}/ohs");
    }
    // Remaining Apache/Apache paths map to the instance config directory.
    if (path10.contains(upgradeItem.getSourceHomePath() + "/Apache/Apache")) {
      path11 = path11.replace(upgradeItem.getSourceHomePath() + "/Apache/Apache",
        "${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }    
    // Any other path under the source home keeps its tail under ${ORACLE_INSTANCE}.
    if (path10.contains(upgradeItem.getSourceHomePath())) {
      path11 = path11.replace(upgradeItem.getSourceHomePath(),"${ORACLE_INSTANCE}");
    }  
    // A relative logs or conf word after a space, as in multi-word values, is rewritten; logs wins
    // when both appear.
    if (path11.contains(" logs")) {
      path11 = path11.replace(" logs", " ${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    else if (path11.contains(" conf")) {
      path11 = path11.replace(" conf", " ${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    // A value starting with a relative "logs" or "conf" is rewritten; replace changes every
    // occurrence of that word in the value.
    if (path11.startsWith("logs")) {
      path11 = path11.replace("logs", "${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    else if (path11.startsWith("conf")) {
      path11 = path11.replace("conf", "${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    // Same rewrite for a relative path that is already quoted.
    if (path11.startsWith("\"logs")) {
      path11 = path11.replace("logs", "${ORACLE_INSTANCE}/diagnostics/logs/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    else if (path11.startsWith("\"conf")) {
      path11 = path11.replace("conf", "${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}");
    }
    // The result always starts with a quote; unquoted values are wrapped in quotes.
    if (!path11.startsWith("\"")) {
      path11 = "\"" + path11 + "\"";
    }
    return path11;
  }

  /**
   * Upgrades the directive from 10g to 11g with small edits where needed.
   */
  private static class DefaultAction implements ActionType {

    /**
     * Shared stateless instance, as with every action here.
     */
    private static DefaultAction instance = new DefaultAction();

    public static DefaultAction getInstance() {
      return instance;
    }

    public void execute(Directive directive,
                        HttpdConfUpgradeItem upgradeItem,
                        Container container) throws UpgradeException {
      // Names are compared case-sensitively below, so a directive spelt with other capitalization
      // skips every edit and is added unchanged at the end.
      String directiveName = directive.getName();
      String directiveValue = directive.getValue();
      if(directiveName.equals("ErrorDocument"))
      {
        // Example: ErrorDocument 404 "Not found gets a closing quote, giving 404 "Not found".
        if(directiveValue.contains("\""))
        {
          directive.setValue(directiveValue+"\"");
        }
      }
      if (directiveName.equals("CacheNegotiatedDocs")) {
        // The value becomes On whatever it was in 10g.
        directive.setValue("On");
      }
      if (directiveName.equals("FancyIndexing")) {
        // FancyIndexing is replaced by IndexOptions FancyIndexing; the original line is not added.
        Directive newDirective = new DirectiveLine("IndexOptions", "FancyIndexing", "");
        container.add(newDirective);
        return;
      }
      if (directiveName.equals("ReadmeName") || directiveName.equals("HeaderName")) {
        // Example: README becomes README.html.
        directive.setValue(directiveValue + ".html");
      }
      if (directiveName.equals("AgentLog")) {
        // AgentLog becomes a CustomLog with its path rewritten and a User-agent format.
        Directive newDirective = new DirectiveLine("CustomLog", getPath11(directiveValue, upgradeItem)+" \"%{User-agent}i\"", "");
        container.add(newDirective);
        return;
      }
      if (directiveName.equals("SSLLog"))
      {
        // SSLLog and SSLLogLevel become ErrorLog and LogLevel; the originals are not added.
        Directive newDirective = new DirectiveLine("ErrorLog", getPath11(directiveValue, upgradeItem), "");
        container.add(newDirective);
        return;
      }
      if (directiveName.equals("SSLLogLevel")) {
        Directive newDirective = new DirectiveLine("LogLevel", directiveValue, "");
        container.add(newDirective);
        return;
      }
      
      if (directiveName.equals("DirectoryIndex") && container11Temp != null) {
        // DirectoryIndex lines of the 11g reference are copied in, and the 10g line is still added
        // below.
        LinkedList<DirectiveLine> dirIndexDLs = container11Temp.findDirectiveByName("DirectoryIndex", true, true, false);
        for (DirectiveLine directiveLine : dirIndexDLs) {
          container.add(directiveLine);
        }
      }
      
      // Inside mod_osso context Basic authentication is switched to Osso.
      if (directiveName.equals("AuthType") && directiveValue.equalsIgnoreCase("Basic")&&ismodOsso) {
        directive.setValue("Osso");
      }
      // Only a main-server OssoSecureCookies stops the 11g reference value from being copied at
      // the mod_osso.c terminator.
      if (directiveName.equals("OssoSecureCookies") && !isVHost) {
        isossoSecCookies=true;
      }
      if (directiveName.equals("SSLProtocol")) {
        // An SSLProtocol of only SSLv2 is dropped; otherwise each "+SSLv2" token is removed
        // case-insensitively, so "+SSLv3 +SSLv2" becomes "+SSLv3 ".
        if (directiveValue.trim().equalsIgnoreCase("sslv2") || directiveValue.trim().equalsIgnoreCase("+sslv2")) {
          return;
        }
        else if(directiveValue.toLowerCase().matches(".*\\++sslv2.*")) {
          directiveValue = directiveValue.replaceAll("\\++[sS][sS][lL][vV]2", "");
          directive.setValue(directiveValue);
        }
      }
      
      // All directives not returned above are added with any edits made.
      container.add(directive);
      
    }
  }
  
  private static class SaveAction implements ActionType {

    private static SaveAction instance = new SaveAction();

    public static SaveAction getInstance() {
      return instance;
    }

      public void execute(Directive directive, 
              HttpdConfUpgradeItem upgradeItem,
              Container container) throws UpgradeException {
                  // Port, SSLEngine and ServerName inside a virtual host are saved apart.
                  if (!(((directive.getName()).equals("Port")||(directive.getName()).equals("SSLEngine")||(directive.getName()).equals("ServerName"))&&isVHost)) {
          // Nothing is added to the container; for example BindAddress, ResourceConfig and
          // AccessConfig go to the main server list even inside a virtual host.
          savedElements.add(directive);
                  } else { // only for Port, SSLEngine and ServerName in a VirtualHost
                  savedElementsVH.add(directive);
                  }
      }
    }           

    private static class SslwalletPasswordAction implements ActionType {

      private static SslwalletPasswordAction instance = new SslwalletPasswordAction();

      public static SslwalletPasswordAction getInstance() {
        return instance;
      }
      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // The password is never written out; it is only used to open a p12 wallet.
        if(isVHost) {
          savedElementsVH.add(directive);
        } else {
          savedElements.add(directive);
        }
      }
    }
    

    private static class SslwalletAction implements ActionType {
  
      private static SslwalletAction instance = new SslwalletAction();
  
      public static SslwalletAction getInstance() {
        return instance;
      }
  
      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // The first "file:" prefix is stripped so the value is a plain directory path:
        // "file:/a/wallets/default" gives "/a/wallets/default".
        String wallet=directive.getValue().replaceFirst("file:", "");
        directive.setValue(wallet);
        // The directive is recorded, not added; SSLWallet is written by addsavedSSLdirectives with
        // the new keystores path.
        if(isVHost) {
          savedElementsVH.add(directive);
        } else {
          savedElements.add(directive);        
        }
    }
    }
    
    void importKeyStore(String name, char[] password, byte[] keyStore) {

    }
    
    private static class IncludeAction implements ActionType {

      private static IncludeAction instance = new IncludeAction();

      public static IncludeAction getInstance() {
        return instance;
      }

      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // Quotes are removed before the file name is tested.
        String directiveValue = directive.getValue().replace("\"", "");
        // Includes of mod_oc4j.conf and dms.conf are dropped.
        if ((directiveValue).endsWith("mod_oc4j.conf") || (directiveValue).endsWith("dms.conf")) {
          return;
        } else if ((directiveValue).endsWith("oracle_apache.conf") || (directiveValue).endsWith("moddav.conf")) {
          // Includes of oracle_apache.conf and moddav.conf are kept only as a "#include" line,
          // that is, commented out.
          container.add(new DirectiveLine("#include", directiveValue, null));
        }
        else {
          // Only an include whose base name is ssl.conf is kept, pointing at the instance config
          // directory; every other include is dropped.
          directiveValue = directiveValue.substring(directiveValue.lastIndexOf('/') + 1);
          if(directiveValue.equals("ssl.conf")) {
            container.add(new DirectiveLine("include", "\"${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/" + directiveValue + "\"", null));
          } else {
          	return;
          }
        }
      }
    }
    
    private static class LocationAction implements ActionType {

      private static LocationAction instance = new LocationAction();

      public static LocationAction getInstance() {
        return instance;
      }

      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // Get the value of the "Location" and change hostname entries as required in the container
        // as well
        String directiveValue = directive.getValue();      	
        if(directiveValue.equals("/aqserv/servlet/")) {
        	// AQServlet must be removed
        	return;
        } else if (directiveValue.contains("server-status") ||
        		       directiveValue.contains("oc4j-service")) {
        	// List of allow directives to look into, both of these have allow directives replace the
        	// host name with the 11g hostname as required.
          LinkedList<Directive> directives = ((Container)directive).getDirectives();
          for (Directive d : directives) {   
            String dname = d.getName();
            if(dname.equalsIgnoreCase("Allow")){
              String params[] = d.getValue().trim().split("\\s+");
              String newParams = "";
              // Add back all params with the host name entry changed if found
              for(String param : params) {
              	if (newParams.length() > 0) {
                  newParams += " ";
                }
              	if(param.equals(upgradeItem.getSourceHost())){
                  newParams += param.replaceFirst(upgradeItem.getSourceHost(), upgradeItem.getDestHost());
                } else {
                  newParams += param;
                }
              }
              d.setValue(newParams);
            }
          }
        }
        
        container.add(directive);
      }
    }
    
    private static class PassThruAction implements ActionType {
      private static PassThruAction instance = new PassThruAction();
      
      public static PassThruAction getInstance() {
        return instance;
      }

      public void execute(Directive directive,
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
      //The Listen directives should be processed outside 
      if (directive.getName().equals("Listen")) {
        savedElements.add(directive);
        upgradeItem.get10gPortList().add(directive.getValue().substring(directive.getValue().indexOf(':') +1));
      }
      container.add(directive);
    }
  }
    
    private static class MaxClientsAction implements ActionType {
      private static MaxClientsAction instance = new MaxClientsAction();
      
      public static MaxClientsAction getInstance() {
        return instance;
      }

      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // Only directives directly in the global container move to the prefork container; inside
        // any container, such as an IfModule already renamed to mpm_worker_module, they stay where
        // they are.
        if (container.getOwningContainer() == null) {
          preforkContainer11.add(directive);
        }
        else
          container.add(directive);
      }
    }
    

    private static class DocumentRootAction implements ActionType {

      private static DocumentRootAction instance = new DocumentRootAction();

      public static DocumentRootAction getInstance() {
        return instance;
      }

      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        CopyFile util = new CopyFile();
        // OssoConfigFile is carried over only when ports are retained: the file is copied to
        // destConfigDir/osso (not in test mode) and the value points to the instance copy;
        // otherwise it is left out and the flag is set.
        if (directive.getName().equals("OssoConfigFile")) {
          if(upgradeItem.isRetainPorts()) {
            String docName = (directive.getValue()).substring(directive.getValue().lastIndexOf('/') + 1);
            String destOssoConfigFile = upgradeItem.destConfigDir + Common.FILE_SEPARATOR + "osso" + Common.FILE_SEPARATOR + docName;
            try {
              if (!upgradeItem.isTest())
                util.copyFile(directive.getValue(),destOssoConfigFile, null, false);
            }
            catch (Exception e) {
              // A failed copy ends the upgrade.
              String localizedMsg = ResourceBundleManager.getPluginsString("OHS_DEST_11G_CHECKIN_ERROR");
              throw new UpgradeException(localizedMsg, e);
           }
            
           directive.setValue("${ORACLE_INSTANCE}/config/${COMPONENT_TYPE}/${COMPONENT_NAME}/osso/" + 
           docName);
           container.add(directive);
          }
          else
            isossoConfigFile=true;
           
        }
        else
       {
        String directiveValue;
  
        if (directive.getName().equals("Alias") || directive.getName().equals("ScriptAlias")) {
          
        	directiveValue = directive.getValue();
          // Only the target path, the second token, is rewritten: "/icons/
          // /u01/ias/Apache/Apache/icons/" keeps "/icons/" and gets the quoted instance path.
          String[] tokens =  directiveValue.trim().split("\\s+");
          directiveValue = tokens[0] + " " + getPath11(tokens[1], upgradeItem);
        }
        else if (directive.getName().equals("CustomLog")) {
          directiveValue = directive.getValue();
          if (!directiveValue.startsWith("\"")) {
          	// The path before the first space is rewritten and the format after it kept:
          	// "logs/access_log common" gives the quoted instance logs path plus " common".
          	directiveValue = getPath11(directiveValue.substring(0, directiveValue.indexOf(' ')), upgradeItem) +
                directiveValue.substring(directiveValue.indexOf(' '));
          }
          else {
            // For a quoted path the quotes are removed before getPath11, which quotes it again,
            // and the text from the space on is appended.
            directiveValue = getPath11(directiveValue.substring(1).substring(0, directiveValue.indexOf("\" ")-1), upgradeItem) +
                            directiveValue.substring(1).substring(directiveValue.indexOf("\" "));
          }
        } else {
          // Other directives have their whole value rewritten.
          directiveValue = getPath11(directive.getValue(), upgradeItem);
        }

        // SSLMutex with sem is dropped
        if(!( directive.getName().equals("SSLMutex") && directive.getValue().equals("sem"))) {
          // SSLMutex sem is not added; everything else gets the rewritten value.
          directive.setValue(directiveValue); 
          container.add(directive);
        }
       }
     }                   
    }
    

    private static class LoadModuleAction implements ActionType {

      private static LoadModuleAction instance = new LoadModuleAction();

      public static LoadModuleAction getInstance() {
        return instance;
      }
      private static boolean auth_dbm = false;
      
      public void execute(Directive directive, 
                          HttpdConfUpgradeItem upgradeItem,
                          Container container) throws UpgradeException {
        // Every output line is a LoadModule, including ones that came from AddModule.
        String directiveName = "LoadModule";
        String directiveValue = directive.getValue();
        // Quoted prefix of the 11g modules directory; each library name is appended and the quote
        // closed.
        String pathmodifier1 = "\"${ORACLE_HOME}/ohs/modules/";
        String pathmodifier = "${ORACLE_HOME}/ohs/modules";
        // Modules renamed in 11g get their new name and library.
        if (directiveValue.startsWith("config_log_module")) {
          container.add(new DirectiveLine(directiveName, "log_config_module " + pathmodifier1 + "mod_log_config.so" + "\"", null));
        }
        else if (directiveValue.startsWith("includes_module")) {
          container.add(new DirectiveLine(directiveName, "include_module " + pathmodifier1 + "mod_include.so" + "\"", null));
        }
        else if (directiveValue.startsWith("action_module")) {
          container.add(new DirectiveLine(directiveName, "actions_module " + pathmodifier1 + "mod_actions.so" + "\"", null));
        }
        else if ((directiveValue.startsWith("access_module")) || (directiveValue.startsWith("mod_access"))) {
          // mod_access splits into authz_host and authz_user; the lookup of authz_host stops a
          // LoadModule and an AddModule line for the same module from adding the pair twice.
          if (container.findDirectiveByNameAndValue("LoadModule", "authz_host_module " + pathmodifier1 +
            "mod_authz_host.so" + "\"", true, true, true).size() == 0) {
            container.add(new DirectiveLine(directiveName, "authz_host_module " + pathmodifier1 +  
              "mod_authz_host.so" + "\"", null));
          container.add(new DirectiveLine(directiveName, "authz_user_module " + pathmodifier1 +
            "mod_authz_user.so" + "\"", null));
          }
        }
        else if ((directiveValue.startsWith("auth_module")) || (directiveValue.startsWith("mod_auth.c"))) {
          // mod_auth becomes auth_basic plus authn_file, added once.
          if (container.findDirectiveByNameAndValue("LoadModule", "auth_basic_module " + pathmodifier1 +
            "mod_auth_basic.so" + "\"", true, true, true).size() == 0) {
            container.add(new DirectiveLine(directiveName, "auth_basic_module " + pathmodifier1 +
              "mod_auth_basic.so" + "\"", null));
            container.add(new DirectiveLine(directiveName, "authn_file_module " + pathmodifier1 +
                "mod_authn_file.so" + "\"", null));
            }
         }
        else if ((directiveValue.startsWith("anon_auth_module")) || (directiveValue.startsWith("mod_auth_anon.c"))) {
          // Anonymous auth becomes authn_anon, added once.
          if (container.findDirectiveByNameAndValue("LoadModule", "authn_anon_module " + pathmodifier1 +
            "mod_authn_anon.so" + "\"", true, true, true).size() == 0) {
            container.add(new DirectiveLine(directiveName, "authn_anon_module " + pathmodifier1 +
              "mod_authn_anon.so" + "\"", null));
          }
        }
        else if (directiveValue.startsWith("proxy_module")) {
          container.add(new DirectiveLine(directiveName, "proxy_module " + pathmodifier1 + "mod_proxy.so" 
          + "\"", null));
        }
        else if((directiveValue.startsWith("imap_module")) || (directiveValue.startsWith("mod_imap.c"))) {
          // imap becomes imagemap, added once.
          if (container.findDirectiveByNameAndValue("LoadModule", "imagemap_module " + pathmodifier1 +
            "mod_imagemap.so" + "\"", true, true, true).size() == 0) {
            container.add(new DirectiveLine(directiveName, "imagemap_module " + pathmodifier1 + "mod_imagemap.so" +
              "\"", null));
          }
        }
        else if ((directiveValue.startsWith("perl_module"))) {
          // perl_module is dropped
        }
        else if ((directiveValue.startsWith("dbm_auth_module")) || (directiveValue.startsWith("mod_auth_dbm.c"))) {
          // include this ONLY if authn_dbm_module is included once 
          if (container.findDirectiveByNameAndValue("LoadModule", "authn_dbm_module " + pathmodifier1 +
            "mod_authn_dbm.so" + "\"", true, true, true).size() == 0) {
            // DBM auth becomes authn_dbm, added once.
            container.add(new DirectiveLine(directiveName, "authn_dbm_module " + pathmodifier1 +
              "mod_authn_dbm.so" + "\"", null));
          }
        }
        else if (directiveValue.startsWith("dav_module")) {
          // dav_module becomes oradav_module.
          container.add(new DirectiveLine(directiveName, "oradav_module " + pathmodifier1 + "mod_oradav.so" + "\"", null));
        }
        else if (directiveValue.startsWith("digest_auth_module")) {
          container.add(new DirectiveLine(directiveName, "auth_digest_module " + pathmodifier1 + "mod_auth_digest.so" + "\"", null));
        }
        else if (directiveValue.startsWith("osso_module")) {
          // In a mod_osso.conf run the LoadModule is placed before the mod_osso.c IfModule; a
          // failure is only logged.
          if(globalContainer!=null)
          {
            try { // load mod_osso before its IfModule container
              globalContainer.addBefore(new DirectiveLine(directiveName, "osso_module " + pathmodifier1 + "mod_osso.so" + "\"", null), container);
            }
            catch (ParserException e) {
              upgradeItem.getLogger().warning("unable to add LoadModule mod_osso in mod_osso.conf - "+e.toString()+", caused by "+e.getCause());
            }
          }
          else
          {
            container.add(new DirectiveLine(directiveName, "osso_module " + pathmodifier1 + "mod_osso.so" + "\"", null));
        }
        }                
        else if (directiveValue.contains("wchandshake") ||
                 directiveValue.startsWith("mmap_static_module") || 
                 directiveValue.startsWith("define_module") ||
                 directiveValue.contains("agent_log_module") || 
                 directiveValue.contains("referer_log") || 
                 directiveValue.startsWith("digest_module") ||
                 directiveValue.startsWith("example_module") || 
                 directiveValue.startsWith("oc4j_module") || 
                 directiveValue.startsWith("php4") || 
                 directiveValue.startsWith("dms_module") ||
                 directiveValue.startsWith("mod_so.c") || 
                 directiveValue.startsWith("mod_log_referer.c") || 
                 directiveValue.startsWith("mod_log_agent.c") ||
                 directiveValue.startsWith("mod_digest.c") || 
                 directiveValue.startsWith("mod_php4.c") || 
                 directiveValue.startsWith("mod_perl.c")) {
          // Modules with no 11g counterpart are dropped, whether named by LoadModule or AddModule.
          return;
        }
        else {
          if (directive.getName().equals("AddModule")) {
            // "mod_rewrite.c" gives "rewrite", which gives rewrite_module with mod_rewrite.so,
            // added only if not already loaded.
            String [] tokens = directiveValue.substring(4).split("\\.");
            if (container.findDirectiveByNameAndValue(directiveName, tokens[0] + "_module " + pathmodifier1 +
              "mod_" + tokens[0] + ".so" + "\"", true, true, true).size() == 0) {
                container.add(new DirectiveLine(directiveName, tokens[0] + "_module " + pathmodifier1 +
                  "mod_" + tokens[0] + ".so" + "\"", null));
              }
            }    
            else if(!directiveValue.contains(" libexec"))
            {
            	// LoadModule values that do not use libexec keep the module name and get the 11g
            	// modules directory.
            	String[] tokens =  directiveValue.trim().split("\\s+");
              if (System.getProperty("os.name").startsWith("Windows"))
              {
                //Windows platform code
                String so_name = "mod_"+tokens[0].substring(0, tokens[0].lastIndexOf("module")-1)+".so";
                directive.setValue(tokens[0]+ " "+ pathmodifier1 + so_name + "\"");
              }
            	else
              {
                // Elsewhere the library file name of the second token is kept:
                // "modules/mod_rewrite.so" gives mod_rewrite.so.
                directive.setValue(tokens[0]+ " "+ pathmodifier1 + tokens[1].substring(tokens[1].lastIndexOf('/') + 1) + "\"");
              }
              container.add(directive);
            }
            else
            {
              String[] tokens =  directiveValue.trim().split("\\s+");
              // replace libexec with quoted value
              String newDirectiveValue = tokens[0] + " " + tokens[1].replaceFirst("libexec", "\\\"\\"+pathmodifier) + "\"";
              directive.setValue(newDirectiveValue);
              container.add(directive);
            }
          }
      }
    }                           
  }
