/*
 * Runs DirectoryServiceDefaultConfigs in a child java process against a ds.xml written into a
 * fresh temporary folder, then reads back the properties files it leaves under the storage and
 * home folders and checks their attributes. writeDsXml runs before each test and sets the domain
 * name and the storage folder; the tests expect that folder at tmp/storage, next to ds.xml. run
 * builds the command line and keeps the merged output in m_output, which later assertions use as
 * their failure message. assertHolds and load read each written file as java.util.Properties.
 */
package com.bradetec.mq.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * main ends the JVM, so each run is a child java process, as users start it.
 */
public class DirectoryServiceDefaultConfigsTest {
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();
  /**
   * All three paths sit under the per-test temporary root. m_storage must agree with
   * STORAGE_FOLDER in ds.xml, and m_home is passed as bradetec.home, so every file a run writes
   * stays inside the temporary folder.
   */
  private File m_dsXml;
  private File m_storage;
  private File m_home;
  /**
   * Merged stdout and stderr of the most recent run, assigned inside run before it returns.
   */
  private String m_output;

  @Before
  public void writeDsXml() throws Exception {
    m_dsXml = new File(m_tmp.getRoot(), "ds.xml");
    m_storage = new File(m_tmp.getRoot(), "storage");
    m_home = new File(m_tmp.getRoot(), "home");
    Properties ds = new Properties();
    ds.setProperty("DOMAIN_NAME", "TestDomain");
    ds.setProperty("STORAGE_FOLDER", "storage");
    try (OutputStream out = new FileOutputStream(m_dsXml)) {
      // Written in the java.util.Properties XML form, not the plain .properties form, because the
      // tool takes ds.xml as an XML properties file.
      ds.storeToXML(out, null);
    }
  }

  @Test
  public void domainManagerRunWritesDefaultsBrokerAndContainer() throws Exception {
    // Exit status 0 is expected. -domainManager and -enableSecurity stand alone, and every other
    // option is followed by its value.
    assertEquals(m_output, 0, run("-domainManager", "-enableSecurity", "-broker", "/Brokers/B1", "-acceptorUrl", "tcps://localhost:2506",
        "-controlNumber", "test-control-number", "-container", "/Containers/C1", "-connectionURLs", "tcp://localhost:2506",
        "-defaultUser", "Administrator", "-defaultPassword", "secret", "-storagePassword", "stored"));
    // The last output must be exactly "Done." with a single \n line end, so any trailing output or
    // a \r\n ending fails this check.
    assertTrue(m_output, m_output.endsWith("Done.\n"));

    // An element is read as a plain properties file named by its config path under storage, so
    // /Brokers/B1 is the file storage/Brokers/B1. Because of -enableSecurity, the broker must
    // refer to the default authentication domain and the default policy by path.
    assertHolds(new File(m_storage, "Brokers/B1"), "CONTROL_NUMBER", "test-control-number", "ACCEPTOR.TCPS_ACCEPTOR", "tcps://localhost:2506",
        "ENABLE_SECURITY", "true", "AUTHENTICATION_DOMAIN_REF", "/Security/Default Authentication",
        "AUTHORIZATION_POLICY_REF", "/Security/Default Policies");
    // Component entries are keyed COMPONENT.<name>, and the broker's name is its last path
    // segment, B1. With -domainManager the container also hosts the directory service and lists
    // both framework components.
    assertHolds(new File(m_storage, "Containers/C1"), "CONNECTION_URLS", "tcp://localhost:2506", "DEFAULT_USER", "Administrator",
        "DEFAULT_PASSWORD", "secret", "HOSTS_DIRECTORY_SERVICE", "true", "COMPONENT.B1", "/Brokers/B1",
        "COMPONENT.DIRECTORY SERVICE", "/Framework Components/DIRECTORY SERVICE", "COMPONENT.AGENT MANAGER", "/Framework Components/AGENT MANAGER");
    // DOMAIN_NAME comes from ds.xml, and the storage password comes from -storagePassword.
    assertHolds(new File(m_storage, "Framework Components/DIRECTORY SERVICE"), "DOMAIN_NAME", "TestDomain", "FILE_SYSTEM_STORAGE_PASSWORD", "stored");
    assertHolds(new File(m_storage, "Security/Default Policies"), "DEFAULT_DOMAIN", "/Security/Default Authentication");
    // Only the existence of the certificate store is checked, not its attributes.
    assertTrue(new File(m_storage, "Security/Default Certificate Store").isFile());
    // The working folder is home/Containers/<domain>.<container name>, which here is
    // TestDomain.C1. LAUNCHER_VERSION must equal the bradetec.launcher_version value that run
    // passes.
    assertHolds(new File(m_home, "Containers/TestDomain.C1/container.ini"), "CONTAINER_NAME", "C1", "DOMAIN_NAME", "TestDomain",
        "CONNECTION_URLS", "tcp://localhost:2506", "DEFAULT_USER", "Administrator", "LAUNCHER_VERSION", "8.0.1",
        "DS_VIEW_PATH", "/Framework Components/DIRECTORY SERVICE/_Default");
  }

