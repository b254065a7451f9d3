// Stand-in for the management framework's directory service administration interface.
package com.bradetec.mf.common;

import java.io.IOException;
import java.util.Properties;

/**
 * Config elements by path, each one a set of attributes; folders hold them.
 */
public interface IDirectoryAdminService {
  String getDomain();

  boolean pathExists(String path);

  void createFolder(String path);

  /** Returns null when no element stands at the path. */
  Properties getElement(String path) throws IOException;

  /** The element is written to storage by the next flush. */
  void setElement(String path, Properties attributes);

  void flush() throws IOException;
}
