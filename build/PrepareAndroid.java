/*
 * Prepares an Android project for compiling and testing. main goes through the .aar entries of a
 * class path. It unpacks each archive once into target/aar, patches its values XML with fixValues,
 * and merges its classes into target/classes with copyClasses. It then collects the resource
 * directories and the packages that need R classes, runs aapt once over all of them, and finally
 * writes a properties file naming the manifest and the packaged resources. One attrs set is shared
 * by every fixValues call in a run, so an attr name first defined by one archive is stripped from
 * later ones. The aapt step reads the unpacked res directories, so it must run after the
 * unpacking.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build helper run by Maven (exec-maven-plugin) before javac:
 * unpacks the AARs of the class path, copies their classes into target/classes, runs Debian's aapt
 * over src/main/res and the AARs' resources (R.java and the resource apk) and writes Robolectric's config.
 * Arguments: the dependency class path (entries ending in .aar are used), framework-res.apk.
 */
public class PrepareAndroid {
    /**
     * Colon-separated, the same form as --extra-packages; these names always get R classes and
     * come first in that list.
     */
    static final String OWN_R_PACKAGES = "com.calvotor.common_lib:com.brimevo.sync";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target").toAbsolutePath();
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        // LinkedHashSet drops duplicates and keeps insertion order, so the joined list starts with
        // the own packages and adds each archive package only once.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(OWN_R_PACKAGES.split(":")));
        Set<String> attrs = new HashSet<>();
        // args[0] is split on the platform path separator; any entry not ending in .aar is
        // skipped.
        for (String entry : args[0].split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) {
                continue;
            }
            // The archive's file name without .aar names its directory, e.g. foo-1.2.aar unpacks
            // to target/aar/foo-1.2.
            String name = Paths.get(entry).getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            // The .done marker is created only after both the unpacking and the values fixes
            // finish. An interrupted run therefore unpacks the archive again, while a finished one
            // is never unpacked or patched a second time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(entry), dir);
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
                        for (Path values : ds) {
                            try (DirectoryStream<Path> files = Files.newDirectoryStream(values, "*.xml")) {
                                for (Path f : files) {
                                    // Each values*.xml file is patched in place; attrs carries
                                    // attr names across every archive unpacked in this run.
                                    fixValues(f, attrs);
                                }
                            }
                        }
                    }
                }
                Files.createFile(dir.resolve(".done"));
            }
            // Class copying runs on every build, even for an archive unpacked earlier; copyClasses
            // leaves files that are already present.
            copyClasses(dir.resolve("classes.jar"), classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : ds) {
                        copyClasses(jar, classes);
                    }
                }
            }
            // Archive res directories are collected in class path order and later passed to aapt
            // after src/main/res.
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
            Path rtxt = dir.resolve("R.txt");
            // Only an archive with a non-empty R.txt gets its manifest package added, so aapt also
            // generates an R class for that package. The first package="..." match in the manifest
            // is taken; without a match nothing is added.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m with -J writes R.java into rDir under package directories, -F writes the packaged
        // resources, and -I supplies the framework resources given as args[1].
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            cmd.addAll(Arrays.asList("-A", "src/main/assets"));
        }
        if (Files.isDirectory(Paths.get("src/main/res"))) {
            cmd.addAll(Arrays.asList("-S", "src/main/res"));
        }
        for (String res : resDirs) {
            cmd.addAll(Arrays.asList("-S", res));
        }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages)));
        // The full command is also saved, one argument per line, in target/aapt.args.
        Files.write(target.resolve("aapt.args"), cmd);
        // inheritIO sends aapt's output to this console. A non-zero exit stops the build with
        // status 1 before any config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed");
            System.exit(1);
        }

        // The file is written under target/classes, next to the copied classes; both paths in it
        // are absolute.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath(),
                "android_resource_apk=" + target.resolve("resources.ap_")));
    }

    /**
     * Extracts every entry of zip under dir, replacing files already there. An entry whose
     * normalized path falls outside dir, e.g. one named ../x, is skipped.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Copies a jar's files into classes without overwriting, so the first jar to supply a path
     * keeps it and files from earlier runs stay. A missing jar is ignored, and directories,
     * META-INF/MANIFEST entries and paths outside classes are skipped.
     */
    static void copyClasses(Path jar, Path classes) throws IOException {
        if (!Files.exists(jar)) {
            return;
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) {
                    continue;
                }
                Path out = classes.resolve(e.getName()).normalize();
                if (out.startsWith(classes) && !Files.exists(out)) {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out);
                }
            }
        }
    }

    /** aapt v10 reads neither {@code <id name/>} nor an attr defined twice: the first definition stays. */
    static void fixValues(Path file, Set<String> attrs) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(file.toFile());
        Element root = doc.getDocumentElement();
        boolean changed = false;
        // children returns a separate list, so replacing or removing children of root inside this
        // loop does not disturb the iteration.
        for (Element e : children(root)) {
            // <id name="x"/> becomes <item type="id" name="x"/>.
            if (e.getTagName().equals("id")) {
                Element item = doc.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                root.replaceChild(item, e);
                changed = true;
            } else if (e.getTagName().equals("attr")) {
                // A top-level attr whose name was already seen, in this file or an earlier one, is
                // removed.
                if (!attrs.add(e.getAttribute("name"))) {
                    root.removeChild(e);
                    changed = true;
                }
            } else if (e.getTagName().equals("declare-styleable")) {
                for (Element a : children(e)) {
                    String name = a.getAttribute("name");
                    // An attr inside a styleable defines its name only if it has a format or child
                    // elements; a bare one just refers to the name.
                    boolean defines = a.hasAttribute("format") || !children(a).isEmpty();
                    // android: attrs, bare references and the first definition of a name are kept
                    // as they are. A redefinition is cut down to a reference, e.g. <attr name="x"
                    // format="color"/> becomes <attr name="x"/> when x was seen before.
                    if (name.startsWith("android:") || !defines || attrs.add(name)) {
                        continue;
                    }
                    a.removeAttribute("format");
                    for (Element c : children(a)) {
                        a.removeChild(c);
                    }
                    changed = true;
                }
            }
        }
        // The file is rewritten only when something in it changed.
        if (changed) {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file.toFile()));
        }
    }

    /**
     * Returns the direct element children of parent in document order, skipping text and comment
     * nodes, as a new list.
     */
    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
