/*
 * Extracts the class jars of the main and test AARs into their class folders, copies each AAR's
 * resources into res-libs with XML rewritten for aapt v1, and runs one aapt package over the app's
 * and libraries' resources to produce resources.ap_ and R.txt. It then writes R.java sources from
 * that table and compiles them into the main class folder. Unpacking is skipped when the stamp
 * digest matches, but the Lib objects are rebuilt every run because R writing needs each AAR's
 * package and R.txt. The steps must run in this order: rewritten library resources must exist
 * before aapt, and R.txt only exists after it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * The Android part of the Maven build (no Gradle, no AGP): unpacks each AAR's classes into the class
 * folders, compiles the app's and the libraries' resources with Debian's aapt (v1, API 29 framework),
 * and writes the R classes of the app and of each library package.
 *
 * aapt v1 does not read some newer AAR resource syntax, so each AAR's res/ is copied and rewritten:
 * folders qualified -vNN with NN &gt; 29 are left out, &lt;id&gt; tags become &lt;item type="id"&gt;, macros are
 * inlined, formats of android: attrs inside styleables are dropped, "@id/" becomes "@+id/" outside values,
 * fractions given as dimens get format="fraction", and android:lStar (not public in API 29) is put back
 * into the generated R with its real id.
 */
public class AndroidPrep {
    /**
     * Framework attribute id that putBackLStar adds to the ColorStateListItem styleable. Its hex
     * form is also used to check whether the array already holds it.
     */
    static final int LSTAR = 0x01010647;
    /**
     * Finds a -vNN qualifier only where a dash or the end of the folder name follows. For example,
     * values-night-v31 yields 31 and layout-v17 yields 17.
     */
    static final Pattern VQUAL = Pattern.compile("-v(\\d+)(?=-|$)");
    /**
     * Options keyed by argument name without its two leading characters.
     */
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Arguments are read as name/value pairs. A trailing unpaired argument is ignored, and a
        // repeated name keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opts.put(args[i].substring(2), args[i + 1]);
        Path out = Paths.get(opts.get("out"));
        Path classes = Paths.get(opts.get("classes")), testClasses = Paths.get(opts.get("test-classes"));
        Files.createDirectories(out);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        List<Path> aars = paths(opts.get("aars"));
        List<Path> testAars = new ArrayList<>(paths(opts.get("test-aars")));
        // An AAR listed in both sets is unpacked only once, into the main class folder.
        testAars.removeAll(aars);

