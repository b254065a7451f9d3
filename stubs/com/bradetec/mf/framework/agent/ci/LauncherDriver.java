// Stand-in for the management framework's launcher driver: installs the launcher bundle of a container archive.
package com.bradetec.mf.framework.agent.ci;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A container archive (.car) is a jar. Its manifest's Implementation-Version is the launcher
 * version, and its entries are extracted into sonicHome/Launcher/version/.
 */
public class LauncherDriver implements ILauncherDriver {
  private final String m_sonicHome;
  private String m_launcherVersion;

  public LauncherDriver(String sonicHome) {
    m_sonicHome = sonicHome;
  }

  public void install(String carPath) throws IOException {
    try (JarFile car = new JarFile(carPath)) {
      Manifest manifest = car.getManifest();
      String version = (null == manifest) ? null : manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
      if (null == version) {
        throw new IOException("No Implementation-Version in the manifest of " + carPath);
      }
      File launcherDir = new File(m_sonicHome, "Launcher/" + version);
      for (JarEntry entry : Collections.list(car.entries())) {
        File target = new File(launcherDir, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
        } else {
          target.getParentFile().mkdirs();
          try (InputStream in = car.getInputStream(entry)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      m_launcherVersion = version;
    }
  }

  public String getLauncherVersion() {
    return m_launcherVersion;
  }
}
