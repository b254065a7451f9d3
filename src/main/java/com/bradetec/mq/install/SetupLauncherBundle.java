/*
 * Apache Ant task that installs the container launcher bundle from an archive into a home
 * directory and can publish the installed launcher version to a project property. execute first
 * validates and defaults the attributes, then runs the install through LauncherDriver.
 */
package com.bradetec.mq.install;

import com.bradetec.mf.common.Version;
import com.bradetec.mf.framework.agent.ci.ILauncherDriver;
import com.bradetec.mf.framework.agent.ci.LauncherDriver;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class SetupLauncherBundle extends Task {
  /**
   * Target home directory; created by validateAttributes when missing.
   */
  private File m_sonicHome;
  /**
   * Launcher archive; when unset it defaults to a versioned path under the home directory.
   */
  private File m_mfContainerCar;
  /**
   * Name of the project property that receives the launcher version; optional.
   */
  private String m_launcherVersionProperty;

  public void setSonicHome(File sonicHome) {
    m_sonicHome = sonicHome;
  }
  
  public void setMfContainerCar(File mfContainerCar) {
    m_mfContainerCar = mfContainerCar;
  }
  
  public void setLauncherVersionProperty(String launcherVersionProperty) {
    m_launcherVersionProperty = launcherVersionProperty;
  }
  
  public void execute() throws BuildException {
    validateAttributes();
    ILauncherDriver launcher = new LauncherDriver(m_sonicHome.getAbsolutePath());
    try {
      launcher.install(m_mfContainerCar.getAbsolutePath());
      // The version is published only when a property name was given.
      if (null != m_launcherVersionProperty) {
        log("Setting launcher version to " + launcher.getLauncherVersion(), Project.MSG_VERBOSE);
        getProject().setProperty(m_launcherVersionProperty, launcher.getLauncherVersion());
      }
    } catch (IOException e) {
      // Wraps the I/O failure so Ant reports the task as failed.
      throw new BuildException("Cannot install launcher bundle. Cause: ", e);
    }
  }

  private void validateAttributes() {
    if (null == m_sonicHome) {
      throw new BuildException("attribute sonicHome not set.");
    }
    // A missing home directory is created together with its parents, and an existing path that is
    // not a directory is rejected.
    if (! m_sonicHome.exists()) {      
      if (! m_sonicHome.mkdirs()) {
        throw new BuildException("Cannot create sonicHome directory: " + m_sonicHome);
      }
    } else if (! m_sonicHome.isDirectory()) {
      throw new BuildException("Location of sonicHome is not a directory: " + m_sonicHome);
    }
    if (null == m_mfContainerCar) {
      // The archive lies in a per-version subfolder: major 8 and minor 0 give
      // "Archives/MF/8.0/MFcontainer.car".
      m_mfContainerCar = new File(m_sonicHome, "Archives/MF/" + Version.getMajorVersion() + "." + Version.getMinorVersion() + "/MFcontainer.car");
      log("Using default location of MFcontainer.car: " + m_mfContainerCar.getAbsolutePath());
    }
    // Checked for both a given and a defaulted archive path, before any install is attempted.
    if (! (m_mfContainerCar.exists() && m_mfContainerCar.isFile())) {
      throw new BuildException("Location of mfContainerCar does not exist or is not a file: " + m_mfContainerCar);
    }
  }
  
}
