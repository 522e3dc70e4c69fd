package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void zipsADirectoryTreeUnderNamesRelativeToItsParent() throws Exception {
    File dir = tmp.newFolder("logs");
    new File(dir, "sub").mkdir();
    Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
    File zip = new File(tmp.getRoot(), "out.zip");

    assertTrue(new ZipUtil().zipFile(dir.getPath(), zip.getPath()));

    List<String> names = new ArrayList<>();
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
    }
    names.sort(null);
    assertEquals(List.of("/logs/a.txt", "/logs/sub/b.txt"), names);
  }

  @Test
  public void zipsOneFileUnderItsNameAndFailsForAMissingOne() throws Exception {
    File f = tmp.newFile("db.sqlite");
    try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[5000]); }
    File zip = new File(tmp.getRoot(), "one.zip");
    assertTrue(new ZipUtil().zipFile(f.getPath(), zip.getPath()));
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
      assertEquals("db.sqlite", in.getNextEntry().getName());
      assertEquals(5000, in.readAllBytes().length);
    }
    assertEquals(false, new ZipUtil().zipFile(new File(tmp.getRoot(), "none").getPath(), zip.getPath()));
  }
}
