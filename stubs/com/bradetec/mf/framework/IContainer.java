// Stand-in for the management framework's container interface: only the current launcher version.
package com.bradetec.mf.framework;

public interface IContainer {
  /** The system property bradetec.launcher_version, or null when it is not set. */
  String CURRENT_LAUNCHER_VERSION = System.getProperty("bradetec.launcher_version");
}