        // The stamp covers the AAR path lists and the modification time of the self option's file,
        // not the contents of the AARs.
        String stamp = digest(aars.toString() + testAars + Files.getLastModifiedTime(Paths.get(opts.get("self"))));
        Path stampFile = out.resolve("aars.stamp");
        // Unpacking is redone unless the stamp matches and classes/androidx exists, so clearing
        // the class folder forces a new unpack.
        boolean fresh = !(Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve("androidx")));
        List<Lib> libs = new ArrayList<>();
        for (Path aar : aars) {
            Lib lib = new Lib(aar, out.resolve("res-libs").resolve(name(aar)));
            libs.add(lib);
            if (fresh) lib.unpack(classes);
        }
        if (fresh) {
            // Test AARs get a null res, so only their jars are extracted. No manifest, R.txt or
            // resources are read for them.
            for (Path aar : testAars) new Lib(aar, null).unpack(testClasses);
            // The stamp is written only after every unpack has succeeded, so a run that throws
            // midway unpacks again next time.
            Files.writeString(stampFile, stamp);
        }
        // the app's resources, copied each build
        Path appRes = out.resolve("res-app");
        // The folder is deleted before copying so that files removed from the source do not
        // linger.
        deleteTree(appRes);
        copyTree(Paths.get(opts.get("res")), appRes);

        // aapt gives earlier -S folders precedence, so the app's resources override library ones.
        // --auto-add-overlay lets later folders add resources rather than only override existing
        // ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", opts.get("manifest"), "-I", opts.get("framework"), "-S", appRes.toString()));
        // Libraries without a res folder get no -S. When unpacking was skipped, res-libs from the
        // earlier run is used.
        for (Lib lib : libs) if (Files.isDirectory(lib.res)) { cmd.add("-S"); cmd.add(lib.res.toString()); }
        if (Files.isDirectory(Paths.get(opts.get("assets")))) { cmd.add("-A"); cmd.add(opts.get("assets")); }
        Path gen = out.resolve("gen");
        Files.createDirectories(gen);
        // --output-text-symbols writes R.txt into out, and readSymbols reads it just below.
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", out.toString(), "-F", out.resolve("resources.ap_").toString()));
        run(cmd);

        // R classes: the app's from aapt's R.txt, each library's from its own R.txt with the final ids
        Map<String, String[]> all = readSymbols(out.resolve("R.txt"));
        // Must run before any writeR so the app and library R classes carry the renumbered
        // ColorStateListItem entries.
        putBackLStar(all);
        Path rsrc = out.resolve("r-src");
        deleteTree(rsrc);
        List<File> sources = new ArrayList<>();
        String appPkg = opts.get("package");
        sources.add(writeR(rsrc, appPkg, all.keySet(), all, null));
        // The set starts with the app package so that no library can write a second R for it.
        // Among libraries sharing a package, the first in AAR order wins.
        Set<String> done = new HashSet<>(Set.of(appPkg));
        List<String> missing = new ArrayList<>();
        for (Lib lib : libs) {
            // Libraries without a manifest package or an R.txt get no R class.
            if (lib.pkg == null || lib.symbols == null || !done.add(lib.pkg)) continue;
            sources.add(writeR(rsrc, lib.pkg, lib.symbols, all, missing));
        }
        // Written even when empty, so the file always reflects the current run.
        Files.write(out.resolve("missing-symbols.txt"), missing);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // The R classes are compiled into the main class folder, next to the unpacked library
            // classes.
            boolean ok = javac.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "--release", "17"), null,
                    fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
    }

    /**
     * pkg and symbols stay null when the AAR lacks a manifest package or an R.txt.
     */
    static class Lib {
        final Path aar, res;
        String pkg;
        Set<String> symbols;

        Lib(Path aar, Path res) throws IOException {
            this.aar = aar;
            this.res = res;
            if (res == null) return;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry m = zip.getEntry("AndroidManifest.xml");
                if (m != null) {
                    // Takes the first package="..." attribute in the manifest text.
                    Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
                    if (pm.find()) pkg = pm.group(1);
                }
                ZipEntry r = zip.getEntry("R.txt");
                if (r != null) {
                    symbols = new LinkedHashSet<>();
                    // R.txt lines look like "int type name value". For example, "int[] styleable
                    // Foo { 0x1, 0x2 }" becomes "styleable Foo", the same key form readSymbols
                    // uses. The LinkedHashSet keeps file order and drops duplicates.
                    for (String line : new String(zip.getInputStream(r).readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] p = line.trim().split(" ");
                        if (p.length >= 3) symbols.add(p[1] + " " + p[2]);
                    }
                }
            }
        }

        void unpack(Path classes) throws IOException {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // classes.jar and every jar under libs/ are extracted into the same folder, so
                    // a later entry overwrites an earlier class of the same name.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (res != null && n.startsWith("res/") && !e.isDirectory()) {
                        String[] parts = n.split("/");
                        // Only files directly inside res/<folder>/ are copied.
                        if (parts.length != 3) continue;
                        Matcher vm = VQUAL.matcher(parts[1]);
                        // For example, values-v31 is skipped, while values-v21 and unqualified
                        // folders are kept.
                        if (vm.find() && Integer.parseInt(vm.group(1)) > 29) continue;
                        Path target = res.resolve(parts[1]).resolve(parts[2]);
                        Files.createDirectories(target.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML files are rewritten. All other files are copied byte for byte.
                        if (n.endsWith(".xml")) data = rewrite(parts[1], new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(target, data);
                    }
                }
            }
            // Runs after every file is written because a macro defined in one values file may be
            // used in another.
            if (res != null && Files.isDirectory(res)) inlineMacros(res);
        }
    }

    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            // All of META-INF is skipped except .kotlin_module files.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path t = classes.resolve(n);
            Files.createDirectories(t.getParent());
            // Copies from the stream only up to the end of the current entry.
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String rewrite(String folder, String xml) {
        if (folder.startsWith("values")) {
            // Only the self-closing and empty-body forms with name as the first attribute are
            // matched. Any other <id> tag is left as it is.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Only dimens whose text ends in % are matched. For example, <dimen
            // name="x">50%</dimen> becomes an item with format="fraction".
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            xml = rewriteStyleables(xml);
        } else {
            // Only quoted values change. For example, "@id/a" becomes "@+id/a", which declares the
            // id if no values file does.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /**
     * In each declare-styleable, an attr name seen again is dropped. android:lStar is dropped so
     * putBackLStar can add it back with its framework id. Other android: attrs are cut down to a
     * bare reference, losing any format or child elements. All remaining attrs stay unchanged.
     */
    static String rewriteStyleables(String xml) {
        Matcher m = Pattern.compile("(?s)<declare-styleable\\b[^>]*>(.*?)</declare-styleable>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String body = m.group(1);
            Set<String> seen = new HashSet<>();
            // Matches either a self-closing attr or one with a body up to the nearest </attr>.
            Matcher a = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(body);
            StringBuilder nb = new StringBuilder();
            while (a.find()) {
                String attr = a.group(), name = a.group(1);
                if (!seen.add(name) || name.equals("android:lStar")) attr = "";
                else if (name.startsWith("android:")) attr = "<attr name=\"" + name + "\"/>";
                a.appendReplacement(nb, Matcher.quoteReplacement(attr));
            }
            a.appendTail(nb);
            // quoteReplacement keeps any $ or \ in the XML from being read as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replace(body, nb.toString())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void inlineMacros(Path res) throws IOException {
        Map<String, String> macros = new HashMap<>();
        Pattern mp = Pattern.compile("(?s)<macro name=\"([^\"]+)\">(.*?)</macro>");
        List<Path> files;
        try (var s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).toList(); }
        for (Path f : files) {
            String x = Files.readString(f);
            if (!x.contains("<macro")) continue;
            Matcher m = mp.matcher(x);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, mp.matcher(x).replaceAll(""));
        }
        if (macros.isEmpty()) return;
        Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path f : files) {
            String x = Files.readString(f);
            if (!x.contains("@macro/")) continue;
            for (int i = 0; i < 5 && x.contains("@macro/"); i++)
                x = ref.matcher(x).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            Files.writeString(f, x);
        }
    }

    /** type name -> {declared type ("int" or "int[]"), value} */
    static Map<String, String[]> readSymbols(Path rtxt) throws IOException {
        // The split limit of 4 keeps an array value intact despite its spaces. For example, "int[]
        // styleable Foo { 0x1, 0x2 }" maps "styleable Foo" to {"int[]", "{ 0x1, 0x2 }"}. A
        // repeated key keeps its last line.
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) m.put(p[1] + " " + p[2], new String[]{p[0], p[3]});
        }
        return m;
    }

    static void putBackLStar(Map<String, String[]> all) {
        String key = "styleable ColorStateListItem";
        String[] v = all.get(key);
        // Nothing happens when the styleable is absent or its array text already holds the id's
        // hex form.
        if (v == null || v[1].contains(Integer.toHexString(LSTAR))) return;
        List<Integer> ids = new ArrayList<>();
        Map<Integer, String> names = new HashMap<>();
        for (String s : v[1].replaceAll("[{}]", "").trim().split(",")) if (!s.isBlank()) ids.add(Integer.decode(s.trim()));
        for (Map.Entry<String, String[]> e : all.entrySet())
            if (e.getKey().startsWith(key + "_")) names.put(ids.get(Integer.parseInt(e.getValue()[1].trim())), e.getKey());
        ids.add(LSTAR);
        names.put(LSTAR, key + "_android_lStar");
        // The array is kept in ascending id order and every index entry is renumbered. If the
        // array held ids a < L < b with b at index 1, adding L moves b to index 2 and gives L
        // index 1.
        Collections.sort(ids);
        StringBuilder sb = new StringBuilder("{ ");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(String.format("0x%08x", ids.get(i)));
            all.put(names.get(ids.get(i)), new String[]{"int", String.valueOf(i)});
        }
        all.put(key, new String[]{"int[]", sb.append(" }").toString()});
    }

    /**
     * Writes one nested class per resource type, sorted by type name, with each symbol as a
     * constant taken from the merged table, so library R values match the app's ids. The app's
     * call passes missing as null, and its symbols are the table's own keys.
     */
    static File writeR(Path dir, String pkg, Collection<String> symbols, Map<String, String[]> all, List<String> missing) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String sym : symbols) {
            String[] tn = sym.split(" ");
            String[] v = all.get(sym);
            // An lStar index the table lacks gets 0 and is not reported as missing.
            if (v == null && sym.startsWith("styleable ") && sym.contains("_android_lStar")) v = new String[]{"int", "0"};
            if (v == null) {
                if (missing != null) missing.add(pkg + " " + sym);
                // After the ten-character "styleable " prefix, a name without an underscore is the
                // array itself. For example, "styleable Foo" gets an empty array, while "styleable
                // Foo_bar" gets the int 0.
                boolean array = sym.startsWith("styleable ") && !sym.substring(10).contains("_");
                v = array ? new String[]{"int[]", "{ }"} : new String[]{"int", "0"};
            }
            // For example, "{ 0x1, 0x2 }" becomes "{0x1, 0x2}", and an empty array becomes "{}".
            String value = v[0].equals("int[]") ? "{" + v[1].replaceAll("[{}]", "").trim() + "}" : v[1];
            types.computeIfAbsent(tn[0], k -> new StringBuilder())
                    .append("    public static final ").append(v[0]).append(' ').append(tn[1]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet())
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        src.append("}\n");
        Path f = dir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
        return f.toFile();
    }

    static List<Path> paths(String s) {
        List<Path> l = new ArrayList<>();
        // A null list gives no paths, and entries not ending in .aar are ignored.
        if (s != null) for (String p : s.split(File.pathSeparator)) if (p.endsWith(".aar")) l.add(Paths.get(p));
        return l;
    }

    static String name(Path aar) {
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    static String digest(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // stall on a full pipe. The output is printed only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(output);
            throw new IllegalStateException("aapt failed");
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source folder copies nothing.
        if (!Files.isDirectory(from)) return;
        try (var s = Files.walk(from)) {
            for (Path p : s.toList()) {
                Path t = to.resolve(from.relativize(p).toString());
                // Files.walk lists a folder before its contents, so target folders exist before
                // their files are copied.
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            // Sorting in reverse puts children before their parents, so each folder is empty when
            // it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}
