// Stand-in for the management framework's version: only the major and minor version numbers.
package com.bradetec.mf.common;

public final class Version {
  public static int getMajorVersion() {
    return 8;
  }

  public static int getMinorVersion() {
    return 0;
  }
}
