/*
 * Prepares Android resources for a build that uses no Gradle and no Android SDK. main unpacks the
 * listed AARs and copies their classes into the shared classes directory on every run. It compares
 * a stamp file and file times to decide whether aapt must run again. When it must, prepare edits
 * the unpacked library values XML in place, and aapt then builds R.java and the resources apk.
 * Last, main writes the Robolectric properties and the stamp. resDirs keeps the app's res dir at
 * index 0, and prepare depends on that order.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step of a Maven-only build (no Gradle, no Android SDK). Needs only a JDK
 * (run as a single-file program: java AndroidRes.java ...) and Debian's aapt + framework-res.apk.
 *
 * Usage: java AndroidRes.java <basedir> <builddir> <file listing dependency paths>
 *
 * 1. unpacks every .aar named in the list into <builddir>/aar/NN-name/
 * 2. extracts each AAR's classes.jar and libs/*.jar into <builddir>/classes (Maven puts no AAR
 *    on a class path; javac, Surefire and exec:exec all see <builddir>/classes)
 * 3. prepares the AAR res/ dirs for aapt v1: <id name=x/> -> <item type="id" name=x/>, and an
 *    app-namespace <attr> defined again by a later res dir (androidx appcompat vs the old support
 *    appcompat-v7 ...) becomes a plain reference ("already defined with incompatible format")
 * 4. runs aapt: R.java for the app package and every library package that has an R.txt
 *    (--extra-packages, so library R classes exist with the merged ids) + a resources apk
 * 5. writes com/android/tools/test_config.properties, which Robolectric 4.18.1 reads
 *    (android_merged_manifest, android_resource_apk, android_custom_package)
 * Skips steps 3-5 when the dependency list, manifest and src/main/res did not change.
 */
