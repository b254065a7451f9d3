// Stand-in for the management framework's config server utility: connects to a file-backed directory service.
package com.bradetec.mx.config;

import com.bradetec.mf.common.IDirectoryAdminService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigServerUtility {
  private FileDirectoryService m_directoryService;

  /**
   * dsXml is a java.util.Properties XML file: DOMAIN_NAME names the domain, used when domain is
   * empty, and STORAGE_FOLDER the storage folder, relative to the folder of dsXml. The file-backed
   * directory service has no users, so user and password are not checked.
   */
  public void connect(String domain, String dsXml, String user, String password, boolean createStorage) throws IOException {
    Properties config = new Properties();
    try (InputStream in = new FileInputStream(dsXml)) {
      config.loadFromXML(in);
    }
    File storage = new File(new File(dsXml).getAbsoluteFile().getParentFile(), config.getProperty("STORAGE_FOLDER"));
    if (createStorage) {
      storage.mkdirs();
    }
    m_directoryService = new FileDirectoryService(domain.isEmpty() ? config.getProperty("DOMAIN_NAME") : domain, storage);
  }

  public IDirectoryAdminService getDirectoryService() {
    return m_directoryService;
  }

  public String getDomain() {
    return m_directoryService.getDomain();
  }

  public void disconnect() {
    m_directoryService = null;
  }
}
