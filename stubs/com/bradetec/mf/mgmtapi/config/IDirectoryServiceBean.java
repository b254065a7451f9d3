// Stand-in for the management framework's directory service config bean.
package com.bradetec.mf.mgmtapi.config;

public interface IDirectoryServiceBean {
  void setDomainName(String domainName);

  IFileSystemStorageType getFileSystemStorage();

  interface IFileSystemStorageType {
    void setPassword(String password);
  }
}