public class AndroidRes {
  /**
   * Captures the first package="..." attribute inside the opening manifest tag. The lazy [^>]*?
   * stops the search from running past the end of that tag.
   */
  static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  public static void main(String[] args) throws Exception {
    // Both directories are made absolute, so every path passed to aapt and written to the
    // properties file is absolute.
    Path base = Paths.get(args[0]).toAbsolutePath(), out = Paths.get(args[1]).toAbsolutePath();
    String list = Files.readString(Paths.get(args[2])).trim();
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
    Path assets = base.resolve("src/main/assets");
    Path aarDir = out.resolve("aar"), classes = out.resolve("classes"), gen = out.resolve("generated-sources/aapt");
    Path aaptDir = out.resolve("aapt"), apk = aaptDir.resolve("resources.ap_");
    Path props = out.resolve("generated-test-resources/aapt/com/android/tools/test_config.properties");
    // The AAPT and FRAMEWORK_RES environment variables override the tool and the framework apk.
    // Otherwise the tool is looked up on PATH.
    String aapt = System.getenv().getOrDefault("AAPT", "aapt");
    String frameworkRes = System.getenv().getOrDefault("FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");
    if (!Files.isRegularFile(Paths.get(frameworkRes)))
      fail(frameworkRes + " missing: apt-get install -y aapt android-framework-res");
    // This is null when the manifest is missing or has no package attribute. In that case the
    // equals check below never excludes a library package.
    String appPkg = pkgOf(manifest);

    // 1 + 2: unpack AARs, classes into target/classes
    deleteTree(aarDir);
    Files.createDirectories(classes);
    // The app's res dir goes first and library dirs follow in list order. prepare treats index 0
    // as the app's own res.
    List<Path> resDirs = new ArrayList<>(List.of(appRes));
    TreeSet<String> libPkgs = new TreeSet<>();
    int n = 0;
    // On Unix the path separator is ":". Jars and other non-.aar entries are skipped. An empty
    // list splits to a single "", which is also skipped.
    for (String f : list.split(Pattern.quote(File.pathSeparator))) {
      if (!f.endsWith(".aar")) continue;
      String name = Paths.get(f).getFileName().toString().replaceAll("\\.aar$", "");
      // The two-digit counter keeps the directories in list order and keeps them apart even when
      // two AARs share a file name. For example, the third AAR, core.aar, unpacks to 03-core.
      Path d = aarDir.resolve(String.format("%02d-%s", ++n, name));
      unzip(Paths.get(f), d, false);
      // skipManifest is true so that each jar's META-INF/MANIFEST.MF is not written over the
      // previous one in the shared classes dir.
      if (Files.isRegularFile(d.resolve("classes.jar"))) unzip(d.resolve("classes.jar"), classes, true);
      if (Files.isDirectory(d.resolve("libs")))
        try (Stream<Path> s = Files.list(d.resolve("libs"))) {
          // Jars are sorted so runs behave the same way: when two jars hold the same entry, the
          // later jar's copy is the one kept.
          for (Path j : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) unzip(j, classes, true);
        }
      // A res dir that holds no regular file is left out of the aapt -S arguments.
      if (hasFiles(d.resolve("res"))) resDirs.add(d.resolve("res"));
      String pkg = pkgOf(d.resolve("AndroidManifest.xml"));
      Path rtxt = d.resolve("R.txt");
      // A library gets its own R class only if its package differs from the app's and its R.txt is
      // not empty. The TreeSet sorts the packages and drops duplicates, so the joined text is
      // stable for the stamp.
      if (pkg != null && !pkg.equals(appPkg) && Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) libPkgs.add(pkg);
    }

    // up to date?
    Path stamp = aaptDir.resolve("inputs.txt");
    // The stamp is the raw dependency list plus the sorted library packages. Any change in either
    // forces a full rebuild.
    String inputs = list + "\n" + String.join(":", libPkgs);
    // The outputs are reused only when all of them exist, the stamp matches, and nothing under the
    // manifest, res or assets is newer than the apk.
    if (Files.isRegularFile(apk) && Files.isRegularFile(props) && Files.isDirectory(gen)
        && Files.isRegularFile(stamp) && Files.readString(stamp).equals(inputs)
        && newest(manifest, appRes, assets) < Files.getLastModifiedTime(apk).toMillis()) {
      System.out.println("android-res: " + n + " AARs unpacked; resources up to date");
      return;
    }

    // 3: make library res digestible for aapt v1
    prepare(resDirs);

    // 4: aapt
    deleteTree(gen);
    deleteTree(aaptDir);
    Files.createDirectories(gen);
    Files.createDirectories(aaptDir);
    // -m creates package directories under -J for R.java. --auto-add-overlay lets later -S dirs
    // add resources the first dir lacks. --output-text-symbols writes R.txt into aaptDir.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", frameworkRes, "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", aaptDir.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    if (!libPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPkgs)); }
    Process p;
    try {
      // Merging stderr into stdout lets a single reader drain all output. Without that, a full
      // stderr pipe could stall aapt.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw fail("cannot run " + aapt + " (apt-get install -y aapt android-framework-res): " + e.getMessage());
    }
    // The whole output is read before waitFor. Known noise lines such as libpng warnings and empty
    // overlay notices are left out of the printed output.
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; )
        if (!line.contains("libpng warning") && !line.startsWith("nothing matches overlay file") && !line.isBlank())
          System.out.println("aapt: " + line);
    }
    if (p.waitFor() != 0) fail("aapt failed: " + String.join(" ", cmd));

    // 5: Robolectric's build-system config
    Files.createDirectories(props.getParent());
    // Written only after aapt succeeds. The stamp is written after this file, so an interrupted
    // run is never taken as up to date.
    Files.writeString(props, "android_merged_manifest=" + manifest + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPkg + "\n");
    Files.writeString(stamp, inputs);
    System.out.println("android-res: " + n + " AARs, " + resDirs.size() + " res dirs, R for " + appPkg + " + "
        + libPkgs.size() + " library packages");
  }

  /** <id> -> <item type="id">; later app-namespace <attr> definitions -> references / dropped. */
  static void prepare(List<Path> resDirs) throws Exception {
    // defined holds the attr names defined by earlier res dirs. here collects the names defined in
    // the current dir and joins defined only after that dir is finished, so definitions repeated
    // within one dir are left alone.
    Set<String> defined = new HashSet<>();
    int changedFiles = 0, stripped = 0, ids = 0;
    var dbf = DocumentBuilderFactory.newInstance();
    for (Path dir : resDirs) {
      Set<String> here = new HashSet<>();
      List<Path> xmls;
      try (Stream<Path> s = Files.list(dir)) {
        // Only .xml files directly inside values* directories are read, sorted for a fixed order.
        xmls = s.filter(p -> Files.isDirectory(p) && p.getFileName().toString().startsWith("values"))
            .flatMap(vd -> { try { return Files.list(vd); } catch (IOException e) { throw new UncheckedIOException(e); } })
            .filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
      }
      for (Path x : xmls) {
        // The factory is not namespace aware, so tag lookups below match the literal tag names
        // "id" and "attr".
        Document doc = dbf.newDocumentBuilder().parse(x.toFile());
        boolean changed = false;
        // The <id> rewrite runs on every res dir, index 0 included.
        for (Element id : elements(doc, "id")) {
          Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", id.getAttribute("name"));
          id.getParentNode().replaceChild(item, id);
          changed = true;
          ids++;
        }
        if (!dir.equals(resDirs.get(0))) // the app's own res is left as written
          for (Element a : elements(doc, "attr")) {
            String name = a.getAttribute("name");
            // Unnamed attrs and android: attrs are skipped, since those belong to the framework.
            if (name.isEmpty() || name.startsWith("android:")) continue;
            if (!a.hasAttribute("format") && !hasElementChild(a)) continue; // a reference, not a definition
            // Example: if library A defines attr x with format="color" and a later library B
            // defines x again, B's copy is turned into a reference or removed. A's copy stays.
            if (!defined.contains(name)) { here.add(name); continue; }
            Node parent = a.getParentNode();
            // Inside declare-styleable, dropping the format and child elements leaves <attr
            // name=x/>, which is a reference. A top-level repeat is removed outright.
            if (parent instanceof Element && ((Element) parent).getTagName().equals("declare-styleable")) {
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
            } else {
              parent.removeChild(a);
            }
            changed = true;
            stripped++;
          }
        else
          for (Element a : elements(doc, "attr"))
            if (a.hasAttribute("format") || hasElementChild(a)) here.add(a.getAttribute("name"));
        // Only files that changed are written back, serialized as UTF-8.
        if (changed) {
          var t = TransformerFactory.newInstance().newTransformer();
          t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
          t.transform(new DOMSource(doc), new StreamResult(x.toFile()));
          changedFiles++;
        }
      }
      defined.addAll(here);
    }
    System.out.println("android-res: " + stripped + " duplicate <attr> definitions made references, " + ids
        + " <id> tags rewritten, in " + changedFiles + " files");
  }

  /**
   * Copies the live NodeList into a list first. Without the copy, replacing or removing nodes
   * during the loops would shift the indices.
   */
  static List<Element> elements(Document doc, String tag) {
    NodeList nl = doc.getElementsByTagName(tag);
    List<Element> l = new ArrayList<>();
    for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
    return l;
  }

  static boolean hasElementChild(Element e) {
    // Text and comment children do not count. Only a child element, such as an enum or flag entry,
    // makes the attr a definition.
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return true;
    return false;
  }

  static String pkgOf(Path manifest) throws IOException {
    if (!Files.isRegularFile(manifest)) return null;
    Matcher m = PKG.matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static void unzip(Path zip, Path dest, boolean skipManifest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || (skipManifest && e.getName().equals("META-INF/MANIFEST.MF"))) continue;
        // Resolving and normalizing the entry name lets the startsWith check below compare against
        // the absolute destination.
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest)) continue; // no zip-slip
        Files.createDirectories(t.getParent());
        Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  /**
   * Returns the newest modification time, in milliseconds, of any file or directory under the
   * roots. Roots that do not exist are skipped, and the result is 0 when none exist. Directories
   * are counted too, so deleting a file changes the parent directory's time.
   */
  static long newest(Path... roots) throws IOException {
    long t = 0;
    for (Path r : roots) {
      if (!Files.exists(r)) continue;
      try (Stream<Path> s = Files.walk(r)) {
        for (Path p : (Iterable<Path>) s::iterator) t = Math.max(t, Files.getLastModifiedTime(p).toMillis());
      }
    }
    return t;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order puts every child path ahead of its parent, so each directory is already
      // empty when it is deleted.
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static RuntimeException fail(String msg) {
    System.err.println("android-res: " + msg);
    System.exit(1);
    return new IllegalStateException(msg);
  }
}
