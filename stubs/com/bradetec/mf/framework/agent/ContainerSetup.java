// Stand-in for the management framework's container setup: writes a container's working directory.
package com.bradetec.mf.framework.agent;

import com.bradetec.mf.common.IDirectoryAdminService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public final class ContainerSetup {
  /**
   * Writes sonicHome/Containers/domain.containerName/container.ini from the container element that
   * the directory service holds at containerPath, and returns that folder. This stand-in writes the
   * file in clear text; bootfilesEncryptionPassword is not used.
   */
  public static File setupContainer(IDirectoryAdminService directoryService, String containerPath, String dsViewPath, String launcherVersion, String sonicHome, Properties unconfiguredProperties, String bootfilesEncryptionPassword) throws IOException {
    Properties container = directoryService.getElement(containerPath);
    String containerName = containerPath.substring(containerPath.lastIndexOf('/') + 1);
    Properties ini = new Properties();
    ini.putAll(unconfiguredProperties);
    ini.setProperty("CONTAINER_NAME", containerName);
    ini.setProperty("DOMAIN_NAME", directoryService.getDomain());
    ini.setProperty("CONNECTION_URLS", container.getProperty("CONNECTION_URLS"));
    if (container.containsKey("DEFAULT_USER")) {
      ini.setProperty("DEFAULT_USER", container.getProperty("DEFAULT_USER"));
    }
    ini.setProperty("LAUNCHER_VERSION", launcherVersion);
    if (null != dsViewPath) {
      ini.setProperty("DS_VIEW_PATH", dsViewPath);
    }
    File workingDirectory = new File(sonicHome, "Containers/" + directoryService.getDomain() + "." + containerName);
    workingDirectory.mkdirs();
    try (OutputStream out = new FileOutputStream(new File(workingDirectory, "container.ini"))) {
      ini.store(out, null);
    }
    return workingDirectory;
  }
}
