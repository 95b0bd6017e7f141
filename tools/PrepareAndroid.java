/*
 * Turns unpacked library archives into inputs that one aapt v1 link accepts, then builds Java R
 * sources from that link's symbol output. main runs the stages in a fixed order. Macros from every
 * library are gathered before any file is rewritten, so one library can use another's macro. The
 * extra framework apk must exist before the link. The link's R.txt is the single source of ids, so
 * library R classes can only be written after it. The static helpers below handle processes, zip
 * extraction, file listing and deletion.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: what the Android Gradle plugin
 * would do, done with Debian's aapt.
 *  1. unpacks every AAR in target/aar-files and puts its classes onto target/classes;
 *  2. rewrites each AAR's res/ into a form aapt v1 reads;
 *  3. links src/main/res with them into target/resources.ap_ and writes the R classes of the app
 *     and of every library package into target/generated-sources/r;
 *  4. writes com/android/tools/test_config.properties, which Robolectric reads.
 * Arguments: the project folder, the android-all jar.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I, and also dumped to find the highest android attr id it already
     * declares.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Used to find aapt's R.java, to drop a library whose manifest claims this package, and in the
     * test config.
     */
    static final String APP_PACKAGE = "com.obdafen.teleflix";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aars = target.resolve("aars");
        Files.createDirectories(classes);

        List<Path> aarFiles;
        // Sorting fixes the order, which decides which class file survives when jars overlap and
        // which R.txt putIfAbsent keeps per package.
        try (Stream<Path> s = Files.list(target.resolve("aar-files"))) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Map<String, Path> unpacked = new LinkedHashMap<>();
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aars.resolve(name);
            // An existing folder counts as done: neither the archive nor its jars are extracted
            // again, so after changing an archive its folder must be removed.
            if (!Files.isDirectory(dir)) {
                unzip(aar, dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Every jar unzips into the same classes folder with replacement, so a class
                // present in several jars ends up as the copy extracted last.
                for (Path jar : jars) unzip(jar, classes);
            }
            unpacked.put(name, dir);
        }

        // Library resources, rewritten for aapt v1.
        Map<String, String> macros = new HashMap<>();
        // A later library's macro with the same name overwrites an earlier one in this map.
        for (Path dir : unpacked.values()) {
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            for (Path f : listFiles(res)) {
                // Only files whose own parent folder starts with values are searched for macros.
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        Path libRes = target.resolve("aar-res");
        // Cleared on every run so resources of a removed library do not linger.
        deleteTree(libRes);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Map.Entry<String, Path> e : unpacked.entrySet()) {
            Path dir = e.getValue();
            Path rTxt = dir.resolve("R.txt");
            // A missing or empty R.txt gives no library R class. When two archives share a
            // package, the first one in sorted order wins.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null && !pkg.equals(APP_PACKAGE)) libraryRTxt.putIfAbsent(pkg, rTxt);
            }
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path out = libRes.resolve(e.getKey());
            for (Path f : listFiles(res)) {
                String folder = f.getParent().getFileName().toString();
                Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                // Folders with a version qualifier of 30 or more are dropped entirely;
                // drawable-v31 is skipped, values-v21 is kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                // Output keeps the path under res, inside a folder named after the archive.
                Path dest = out.resolve(res.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = read(f);
                if (folder.startsWith("values")) {
                    // Macro definitions are removed because their bodies are substituted into
                    // references further down.
                    text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    // Turns the id element into the generic item form. For example, <id name="x"/>
                    // becomes <item type="id" name="x"/>, and a closing </id> becomes </item>.
                    text = text.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
                    // A percentage dimen becomes a fraction item. For example, <dimen
                    // name="a">50%</dimen> becomes <item type="dimen" format="fraction"
                    // name="a">50%</item>.
                    text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    // Redeclared android: attrs lose their format. For example, <attr
                    // name="android:textColor" format="color"/> becomes <attr
                    // name="android:textColor"/>.
                    Matcher attr = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(text);
                    StringBuffer sb = new StringBuffer();
                    while (attr.find()) {
                        // quoteReplacement stops $ or \ in the matched text from being read as
                        // group references.
                        attr.appendReplacement(sb, Matcher.quoteReplacement(
                                attr.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
                    }
                    text = attr.appendTail(sb).toString();
                } else {
                    // Outside values folders, quoted @id/ references become @+id/, so an id used
                    // but declared nowhere is created during the link.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                for (Map.Entry<String, String> macro : macros.entrySet()) {
                    text = text.replace("@macro/" + macro.getKey(), macro.getValue());
                }
                Files.write(dest, text.getBytes(StandardCharsets.UTF_8));
            }
            // A library whose files were all skipped has no output folder and gets no -S argument.
            if (Files.isDirectory(out)) resDirs.add(out);
        }

        Path extraApk = buildNewerFrameworkAttrs(target, Paths.get(args[1]));

        // Link the app's resources with the libraries'.
        Path rJava = target.resolve("r-java");
        deleteTree(rJava);
        Files.createDirectories(rJava);
        // The app's res comes first, then each library folder; --auto-add-overlay lets later
        // folders add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", extraApk.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        // -J writes R.java under its package path, and --output-text-symbols writes R.txt into the
        // same folder.
        cmd.addAll(Arrays.asList("-F", target.resolve("resources.ap_").toString(), "-J", rJava.toString(),
                "--output-text-symbols", rJava.toString()));
        run(cmd);

        // R classes: the app's as aapt wrote it, each library's from its own R.txt with final ids.
        Path generated = target.resolve("generated-sources/r");
        deleteTree(generated);
        Path appR = generated.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        Files.createDirectories(appR.getParent());
        Path written = rJava.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // Falls back to R.java at the folder root when aapt did not write it under the package
        // path.
        Files.copy(Files.exists(written) ? written : rJava.resolve("R.java"), appR);
        Map<String, String> finalIds = new HashMap<>();
        // A line such as "int attr foo 0x7f010000" maps "attr/foo" to "0x7f010000". The split
        // limit of 4 keeps an array value like "{ 0x1, 0x2 }" whole.
        for (String line : Files.readAllLines(rJava.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) finalIds.put(p[1] + "/" + p[2], p[3]);
        }
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            writeLibraryR(generated, lib.getKey(), lib.getValue(), finalIds);
        }

        // Written under classes so it is on the classpath when tests run.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_custom_package=" + APP_PACKAGE));
    }

    /** An apk for package "android" declaring the attrs newer than framework-res's, at their ids. */
    static Path buildNewerFrameworkAttrs(Path target, Path androidAll) throws Exception {
        Path dir = target.resolve("android-extra");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        int last = 0;
        // For example, a dump line "spec resource 0x01010530 android:attr/x" raises last to
        // 0x01010530. If the dump yields no match, last stays 0 and every android attr is
        // redeclared.
        Matcher m = Pattern.compile("spec resource 0x(0101[0-9a-f]{4}) android:attr/")
                .matcher(output(Arrays.asList("aapt", "dump", "resources", FRAMEWORK)));
        while (m.find()) last = Math.max(last, Integer.parseInt(m.group(1), 16));
        StringBuilder attrs = new StringBuilder("<resources>\n");
        StringBuilder pub = new StringBuilder("<resources>\n");
        // A null parent makes android.R$attr load from the given jar alone, not from this tool's
        // classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            Class<?> attr = Class.forName("android.R$attr", true, loader);
            for (Field f : attr.getFields()) {
                int id = f.getInt(null);
                // With last 0x01010530, a field holding 0x01010531 is kept, while 0x01010530 and
                // any id outside 0x0101xxxx are skipped.
                if (!Modifier.isStatic(f.getModifiers()) || (id >>> 16) != 0x0101 || id <= last) continue;
                // The broad format lets any kind of value be assigned to these attrs.
                attrs.append("<attr name=\"").append(f.getName())
                        .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
                // The public entry pins each attr to the jar's id, so references resolve to the
                // same numbers at runtime.
                pub.append("<public type=\"attr\" name=\"").append(f.getName()).append("\" id=\"0x")
                        .append(Integer.toHexString(id)).append("\"/>\n");
            }
        }
        Files.write(dir.resolve("res/values/attrs.xml"), (attrs + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("res/values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        // Package "android" lets android:attr/... references in app and library XML resolve
        // against this apk.
        Files.write(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n"
                        .getBytes(StandardCharsets.UTF_8));
        Path apk = target.resolve("android-extra.apk");
        // -x asks aapt for package id 0x01, the framework's, so the public ids are valid.
        run(Arrays.asList("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /**
     * Takes names and types from the library's R.txt but values from the app link. An entry the
     * link lacks becomes 0, or { } for int[]. The TreeMap sorts the inner classes by type name,
     * while fields keep R.txt order.
     */
    static void writeLibraryR(Path generated, String pkg, Path rTxt, Map<String, String> finalIds) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // Lines with fewer than four space-separated parts are ignored.
            if (p.length < 4) continue;
            String value = finalIds.get(p[1] + "/" + p[2]);
            boolean array = p[0].equals("int[]");
            if (value == null) value = array ? "{ }" : "0";
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("    public static final ").append(array ? "int[] " : "int ").append(p[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path out = generated.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, src.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the first package="..." value found anywhere in the file, or null when the file or
     * attribute is missing.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * inheritIO shows aapt's output on this console; a non-zero exit aborts the build with the
     * full command line.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static String output(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waiting, so a chatty process cannot block on a full pipe;
        // stderr is merged in.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dest, such as ../x, are skipped, and
                // so are jar manifests, so they do not pile up in classes.
                if (!out.startsWith(dest) || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Recursive and sorted, so every caller processes files in a stable order.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parents, so each directory is empty
            // when it is removed; a missing root is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
