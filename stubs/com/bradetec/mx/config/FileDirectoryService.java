// Stand-in for the management framework's directory service: a storage folder of properties files.
package com.bradetec.mx.config;

import com.bradetec.mf.common.IDirectoryAdminService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Each config element is a properties file under the storage folder at its own path; folders are
 * directories.
 */
final class FileDirectoryService implements IDirectoryAdminService {
  private final String m_domain;
  private final File m_storage;
  private final Map<String, Properties> m_unflushed = new LinkedHashMap<>();

  FileDirectoryService(String domain, File storage) {
    m_domain = domain;
    m_storage = storage;
  }

  public String getDomain() {
    return m_domain;
  }

  public boolean pathExists(String path) {
    return m_unflushed.containsKey(path) || new File(m_storage, path).exists();
  }

  public void createFolder(String path) {
    new File(m_storage, path).mkdirs();
  }

  public Properties getElement(String path) throws IOException {
    Properties attributes = m_unflushed.get(path);
    File file = new File(m_storage, path);
    if (null == attributes && file.isFile()) {
      attributes = new Properties();
      try (InputStream in = new FileInputStream(file)) {
        attributes.load(in);
      }
    }
    return attributes;
  }

  public void setElement(String path, Properties attributes) {
    m_unflushed.put(path, attributes);
  }

  public void flush() throws IOException {
    for (Map.Entry<String, Properties> element : m_unflushed.entrySet()) {
      File file = new File(m_storage, element.getKey());
      file.getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        element.getValue().store(out, element.getKey());
      }
    }
    m_unflushed.clear();
  }
}
