/*
 * Command-line setup tool that connects to a directory service using the ds.xml path given as the
 * first argument, then writes a broker, a container and, with -domainManager, the default
 * framework and security elements into it. The option fields set by parseArgs drive every later
 * step, and all steps share one lazily created ConfigServerUtility connection. The constructor
 * runs the steps in a fixed order: default beans, then the broker, then the container that
 * references that broker, then the container's working directory. After committing it disconnects
 * and ends the JVM.
 */
package com.bradetec.mq.install;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.framework.IContainer;
import com.bradetec.mf.framework.agent.ContainerSetup;
import com.bradetec.mf.mgmtapi.config.IAgentManagerBean;
import com.bradetec.mf.mgmtapi.config.IAuthenticationDomainBean;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mf.mgmtapi.config.IDirectoryServiceBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorTcpsBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorsBean;
import com.bradetec.mq.mgmtapi.config.IAuthorizationPolicyBean;
import com.bradetec.mq.mgmtapi.config.IBrokerBean;
import com.bradetec.mq.mgmtapi.config.ICertificatesStoreBean;
import com.bradetec.mq.mgmtapi.config.MQMgmtBeanFactory;
import com.bradetec.mx.config.ConfigServerUtility;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* This class initializes the directory service with some default configuration elements. It creates
* the default elements for the directory service, agent manager, authentication domain and
* authorization policy.
*/
public final class DirectoryServiceDefaultConfigs 
{
    
  /**
   * View paths in the directory service. createDefaultBeans creates elements at these paths, and
   * the broker and container steps later look them up by the same paths.
   */
  private static final String FRAMEWORK_COMPONENTS_AGENT_MANAGER = "/Framework Components/AGENT MANAGER";
    private static final String FRAMEWORK_COMPONENTS_DIRECTORY_SERVICE = "/Framework Components/DIRECTORY SERVICE";
  private static final String SECURITY_DEFAULT_POLICIES = "/Security/Default Policies";
  private static final String SECURITY_DEFAULT_AUTHENTICATION = "/Security/Default Authentication";

  private static final String SECURITY_DEFAULT_CERTIFICATE_STORE = "/Security/Default Certificate Store";

    // configuration variables for broker creation
    private boolean m_domainManager;
    /**
     * View path of the container configuration; its parent folders are created from this path.
     */
    private String m_container;
    private String m_broker;
    /**
     * Replaces the URL of the first acceptor of the new broker.
     */
    private String m_acceptorUrl;
    private String m_controlNumber;
    /**
     * When set, the broker is linked to the default authentication domain and authorization
     * policy.
     */
    private boolean m_enableSecurity;
    private String m_connectionURLs;
    /**
     * Applied to the container connection only when the default password is also given.
     */
    private String m_defaultUser;
    private String m_defaultPassword;
    /**
     * Only used when -domainManager creates the directory service bean.
     */
    private String m_storagePassword;
    
    /**
     * Holder idiom: the ConfigServerUtility is built the first time CSU is read, and every method
     * uses this single instance.
     */
    private static class CSUHolder {
        private static final ConfigServerUtility CSU = new ConfigServerUtility();
    }
  
  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  
  /**
  * Main method used to initialize the directory service.
  * 
  * @param args the arguments passed in.
  * 
  */
    public static void main(String[] args) throws Exception 
    {
        // At least two arguments are needed, the ds.xml path plus options; printUsage exits with
        // status 1, so the constructor is not reached.
        if( (args.length < 2) || "?".equals(args[0]) )
        {
            printUsage();
        }

    new DirectoryServiceDefaultConfigs(args);
    }

    
  /**
   * Both values are read once at class load; validateParameters rejects a null home.
   */
  private static final String SONIC_HOME = System.getProperty("bradetec.home");
  private static final String LAUNCHER_VERSION = IContainer.CURRENT_LAUNCHER_VERSION;

