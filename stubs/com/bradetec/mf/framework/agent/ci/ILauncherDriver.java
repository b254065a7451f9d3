// Stand-in for the management framework's launcher driver interface.
package com.bradetec.mf.framework.agent.ci;

import java.io.IOException;

public interface ILauncherDriver {
  void install(String carPath) throws IOException;

  String getLauncherVersion();
}
