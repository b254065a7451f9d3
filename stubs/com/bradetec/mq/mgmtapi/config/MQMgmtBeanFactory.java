// Stand-in for the management framework's bean factory: creates, saves and reads config beans in a directory service.
package com.bradetec.mq.mgmtapi.config;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.mgmtapi.config.IAgentManagerBean;
import com.bradetec.mf.mgmtapi.config.IAuthenticationDomainBean;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mf.mgmtapi.config.IDirectoryServiceBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Saved beans reach the directory service on commit, and its storage on flush. A get reads the
 * directory service and fails when the path holds no element of that kind.
 */
public class MQMgmtBeanFactory {
  private IDirectoryAdminService m_directoryService;
  private final List<ConfigBean> m_saved = new ArrayList<>();

  public void connect(IDirectoryAdminService directoryService) {
    m_directoryService = directoryService;
  }

  public boolean pathExists(String path) {
    return m_directoryService.pathExists(path);
  }

  public void createFolder(String path) {
    m_directoryService.createFolder(path);
  }

  /** A new broker has one TCPS acceptor. */
  public IBrokerBean createBrokerBean(String path) {
    ConfigBean broker = create(path, "BROKER");
    broker.m_attributes.setProperty(ConfigBean.ACCEPTOR + "TCPS_ACCEPTOR", "");
    return broker;
  }

  public IContainerBean createContainerBean(String path) {
    return create(path, "CONTAINER");
  }

  public IDirectoryServiceBean createDirectoryServiceBean(String path) {
    return create(path, "DIRECTORY_SERVICE");
  }

  public IAgentManagerBean createAgentManagerBean(String path) {
    return create(path, "AGENT_MANAGER");
  }

  public IAuthenticationDomainBean createAuthenticationDomainBean(String path) {
    return create(path, "AUTHENTICATION_DOMAIN");
  }

  public IAuthorizationPolicyBean createAuthorizationPolicyBean(String path) {
    return create(path, "AUTHORIZATION_POLICY");
  }

  public ICertificatesStoreBean createCertificatesStoreBean(String path) {
    return create(path, "CERTIFICATES_STORE");
  }

  public void saveBrokerBean(IBrokerBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveContainerBean(IContainerBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveDirectoryServiceBean(IDirectoryServiceBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveAgentManagerBean(IAgentManagerBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveAuthenticationDomainBean(IAuthenticationDomainBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveAuthorizationPolicyBean(IAuthorizationPolicyBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public void saveCertificatesStoreBean(ICertificatesStoreBean bean) {
    m_saved.add((ConfigBean) bean);
  }

  public IBrokerBean getBrokerBean(String path) throws MgmtException {
    return get(path, "BROKER");
  }

  public IDirectoryServiceBean getDirectoryServiceBean(String path) throws MgmtException {
    return get(path, "DIRECTORY_SERVICE");
  }

  public IAgentManagerBean getAgentManagerBean(String path) throws MgmtException {
    return get(path, "AGENT_MANAGER");
  }

  public IAuthenticationDomainBean getAuthenticationDomainBean(String path) throws MgmtException {
    return get(path, "AUTHENTICATION_DOMAIN");
  }

  public IAuthorizationPolicyBean getAuthorizationPolicyBean(String path) throws MgmtException {
    return get(path, "AUTHORIZATION_POLICY");
  }

  public void commit() {
    for (ConfigBean bean : m_saved) {
      m_directoryService.setElement(bean.m_path, bean.m_attributes);
    }
    m_saved.clear();
  }

  public void flush() throws MgmtException {
    try {
      m_directoryService.flush();
    } catch (IOException e) {
      throw new MgmtException("Cannot write the directory service storage.", e);
    }
  }

  private static ConfigBean create(String path, String kind) {
    Properties attributes = new Properties();
    attributes.setProperty("KIND", kind);
    return new ConfigBean(path, attributes);
  }

  private ConfigBean get(String path, String kind) throws MgmtException {
    Properties attributes;
    try {
      attributes = m_directoryService.getElement(path);
    } catch (IOException e) {
      throw new MgmtException("Cannot read " + path, e);
    }
    if (null == attributes || ! kind.equals(attributes.getProperty("KIND"))) {
      throw new MgmtException("No " + kind + " element at " + path);
    }
    return new ConfigBean(path, attributes);
  }
}
