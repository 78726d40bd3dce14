// Build helper for Android libraries (AARs) in a plain Maven build. Java 11+ single-file program.
// <aars> is a file listing AAR paths separated by the path separator (what
// `dependency:build-classpath -DincludeTypes=aar` writes) or a directory holding *.aar files.
//   java AarTool.java classes <aars> <out classes dir>
//       explodes every AAR's classes.jar and libs/*.jar into <out classes dir>
//   java AarTool.java res <aars> <out dir>
//       (re)creates <out dir>/NNN-<artifactId>-<version>/ with each AAR's res/, assets/,
//       AndroidManifest.xml and R.txt; values XML is rewritten where aapt 1 needs it
//   java AarTool.java aapt <aapt> <platform> <manifest> <app res> <aar res dir> <R.java out> <apk out> [app assets]
//       runs `aapt package` over the app's res and every extracted AAR res (as overlays), with
//       --extra-packages for every AAR package, so that R classes exist for the app and each library.
//   java AarTool.java sources <src dir> <list> <out dir>
//       (re)creates <out dir> as a copy of <src dir> less the files that <list> names (one glob a line,
//       relative to <src dir>; '#' starts a comment): the sources that are out of the build.
// Maven's dependency plugin cannot unpack an .aar ("No such archiver: 'aar'"), hence this tool.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarTool {
  /**
   * An unknown mode ends with an IllegalArgumentException naming it, and too few arguments for a
   * mode end with an ArrayIndexOutOfBoundsException.
   */
  public static void main(String[] a) throws Exception {
    switch (a[0]) {
      case "classes": classes(Paths.get(a[1]), Paths.get(a[2])); break;
      case "res": res(Paths.get(a[1]), Paths.get(a[2])); break;
      case "aapt": aapt(a); break;
      case "sources": sources(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
      default: throw new IllegalArgumentException(a[0]);
    }
  }

  /**
   * For a directory, every *.aar below it at any depth comes back in sorted path order. For a list
   * file, entries keep the file's order, non-.aar entries are dropped, and a repeated path keeps
   * only its first place. Example on Unix: "a.aar:b.jar:c.aar:a.aar" gives [a.aar, c.aar]. A
   * missing or empty list file gives an empty list.
   */
  static List<Path> aars(Path listOrDir) throws IOException {
    if (Files.isDirectory(listOrDir)) {
      try (Stream<Path> s = Files.walk(listOrDir)) {
        return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
      }
    }
    if (!Files.exists(listOrDir)) return List.of();
    return Arrays.stream(Files.readString(listOrDir).trim().split(File.pathSeparator))
        .filter(p -> p.endsWith(".aar")).map(Paths::get).distinct().collect(Collectors.toList());
  }

  /**
   * Reverse lexicographic order puts a child such as out/a/b before its parent out/a, so each
   * directory is already empty when Files.delete reaches it.
   */
  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  /**
   * The character class stops at a slash, so only signature files lying directly in META-INF are
   * skipped, while module-info.class is skipped at any depth.
   */
  static boolean skipClassEntry(String n) {
    return n.endsWith("/") || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
        || (n.startsWith("META-INF/") && n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)"));
  }

  /**
   * Unlike res, out is not cleared first. Entries are written with REPLACE_EXISTING, so when two
   * jars hold the same path the one read later wins, with AARs taken in aars() order.
   */
  static void classes(Path aarDir, Path out) throws IOException {
    int n = 0;
    for (Path aar : aars(aarDir)) {
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String name = e.getName();
          if (!(name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))) continue;
          try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
            for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
              if (skipClassEntry(je.getName())) continue;
              Path t = out.resolve(je.getName()).normalize();
              if (!t.startsWith(out)) continue;
              Files.createDirectories(t.getParent());
              // Copying from the ZipInputStream reads only to the end of the current entry, which
              // leaves the stream ready for getNextEntry.
              Files.copy(jar, t, StandardCopyOption.REPLACE_EXISTING);
              n++;
            }
          }
        }
      }
    }
    System.out.println("[AarTool] " + n + " files from " + aars(aarDir).size() + " AARs -> " + out);
  }

  static void res(Path aarDir, Path out) throws IOException {
    // The output is rebuilt from scratch because the aapt mode passes every folder under it, so a
    // folder left over from an AAR that is no longer listed would still be used.
    deleteTree(out);
    Files.createDirectories(out);
    List<Path> aars = aars(aarDir);
    for (int i = 0; i < aars.size(); i++) {
      // Example: index 7 with foo-1.2.aar gives the folder 007-foo-1.2; only a trailing .aar is
      // cut from the name.
      Path aar = aars.get(i);
      // NNN- keeps Maven's resolution order (dependents before their dependencies), which the
      // aapt step keeps for its -S overlays: the first -S to define a resource wins
      Path dest = out.resolve(String.format("%03d-%s", i, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String name = e.getName();
          if (e.isDirectory()) continue;
          if (!(name.startsWith("res/") || name.startsWith("assets/")
              || name.equals("AndroidManifest.xml") || name.equals("R.txt"))) continue;
          Path t = dest.resolve(name).normalize();
          if (!t.startsWith(dest)) continue;
          Files.createDirectories(t.getParent());
          try (InputStream in = z.getInputStream(e)) {
            if (name.startsWith("res/values") && name.endsWith(".xml")) {
              // aapt 1 knows <item type="id" name="x"/>, not aapt 2's short form <id name="x"/>
              String xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
              // Example: <id name="x" /> becomes <item type="id" name="x"/>. An id element with
              // any other attribute, or with a body, does not match and is left as it is.
              xml = xml.replaceAll("<id(\\s+name=\"[^\"]*\")\\s*/>", "<item type=\"id\"$1/>");
              Files.writeString(t, xml);
            } else {
              Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
  }

  /**
   * [^>]*? keeps the match inside the manifest start tag, skipping other attributes and line
   * breaks before package, so a package attribute on a later element is not taken.
   */
  static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  static String packageOf(Path manifest) throws IOException {
    Matcher m = PKG.matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static void aapt(String[] a) throws Exception {
    String aapt = a[1];
    Path platform = Paths.get(a[2]), manifest = Paths.get(a[3]), appRes = Paths.get(a[4]);
    Path libsDir = Paths.get(a[5]), gen = Paths.get(a[6]), apk = Paths.get(a[7]);
    Path assets = a.length > 8 ? Paths.get(a[8]) : null;
    String appPkg = packageOf(manifest);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest.toString(), "-I", platform.toString(),
        "-J", gen.toString(), "-F", apk.toString()));
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    // The first -S wins over later ones: the app, then the libraries in Maven's order.
    Set<String> extra = new TreeSet<>();
    List<Path> libs = new ArrayList<>();
    if (Files.isDirectory(libsDir)) {
      // Sorting by folder name restores the NNN- order that res gave the folders, so the -S
      // overlays and the -A folders follow Maven's order.
      try (Stream<Path> s = Files.list(libsDir)) { libs = s.sorted().collect(Collectors.toList()); }
    }
    for (Path lib : libs) {
      Path res = lib.resolve("res"), m = lib.resolve("AndroidManifest.xml");
      String pkg = Files.exists(m) ? packageOf(m) : null;
      boolean hasRes = Files.isDirectory(res);
      if (hasRes) { cmd.add("-S"); cmd.add(res.toString()); }
      // a library gets an R class if it has resources or ships an R.txt with symbols
      boolean hasSymbols = Files.exists(lib.resolve("R.txt")) && Files.size(lib.resolve("R.txt")) > 0;
      // The app's own package is left out because -M already yields its R class. The TreeSet
      // merges a package shared by two AARs and sorts the rest. Example: com.b.ui and com.a.core,
      // both with res, give --extra-packages com.a.core:com.b.ui.
      if (pkg != null && !pkg.equals(appPkg) && (hasRes || hasSymbols)) extra.add(pkg);
    }
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    for (Path lib : libs) {
      if (Files.isDirectory(lib.resolve("assets"))) { cmd.add("-A"); cmd.add(lib.resolve("assets").toString()); }
    }
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    System.out.println("[AarTool] aapt package: app " + appPkg + " + " + libs.size() + " libraries, R for " + extra.size() + " library packages");
    Process p;
    try {
      // inheritIO hands aapt's output straight to this console, so nothing has to drain its
      // streams for waitFor to return.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      System.err.println("[AarTool] cannot run '" + aapt + "' (" + e.getMessage()
          + "): install it with build-tools/install-build-deps.sh (Debian package aapt)");
      // The return lets Java see that p is assigned on every path that continues; System.exit
      // itself does not return.
      System.exit(2);
      return;
    }
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[AarTool] failed: " + String.join(" ", cmd));
      System.exit(rc);
    }
  }

  static void sources(Path src, Path list, Path out) throws IOException {
    List<PathMatcher> outOfBuild = new ArrayList<>();
    for (String line : Files.readAllLines(list)) {
      String glob = line.replaceAll("#.*", "").trim();
      if (!glob.isEmpty()) outOfBuild.add(FileSystems.getDefault().getPathMatcher("glob:" + glob));
    }
    // Clearing out first stops files deleted from src, or newly listed, from surviving an earlier
    // run, and lets Files.copy below work without REPLACE_EXISTING.
    deleteTree(out);
    int in = 0, left = 0;
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    for (Path f : files) {
      Path rel = src.relativize(f);
      if (outOfBuild.stream().anyMatch(m -> m.matches(rel))) { left++; continue; }
      Path t = out.resolve(rel);
      Files.createDirectories(t.getParent());
      Files.copy(f, t);
      in++;
    }
    System.out.println("[AarTool] sources: " + in + " files in the build, " + left + " out (" + list + ")");
  }
}
