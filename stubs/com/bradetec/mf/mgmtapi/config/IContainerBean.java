// Stand-in for the management framework's container config bean.
package com.bradetec.mf.mgmtapi.config;

public interface IContainerBean {
  void setHostsDirectoryService(boolean hostsDirectoryService);

  IComponentsType getComponents();

  IConnectionType getConnection();

  interface IComponentsType {
    IStartupParams createEntry();

    void addEntry(String name, IStartupParams entry);
  }

  interface IStartupParams {
    void setConfigRef(Object configBean);
  }

  interface IConnectionType {
    void setDefaultUser(String defaultUser);

    void setDefaultPassword(String defaultPassword);

    void setConnectionURLs(String connectionURLs);
  }
}
