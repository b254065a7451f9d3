/*
 * Tests the Ant task SetupLauncherBundle both through a build file and directly. The first test
 * runs the default target of example/build.xml, resolved against the working directory, with the
 * user property work pointing into the temporary folder. It then checks the launcher files that
 * the target installs. The other tests build the task in a bare Project through newTask and call
 * perform. They check either the installed jar or the exact BuildException message.
 */
package com.bradetec.mq.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetupLauncherBundleTest {
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();

  @Test
  public void exampleInstallsBundleIntoNewSonicHome() throws Exception {
    File work = new File(m_tmp.getRoot(), "work");
    Project project = new Project();
    // A user property set before configureProject overrides any property of the same name that the
    // build file defines.
    project.setUserProperty("work", work.getPath());
    project.init();
    ProjectHelper.configureProject(project, new File("example/build.xml"));
    project.executeTarget(project.getDefaultTarget());

    String version = project.getProperty("launcher.version");
    // The build must report as installed.launcher.version the same version that it names in
    // launcher.version.
    assertEquals(version, project.getProperty("installed.launcher.version"));
    assertTrue(new File(work, "sonicHome/Launcher/" + version + "/bin/launcher.sh").isFile());
    assertTrue(new File(work, "sonicHome/Launcher/" + version + "/lib/launcher.properties").isFile());
  }

  @Test
  public void defaultCarUnderSonicHomeIsInstalled() throws Exception {
    File sonicHome = m_tmp.newFolder("sonicHome");
    File car = new File(sonicHome, "Archives/MF/8.0/MFcontainer.car");
    car.getParentFile().mkdirs();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Implementation-Version 8.0.2 decides the install folder, Launcher/8.0.2.
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "8.0.2");
    // The archive holds one empty entry, lib/launcher.jar, and its arrival under the launcher
    // folder is all this test checks.
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(car), manifest)) {
      out.putNextEntry(new JarEntry("lib/launcher.jar"));
    }
    // No car is given, so the task must fall back to Archives/MF/8.0/MFcontainer.car under
    // sonicHome, which is where this test wrote it.
    newTask(sonicHome, null).perform();
    assertTrue(new File(sonicHome, "Launcher/8.0.2/lib/launcher.jar").isFile());
  }

  @Test
  public void badAttributesAndArchivesFailTheBuild() throws Exception {
    File plainFile = m_tmp.newFile("plain.txt");
    File missingCar = new File(m_tmp.getRoot(), "missing.car");
    // An unset sonicHome must fail first, even though plainFile exists as the car.
    assertFails("attribute sonicHome not set.", null, plainFile);
    // A file given as sonicHome must be rejected before the car is checked.
    assertFails("Location of sonicHome is not a directory: " + plainFile, plainFile, plainFile);
    assertFails("Location of mfContainerCar does not exist or is not a file: " + missingCar, m_tmp.getRoot(), missingCar);
    // plain.txt exists but is not a jar, so it passes the attribute checks and fails at install.
    // The expected message is exactly this text, with nothing after "Cause: ".
    assertFails("Cannot install launcher bundle. Cause: ", m_tmp.getRoot(), plainFile);
  }

  private void assertFails(String message, File sonicHome, File car) {
    // The message is compared whole, so any change to the task's wording breaks these checks.
    BuildException e = assertThrows(BuildException.class, () -> newTask(sonicHome, car).perform());
    assertEquals(message, e.getMessage());
  }

  private SetupLauncherBundle newTask(File sonicHome, File car) {
    Project project = new Project();
    project.init();
    // The task is created through a registered definition, so it is bound to its project in the
    // same way as a task declared in a build file.
    project.addTaskDefinition("setupLauncherBundle", SetupLauncherBundle.class);
    SetupLauncherBundle task = (SetupLauncherBundle) project.createTask("setupLauncherBundle");
    task.setSonicHome(sonicHome);
    task.setMfContainerCar(car);
    return task;
  }
}