  @Test
  public void brokerInNestedFoldersWithoutDomainManager() throws Exception {
    // This run uses neither -domainManager nor -enableSecurity, and the broker path has the extra
    // folder level East.
    assertEquals(m_output, 0, run("-broker", "/Brokers/East/B2", "-acceptorUrl", "tcps://localhost:2516", "-controlNumber", "test-control-number",
        "-container", "/Containers/C2", "-connectionURLs", "tcp://localhost:2516"));

    assertTrue(new File(m_storage, "Brokers/East/B2").isFile());
    // Without -domainManager, no framework component folder may be written.
    assertFalse(new File(m_storage, "Framework Components").exists());
    Properties container = load(new File(m_storage, "Containers/C2"));
    assertEquals("/Brokers/East/B2", container.getProperty("COMPONENT.B2"));
    // Exactly one COMPONENT. attribute may exist, the broker's, so the container lists neither the
    // directory service nor the agent manager.
    assertEquals(1, container.stringPropertyNames().stream().filter(name -> name.startsWith("COMPONENT.")).count());
    assertNull(container.getProperty("HOSTS_DIRECTORY_SERVICE"));
    // load throws if container.ini is absent, so the file must still be written, only without
    // DS_VIEW_PATH.
    assertNull(load(new File(m_home, "Containers/TestDomain.C2/container.ini")).getProperty("DS_VIEW_PATH"));
  }

  @Test
  public void usageOrMissingOptionWritesNothing() throws Exception {
    // run always passes ds.xml, so here ds.xml is the only argument, and the run must exit with
    // status 1 and print the usage line.
    assertEquals(1, run());
    assertTrue(m_output, m_output.contains("Usage: com.bradetec.mq.install.DirectoryServiceDefaultConfigs <ds.xml> <options>"));

    // Every broker option is given except -container.
    assertEquals(1, run("-broker", "/Brokers/B1", "-acceptorUrl", "tcps://localhost:2506", "-controlNumber", "test-control-number",
        "-connectionURLs", "tcp://localhost:2506"));
    assertTrue(m_output, m_output.contains("missing -container"));
    // Neither folder may exist after the two failed runs, so a missing option must be caught
    // before any file is written.
    assertFalse(m_storage.exists());
    assertFalse(m_home.exists());
  }

  private int run(String... options) throws Exception {
    // The classpath is the folder or jar that DirectoryServiceDefaultConfigs was loaded from.
    // Going through toURI keeps escaped characters, such as spaces, correct in the resulting File
    // path.
    File classes = new File(DirectoryServiceDefaultConfigs.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // The child uses the java of the running JVM. Home and launcher version reach it as system
    // properties, and ds.xml is always the first program argument, ahead of the options.
    List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dbradetec.home=" + m_home,
        "-Dbradetec.launcher_version=8.0.1", "-cp", classes.getPath(), DirectoryServiceDefaultConfigs.class.getName(), m_dsXml.getPath()));
    command.addAll(Arrays.asList(options));
    // stderr is merged into stdout so that one stream holds all output. Reading that stream to the
    // end before waitFor stops the child from blocking on a full pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The bytes are decoded with the platform default charset.
    m_output = new String(process.getInputStream().readAllBytes());
    return process.waitFor();
  }

  /**
   * Names and expected values alternate, so an odd count throws ArrayIndexOutOfBoundsException at
   * the last name. Each attribute name serves as the failure message for its own check.
   */
  private static void assertHolds(File file, String... namesAndValues) throws Exception {
    Properties attributes = load(file);
    for (int i = 0; i < namesAndValues.length; i += 2) {
      assertEquals(namesAndValues[i], namesAndValues[i + 1], attributes.getProperty(namesAndValues[i]));
    }
  }

  /**
   * Reads the plain .properties format, not XML. A missing file throws FileNotFoundException,
   * which fails the test.
   */
  private static Properties load(File file) throws Exception {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    return properties;
  }
}