  private void parseArgs(String[] args) throws Exception
  {
    // Options may come in any order; an option that takes a value reads the next element by
    // advancing i, and tokens that match no option, such as args[0], are skipped.
    for(int i=0; i < args.length; i++)
    {
      if("-broker".equals(args[i])) {
        m_broker = args[++i];
      } else if("-acceptorUrl".equals(args[i])) {
        m_acceptorUrl = args[++i];
      } else if("-controlNumber".equals(args[i])) {
        m_controlNumber = args[++i];
      } else if("-enableSecurity".equals(args[i])) {
        m_enableSecurity = true;
      } else if("-domainManager".equals(args[i])) {
        m_domainManager = true;
      } else if("-container".equals(args[i])) {
        m_container = args[++i];
      } else if("-connectionURLs".equals(args[i])) {
        m_connectionURLs = args[++i];
      } else if("-defaultUser".equals(args[i])) {
        m_defaultUser = args[++i];
      } else if("-defaultPassword".equals(args[i])) {
        m_defaultPassword = args[++i];
      } else if("-storagePassword".equals(args[i])) {
        m_storagePassword = args[++i];
      } 
    }
    // Validation runs only after every argument has been read, so option order does not matter.
    validateParameters();
  }
  
  /**
   * -enableSecurity, -domainManager, -defaultUser, -defaultPassword and -storagePassword are
   * optional and are not checked here.
   */
  private void validateParameters()
  {
    if(null == m_broker) { throw new IllegalArgumentException("missing -broker"); }
    if(null == m_acceptorUrl) { throw new IllegalArgumentException("missing -acceptorUrl"); }
    if(null == m_container) { throw new IllegalArgumentException("missing -container"); }
    if(null == m_connectionURLs) { throw new IllegalArgumentException("missing -connectionURLs"); }
    if(null == m_controlNumber) { throw new IllegalArgumentException("missing -controlNumber"); }
    if(null == m_acceptorUrl) { throw new IllegalArgumentException("missing -acceptorUrl"); }
    if(null == SONIC_HOME) { throw new IllegalArgumentException("System property bradetec.home not set."); }
    if(null == LAUNCHER_VERSION) { throw new IllegalArgumentException("System property bradetec.launcher_version not set."); }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  
  /**
  * Constructor.
  */
  private DirectoryServiceDefaultConfigs(String[] args) throws Exception 
  {
        // Parsing first means a missing option fails with IllegalArgumentException before any
        // connection is opened.
        parseArgs(args);
        
        try {
            // The ds.xml path is taken by position, not by option name.
            String dsXml = args[0];

            CSUHolder.CSU.connect("", dsXml, "Administrator", "", true);
            
            MQMgmtBeanFactory beanFactory = new MQMgmtBeanFactory();
            beanFactory.connect(CSUHolder.CSU.getDirectoryService());
    
            // Default beans are created first because the container and a secured broker reference
            // them by path.
            if (m_domainManager) {
              createDefaultBeans(beanFactory);
            }
            
            createBroker(beanFactory);
            createContainer(beanFactory);
            setupContainer();
            
            // Each step already commits its own changes; this final commit follows setupContainer.
            beanFactory.commit();

    } 
    finally 
    {
      // Runs even when a step throws, and the exception then propagates out of main.
      CSUHolder.CSU.disconnect();
    }

        
    System.out.println("Done.");        
    // On success the JVM ends here with status 0.
    System.exit(0);
    }

  private void setupContainer() throws Exception {
    Properties unconfiguredProperties = new Properties();
    // The directory service view path is passed only when this container hosts it, e.g.
    // "/Framework Components/DIRECTORY SERVICE/_Default"; otherwise it is null.
    String dsViewPath = m_domainManager ? FRAMEWORK_COMPONENTS_DIRECTORY_SERVICE + "/_Default" : null;
    String bootfilesEncryptionPassword = null;
    // Builds the container working directory from the configuration just committed, with no extra
    // properties and no boot file encryption password.
    File workingDirectory = ContainerSetup.setupContainer(CSUHolder.CSU.getDirectoryService(), m_container, dsViewPath, LAUNCHER_VERSION, SONIC_HOME, unconfiguredProperties, bootfilesEncryptionPassword);
    System.out.println("Set up container working directory for container " + m_container + " in directory " + workingDirectory.getCanonicalPath());
  }
  
  @SuppressWarnings("unused")
  private void windowServiceProperties(Properties unconfiguredProperties, String containerName) {
    unconfiguredProperties.setProperty("WINDOWS_SERVICE_NAME", "Sonic " + containerName + " Service (" + CSUHolder.CSU.getDomain() + ")");
    unconfiguredProperties.setProperty("WS_TIMEOUT", "360");
  }
  
  /**
   * Drops the last path segment and creates each missing ancestor folder in turn. Example:
   * "/Brokers/East/Broker1" gives "/Brokers/East", then "Brokers/East"; if "/Brokers/East" is
   * missing, "/Brokers/" and then "/Brokers/East/" are created.
   */
  private void createParentFolders(MQMgmtBeanFactory beanFactory, String viewPath) throws MgmtException {
    String path = viewPath.substring(0, viewPath.lastIndexOf("/"));
    
    if(path.startsWith("/"))
    {
      path = path.substring(1);
    }
    
    if(!beanFactory.pathExists("/" + path))
    {
      //createParent Folders
      StringTokenizer stok = new StringTokenizer(path, "/", false);
      StringBuffer newPath = new StringBuffer("/");
      String folder;
      while(stok.hasMoreTokens())
      {
        folder = stok.nextToken();
        newPath.append(folder);
        newPath.append("/");
        // Folders that already exist are left alone, so shared prefixes are created only once.
        if(!beanFactory.pathExists(newPath.toString()))
        {
          beanFactory.createFolder(newPath.toString());
        }
      }
    }
  }

  /**
   * Relies on createBroker having already saved the broker at m_broker, because addBroker looks it
   * up by that path.
   */
  private void createContainer(MQMgmtBeanFactory beanFactory) throws MgmtException {
    createParentFolders(beanFactory, m_container);
    
    IContainerBean containerBean = beanFactory.createContainerBean(m_container);
    
    updateConnection(containerBean);
    addBroker(beanFactory, containerBean);
    if (m_domainManager) {
      addAgentManagerAndDirectoryService(beanFactory, containerBean);
    }
    
    // Save, commit, then flush, as in the other creation steps.
    beanFactory.saveContainerBean(containerBean);
    beanFactory.commit();
    beanFactory.flush();

    System.out.println("Created container " + m_container);

  }

  private void addAgentManagerAndDirectoryService(MQMgmtBeanFactory beanFactory, IContainerBean containerBean) throws MgmtException {
    // Marks the container as the directory service host and adds startup entries that reference
    // the beans created by createDefaultBeans.
    containerBean.setHostsDirectoryService(true);
    IContainerBean.IComponentsType components = containerBean.getComponents();
    addDirectoryService(beanFactory, components);
    addAgentManager(beanFactory, components);
  }

  private void addDirectoryService(MQMgmtBeanFactory beanFactory, IContainerBean.IComponentsType components) throws MgmtException {
    IContainerBean.IStartupParams dsEntry = components.createEntry();
    dsEntry.setConfigRef(beanFactory.getDirectoryServiceBean(FRAMEWORK_COMPONENTS_DIRECTORY_SERVICE));
    components.addEntry("DIRECTORY SERVICE", dsEntry);
  }

  private void addAgentManager(MQMgmtBeanFactory beanFactory, IContainerBean.IComponentsType components) throws MgmtException {
    IContainerBean.IStartupParams amEntry = components.createEntry();
    amEntry.setConfigRef(beanFactory.getAgentManagerBean(FRAMEWORK_COMPONENTS_AGENT_MANAGER));
    components.addEntry("AGENT MANAGER", amEntry);
  }

  private void addBroker(MQMgmtBeanFactory beanFactory, IContainerBean containerBean) throws MgmtException {
    IContainerBean.IComponentsType components = containerBean.getComponents();
    IContainerBean.IStartupParams brokerEntry = components.createEntry();
    IBrokerBean brokerBean = beanFactory.getBrokerBean(m_broker);
    brokerEntry.setConfigRef(brokerBean);
    // The component entry is keyed by the broker name stored in the bean, not by its view path.
    components.addEntry(brokerBean.getBrokerName(), brokerEntry);
  }

  private void updateConnection(IContainerBean containerBean) throws MgmtException {
    IContainerBean.IConnectionType connection = containerBean.getConnection();
    // Without both values the connection's existing user and password stay as they are.
    if (null != m_defaultUser && null != m_defaultPassword) {
      connection.setDefaultUser(m_defaultUser);
      connection.setDefaultPassword(m_defaultPassword);
    }
    // Connection URLs are set in every case, since -connectionURLs is required.
    connection.setConnectionURLs(m_connectionURLs);
  }

  private void createBroker(MQMgmtBeanFactory beanFactory) throws MgmtException {
    createParentFolders(beanFactory, m_broker);

    IBrokerBean brokerBean = beanFactory.createBrokerBean(m_broker);
    // Stores the required -controlNumber in the broker's product information.
    brokerBean.getProductInformation().setControlNumber(m_controlNumber);

    updateSecurity(brokerBean, beanFactory);
    updateAcceptor(brokerBean);
    
    beanFactory.saveBrokerBean(brokerBean);
    beanFactory.commit();
    beanFactory.flush();
    System.out.println("Created broker " + m_broker);
  }

  private void updateSecurity(IBrokerBean brokerBean, MQMgmtBeanFactory beanFactory) throws MgmtException {
    // Links the broker to the beans at the default security paths, which createDefaultBeans
    // creates when -domainManager is given.
    if (m_enableSecurity) {
      brokerBean.getBrokerSecurityParameters().setEnableSecurity(true);
      IBrokerBean.IBrokerReferencesType references = brokerBean.getConfigElementReferences();
      references.setAuthenticationDomainConfigElementRef(beanFactory.getAuthenticationDomainBean(SECURITY_DEFAULT_AUTHENTICATION));
      references.setAuthorizationPolicyConfigElementRef(beanFactory.getAuthorizationPolicyBean(SECURITY_DEFAULT_POLICIES));
    }
  }

  private void updateAcceptor(IBrokerBean brokerBean) throws MgmtException {
    IAcceptorsBean.IAcceptorMapType acceptors = brokerBean.getAcceptorsBean().getAcceptors();
    // Takes the first key of the new broker's acceptor map and treats that acceptor as a TCPS
    // acceptor; only its URL is changed.
    String acceptorName = acceptors.getKeyNames().get(0);
    IAcceptorTcpsBean acceptorBean = (IAcceptorTcpsBean) acceptors.getItem(acceptorName);
    acceptorBean.setAcceptorUrl(m_acceptorUrl);
  }

  /**
   * Creates the directory service, agent manager, authentication domain, authorization policy and
   * certificate store at their default paths, then commits them together.
   */
  private void createDefaultBeans(MQMgmtBeanFactory beanFactory) throws MgmtException {
    IDirectoryServiceBean directoryServiceBean = beanFactory.createDirectoryServiceBean(FRAMEWORK_COMPONENTS_DIRECTORY_SERVICE);
    // The domain name comes from the open directory service connection.
    directoryServiceBean.setDomainName(CSUHolder.CSU.getDomain());
    if (null != m_storagePassword) {
      directoryServiceBean.getFileSystemStorage().setPassword(m_storagePassword);
    }
    beanFactory.saveDirectoryServiceBean(directoryServiceBean);
    
    IAgentManagerBean agentManagerBean = beanFactory.createAgentManagerBean(FRAMEWORK_COMPONENTS_AGENT_MANAGER);
    beanFactory.saveAgentManagerBean(agentManagerBean);
    
    IAuthenticationDomainBean authenticationDomainBean = beanFactory.createAuthenticationDomainBean(SECURITY_DEFAULT_AUTHENTICATION);
    beanFactory.saveAuthenticationDomainBean(authenticationDomainBean);
    
    IAuthorizationPolicyBean authorizationPolicyBean = beanFactory.createAuthorizationPolicyBean(SECURITY_DEFAULT_POLICIES);
    // The authentication domain is created before the policy so the policy can reference it as its
    // default domain.
    authorizationPolicyBean.setDefaultDomain(authenticationDomainBean);
    beanFactory.saveAuthorizationPolicyBean(authorizationPolicyBean);

    ICertificatesStoreBean certificatesStoreBean = beanFactory.createCertificatesStoreBean(SECURITY_DEFAULT_CERTIFICATE_STORE);
    beanFactory.saveCertificatesStoreBean(certificatesStoreBean);

    beanFactory.commit();
    beanFactory.flush();

    System.out.println("Created default beans for directory service, agent manager, authentication domain and authorization policy.");
  }
  
  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  
  /*
  * Prints the usage string to indicate to the user how to use this command line
  * utility.
  *
  */
  private static void printUsage()
  {
    // Exits with status 1 after printing, so main never goes on to construct the tool.
    System.out.println();
    System.out.println("Usage: com.bradetec.mq.install.DirectoryServiceDefaultConfigs <ds.xml> <options>");        
    System.out.println();
    System.out.println("Where: <ds.xml>             Directory Service configuration.");        
    System.exit(1);
  }
  
}
