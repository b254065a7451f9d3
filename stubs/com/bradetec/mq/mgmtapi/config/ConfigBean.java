// Stand-in for the management framework's config beans: a bean is its path and its attributes, KIND among them.
package com.bradetec.mq.mgmtapi.config;

import com.bradetec.mf.mgmtapi.config.IAgentManagerBean;
import com.bradetec.mf.mgmtapi.config.IAuthenticationDomainBean;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mf.mgmtapi.config.IDirectoryServiceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One class for every kind of bean; the parts of a bean are the bean itself. References and
 * component entries hold the path of the element that they refer to.
 */
final class ConfigBean implements IBrokerBean, IBrokerBean.IBrokerReferencesType, IAcceptorsBean, IAcceptorsBean.IAcceptorMapType,
    IContainerBean, IContainerBean.IComponentsType, IContainerBean.IStartupParams, IContainerBean.IConnectionType,
    IDirectoryServiceBean, IAgentManagerBean, IAuthenticationDomainBean, IAuthorizationPolicyBean, ICertificatesStoreBean {
  static final String ACCEPTOR = "ACCEPTOR.";
  final String m_path;
  final Properties m_attributes;

  ConfigBean(String path, Properties attributes) {
    m_path = path;
    m_attributes = attributes;
  }

  private void set(String name, Object value) {
    m_attributes.setProperty(name, String.valueOf(value));
  }

  private static String pathOf(Object configBean) {
    return ((ConfigBean) configBean).m_path;
  }

  public IProductInformationType getProductInformation() {
    return controlNumber -> set("CONTROL_NUMBER", controlNumber);
  }

  public IBrokerSecurityParametersType getBrokerSecurityParameters() {
    return enableSecurity -> set("ENABLE_SECURITY", enableSecurity);
  }

  public IBrokerReferencesType getConfigElementReferences() {
    return this;
  }

  public void setAuthenticationDomainConfigElementRef(IAuthenticationDomainBean authenticationDomain) {
    set("AUTHENTICATION_DOMAIN_REF", pathOf(authenticationDomain));
  }

  public void setAuthorizationPolicyConfigElementRef(IAuthorizationPolicyBean authorizationPolicy) {
    set("AUTHORIZATION_POLICY_REF", pathOf(authorizationPolicy));
  }

  public IAcceptorsBean getAcceptorsBean() {
    return this;
  }

  public IAcceptorMapType getAcceptors() {
    return this;
  }

  /** Acceptors are the attributes ACCEPTOR.name, each holding the acceptor's URL. */
  public List<String> getKeyNames() {
    List<String> names = new ArrayList<>();
    for (String name : m_attributes.stringPropertyNames()) {
      if (name.startsWith(ACCEPTOR)) {
        names.add(name.substring(ACCEPTOR.length()));
      }
    }
    return names;
  }

  public Object getItem(String name) {
    IAcceptorTcpsBean acceptor = acceptorUrl -> set(ACCEPTOR + name, acceptorUrl);
    return acceptor;
  }

  public String getBrokerName() {
    return m_path.substring(m_path.lastIndexOf('/') + 1);
  }

  public void setHostsDirectoryService(boolean hostsDirectoryService) {
    set("HOSTS_DIRECTORY_SERVICE", hostsDirectoryService);
  }

  public IComponentsType getComponents() {
    return this;
  }

  public IStartupParams createEntry() {
    return new ConfigBean(null, new Properties());
  }

  public void setConfigRef(Object configBean) {
    set("CONFIG_REF", pathOf(configBean));
  }

  public void addEntry(String name, IStartupParams entry) {
    set("COMPONENT." + name, ((ConfigBean) entry).m_attributes.getProperty("CONFIG_REF"));
  }

  public IConnectionType getConnection() {
    return this;
  }

  public void setDefaultUser(String defaultUser) {
    set("DEFAULT_USER", defaultUser);
  }

  public void setDefaultPassword(String defaultPassword) {
    set("DEFAULT_PASSWORD", defaultPassword);
  }

  public void setConnectionURLs(String connectionURLs) {
    set("CONNECTION_URLS", connectionURLs);
  }

  public void setDomainName(String domainName) {
    set("DOMAIN_NAME", domainName);
  }

  public IFileSystemStorageType getFileSystemStorage() {
    return password -> set("FILE_SYSTEM_STORAGE_PASSWORD", password);
  }

  public void setDefaultDomain(IAuthenticationDomainBean defaultDomain) {
    set("DEFAULT_DOMAIN", pathOf(defaultDomain));
  }
}
