// Stand-in for the recipe content server's *.php endpoints (not the real service): a small working
// HTTP server on 127.0.0.1 over the data set in stubs/data.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the recipe content server the app reads from its {@code content_server_new}
 * setting (not the real service; a small working replacement for runs and tests on this machine).
 *
 * <p>One HTTP server on 127.0.0.1 ({@link LocalHttp}) over the small data set in {@code stubs/data}
 * (found through the {@code content.data_dir} property or from the working folder; a fresh copy is
 * loaded at start and by {@link #reset()}; posts and deletes change only that in-memory copy).
 * Requests are routed on the file name after the last {@code /} ({@code .../commoncodes/X.php}),
 * values are taken from the query string and from a form-encoded POST body alike.
 *
 * <p>Contract with the app: every array ends with one dummy element (the app reads indexes
 * 0..length-2), every JSON value is a string, list replies carry the key the caller checks
 * ({@code "data"}, {@code "kitchenstories"}, {@code "vegetables"}). Lists are paged by
 * {@code page} (0-based, {@value #PAGE_SIZE} a page) and ordered by {@code sort}: 0 newest first,
 * 1 most favourites first, 2 quickest first. Languages are those of {@code categories.json}
 * ({@code en}, {@code it}); any other {@code lang} gets {@code en}. A recipe with a
 * {@code regions} list is served only to those regions.
 *
 * <p>Grid item: {@code {id, source (image), qsource (title), duration, calories, favcount}}.
 * Video item: {@code {storyurl, storyimgurl, storytitle, storydesc, auther, autherimg}}.
 * Endpoints (query parameters honoured):
 * <ul>
 * <li>categories.php (userid, lang, region): {@code data} categories {source, qsource (category
 *     key), lang (title)}, {@code banner} [{img, idstring, title}], {@code personaldata}
 *     recommended {source, qsource (id), lang (title), duration}.</li>
 * <li>storyviewdata.php (lang): {@code videofeed}, {@code kitchenstories} (video items),
 *     {@code userphotos} [{recipeid, imageurl, username, userphoto}] (approved photos),
 *     {@code userrecipes} [{id, name, username, photourl, imageurl}] (approved user recipes).</li>
 * <li>categoryrecipes.php (category, lang, region, sort, page), topbanner.php (lang, region),
 *     randomrecipes.php (lang, catname, region, page; same order all day),
 *     recommendgrid.php (userid, lang, region, page: categories of the user's favourites first),
 *     recipefinderprocess.php (obj = items joined by "|", lang, region, page: recipes with most
 *     of the items first), videopagerecipegrid.php (videotitle, lang, region),
 *     searchrecipes.php (search|query|q, lang, region, sort, page): grid lists.</li>
 * <li>recipedetails.php (id, lang): {@code data} [{id, name, imageurl, description (directions),
 *     ingradiants, tduration, servings, calories, nutritionalfacts (8 values joined by
 *     &lt;br&gt;), favcount, recipeviews, category}] and {@code userphotos} (as recipeimages.php).</li>
 * <li>favoriteadd.php (userid, recipeid), favoriteminus.php (recipeid, userid): change favcount;
 *     {@code data} [{recipeid, favcount, status "success"}].</li>
 * <li>videofeed.php (lang, page), recommendedvideos.php (lang, page: most viewed first; also
 *     {@code trending}: the {@value #TRENDING} newest), searchvideos.php (search|query|q, lang,
 *     page): {@code data} video items.</li>
 * <li>videoreport.php (type, title, id = the video id): counts the report; text "success".</li>
 * <li>recipefinder.php (lang): {@code vegetables, fruits, non-veg, other, preference}
 *     [{ing (key), langing (name), imgurl}].</li>
 * <li>community.php (lang, email, recipeid: none or "-" for the community wall): {@code data}
 *     [{id, recipeid, msg, source (avatar), qsource (name), email, approvestatus (0 pending,
 *     1 approved, 2 rejected)}], newest first; approved ones plus the asker's own.
 *     communitypost.php (name, photourl, email, msg, recipeid, lang; new ones pending),
 *     communitydelete.php (email, id, recipeid, lang; own only): change the data and answer the
 *     refreshed list.</li>
 * <li>myrecipes.php (email): {@code data} [{id, source, qsource}]; myrecipedetail.php (id): as
 *     recipedetails.php plus email, username, categories, status; addrecipe.php (email,
 *     displayname, photourl, recipename, imageurl, servings, duration, ingredients, directions,
 *     lang, categories, calories, nutritionalfacts) and updaterecipe.php (id, email, same fields):
 *     {@code data} [{id, status "success"}]; deleterecipe.php (id, email; owner only): text
 *     "deleted".</li>
 * <li>recipeimages.php (usermail: the user's images; or id/recipeid: the recipe's approved photos
 *     and the usermail's own): {@code data} [{id, recipeid, imageurl, imagestatus (0 approved,
 *     1 pending, 2 rejected), username, userphoto}]; recipeimagedelete.php (usermail, id; own
 *     only) and userrecipeimage.php (id = recipe id, imageurl, username, usermail, userphoto,
 *     lang; new ones pending): text "success".</li>
 * </ul>
 * Text replies that fail start with "error". Images: any GET under {@code /assets/} or ending in
 * .webp/.png/.jpg/.jpeg/.gif gets a small PNG in a colour taken from the path. Anything else: 404.
 */
public final class ContentServer {
    static final int PAGE_SIZE = 6;
    static final int TRENDING = 4;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Path dataDir;
    private LocalHttp http;
    private final Object lock = new Object();

    private JsonObject categories;
    private JsonArray recipes;
    private JsonArray videos;
    private JsonObject ingredients;
    private JsonArray comments;
    private JsonArray userRecipes;
    private JsonArray images;
    /** userid to recipe ids it favourited, in order. */
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** video id to the number of reports it got. */
    private final Map<String, Integer> videoReports = new HashMap<>();

    private ContentServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh copy of the data. */
    public static ContentServer start(int port) throws IOException {
        ContentServer cs = new ContentServer(findDataDir());
        cs.reset();
        cs.http = LocalHttp.start(port, "content-server", cs::handle);
        return cs;
    }

    public int port() {
        return http.port();
    }

    /** {@code http://127.0.0.1:<port>/} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Drops every change and loads the data files again. */
    public void reset() throws IOException {
        synchronized (lock) {
            categories = read("categories.json").getAsJsonObject();
            recipes = read("recipes.json").getAsJsonArray();
            videos = read("videos.json").getAsJsonArray();
            ingredients = read("ingredients.json").getAsJsonObject();
            comments = read("community.json").getAsJsonArray();
            JsonObject user = read("userrecipes.json").getAsJsonObject();
            userRecipes = user.getAsJsonArray("recipes");
            images = user.getAsJsonArray("images");
            favourites.clear();
            lastIds.clear();
            videoReports.clear();
        }
    }

    /** Runs the server in the foreground on args[0] (default 8930) and prints its base URL. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8930;
        ContentServer cs = start(port);
        System.out.println(cs.baseUrl());
        Thread.currentThread().join();
    }

    // ---- data files -------------------------------------------------------------------------

    /** System property {@code content.data_dir}, else {@code stubs/data} in the working folder or above it. */
    private static Path findDataDir() throws IOException {
        String prop = System.getProperty("content.data_dir");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs").resolve("data");
            if (Files.isRegularFile(candidate.resolve("recipes.json"))) return candidate;
        }
        throw new IOException("stubs/data not found from " + Paths.get("").toAbsolutePath()
                + " (set -Dcontent.data_dir)");
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private static final class Reply extends LocalHttp.Response {
        Reply(int status, String type, byte[] body) {
            super(status, type, body);
        }

        static Reply json(JsonObject o) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private LocalHttp.Response handle(String method, String target, Map<String, String> headers, byte[] body) {
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        String contentType = headers.get("content-type");
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/assets/") || lower.endsWith(".webp") || lower.endsWith(".png")
                || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return new Reply(200, "image/png", png(path));
        }
        Map<String, String> q = new LinkedHashMap<>();
        parseInto(q, qm < 0 ? null : target.substring(qm + 1));
        if ("POST".equals(method) && (contentType == null || contentType.startsWith("application/x-www-form-urlencoded"))) {
            parseInto(q, new String(body, StandardCharsets.UTF_8));
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Reply reply;
        synchronized (lock) {
            reply = route(name, q);
        }
        return reply != null ? reply : new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void parseInto(Map<String, String> q, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Reply route(String name, Map<String, String> q) {
        switch (name) {
            case "categories.php": return categoriesReply(q);
            case "storyviewdata.php": return storiesReply(q);
            case "categoryrecipes.php": return categoryGrid(q);
            case "topbanner.php": return bannerGrid(q);
            case "randomrecipes.php": return randomGrid(q);
            case "recommendgrid.php": return grid(recommended(q), q);
            case "recipefinderprocess.php": return finderGrid(q);
            case "videopagerecipegrid.php": return videoRecipesGrid(q);
            case "searchrecipes.php": return searchReply(q);
            case "recipedetails.php": return recipeDetails(q);
            case "favoriteadd.php": return favourite(q, 1);
            case "favoriteminus.php": return favourite(q, -1);
            case "videofeed.php": return videoList(videosOf(lang(q), null), q);
            case "recommendedvideos.php": return recommendedVideos(q);
            case "searchvideos.php": return videoList(matchingVideos(q), q);
            case "videoreport.php": return videoReport(q);
            case "recipefinder.php": return finderSections(q);
            case "community.php": return communityList(q);
            case "communitypost.php": return communityPost(q);
            case "communitydelete.php": return communityDelete(q);
            case "myrecipes.php": return myRecipes(q);
            case "myrecipedetail.php": return myRecipeDetail(q);
            case "addrecipe.php": return addRecipe(q);
            case "updaterecipe.php": return updateRecipe(q);
            case "deleterecipe.php": return deleteRecipe(q);
            case "recipeimages.php": return recipeImages(q);
            case "recipeimagedelete.php": return deleteImage(q);
            case "userrecipeimage.php": return registerImage(q);
            default: return null;
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String p(Map<String, String> q, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null && !v.trim().isEmpty()) return v.trim();
        }
        return "";
    }

    private String lang(Map<String, String> q) {
        String l = p(q, "lang");
        return categories.has(l) ? l : "en";
    }

    private String url(String path) {
        if (path.isEmpty()) return baseUrl() + "assets/placeholder.webp";
        return path.contains("://") ? path : baseUrl() + "assets/" + path;
    }

    private static int number(String s) {
        int n = 0;
        for (char c : s.toCharArray()) {
            if (c < '0' || c > '9') break;
            n = n * 10 + (c - '0');
        }
        return n;
    }

    private static int page(Map<String, String> q) {
        return number(p(q, "page"));
    }

    private static <T> List<T> pageOf(List<T> list, Map<String, String> q) {
        int from = Math.min(list.size(), page(q) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    /** The array with its trailing dummy: the keys of the elements, each "-". */
    private static JsonArray withDummy(List<JsonObject> items, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        JsonObject dummy = new JsonObject();
        for (String k : keys) dummy.addProperty(k, "-");
        a.add(dummy);
        return a;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject data(JsonArray a) {
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    private static boolean has(String haystack, String needle) {
        return haystack.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    // ---- recipes ----------------------------------------------------------------------------

    /** Recipes with a text in lang, served to region, in data order. */
    private List<JsonObject> recipesOf(String lang, Map<String, String> q) {
        String region = p(q, "region");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : recipes) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has(lang)) continue;
            String regions = s(r, "regions");
            if (!regions.isEmpty() && !List.of(regions.split(",")).contains(region)) continue;
            out.add(r);
        }
        return out;
    }

    private JsonObject recipeById(String id) {
        for (JsonElement e : recipes) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The text in lang, else English, else any. */
    private static JsonObject text(JsonObject r, String lang) {
        if (r.has(lang)) return r.getAsJsonObject(lang);
        if (r.has("en")) return r.getAsJsonObject("en");
        for (String k : r.keySet()) {
            if (r.get(k).isJsonObject()) return r.getAsJsonObject(k);
        }
        return new JsonObject();
    }

    private static final String[] GRID_KEYS = {"id", "source", "qsource", "duration", "calories", "favcount"};

    private JsonObject gridItem(JsonObject r, String lang) {
        return obj("id", s(r, "id"), "source", url(s(r, "image")), "qsource", s(text(r, lang), "name"),
                "duration", s(r, "duration"), "calories", s(r, "calories"), "favcount", s(r, "favcount"));
    }

    /** 0 (or none) newest first, 1 most favourites first, 2 quickest first; ties keep their order. */
    private static List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> out = new ArrayList<>(list);
        if (sort.equals("1")) {
            out.sort(Comparator.comparingInt((JsonObject r) -> number(s(r, "favcount"))).reversed());
        } else if (sort.equals("2")) {
            out.sort(Comparator.comparingInt((JsonObject r) -> number(s(r, "duration"))));
        } else if (sort.equals("0")) {
            out.sort(Comparator.comparing((JsonObject r) -> s(r, "added")).reversed());
        }
        return out;
    }

    /** One page of recipes as a grid reply, ordered by the sort parameter when given. */
    private Reply grid(List<JsonObject> list, Map<String, String> q) {
        String lang = lang(q);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : pageOf(q.containsKey("sort") ? sorted(list, p(q, "sort")) : list, q)) {
            items.add(gridItem(r, lang));
        }
        return Reply.json(data(withDummy(items, GRID_KEYS)));
    }

    /** The category key as sent: "%27" (from a hyphen) arrives as an apostrophe. */
    private static String categoryKey(String raw) {
        return raw.replace('\'', '-').trim().toLowerCase(Locale.ROOT);
    }

    private Reply categoryGrid(Map<String, String> q) {
        String cat = categoryKey(p(q, "category", "catname"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipesOf(lang(q), q)) {
            if (cat.isEmpty() || cat.equals("all") || s(r, "category").equals(cat)) list.add(r);
        }
        if (!q.containsKey("sort")) list = sorted(list, "0");
        return grid(list, q);
    }

    private JsonObject banner(String lang) {
        return categories.getAsJsonObject(lang).getAsJsonObject("banner");
    }

    private Reply bannerGrid(Map<String, String> q) {
        String lang = lang(q);
        List<JsonObject> visible = recipesOf(lang, q);
        List<JsonObject> list = new ArrayList<>();
        for (String id : s(banner(lang), "ids").split(",")) {
            JsonObject r = recipeById(id.trim());
            if (r != null && visible.contains(r)) list.add(r);
        }
        return grid(list, q);
    }

    /** Shuffled with the date as seed, so the order holds for a day. */
    private Reply randomGrid(Map<String, String> q) {
        String cat = categoryKey(p(q, "catname", "category"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipesOf(lang(q), q)) {
            if (cat.isEmpty() || cat.equals("all") || s(r, "category").equals(cat)) list.add(r);
        }
        Collections.shuffle(list, new Random(LocalDate.now().toEpochDay()));
        return grid(list, q);
    }

    /** Recipes of the categories the user favourited (not yet favourited) first, then by favourites. */
    private List<JsonObject> recommended(Map<String, String> q) {
        Set<String> favs = favourites.getOrDefault(p(q, "userid"), Collections.emptySet());
        Set<String> cats = new LinkedHashSet<>();
        for (String id : favs) {
            JsonObject r = recipeById(id);
            if (r != null) cats.add(s(r, "category"));
        }
        List<JsonObject> first = new ArrayList<>();
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject r : sorted(recipesOf(lang(q), q), "1")) {
            if (favs.contains(s(r, "id"))) continue;
            (cats.contains(s(r, "category")) ? first : rest).add(r);
        }
        first.addAll(rest);
        return first;
    }

    private Reply finderGrid(Map<String, String> q) {
        List<String> wanted = new ArrayList<>();
        for (String part : p(q, "obj", "search", "query").split("[|,]")) {
            if (!part.trim().isEmpty()) wanted.add(ingredientKey(part.trim().toLowerCase(Locale.ROOT)));
        }
        String lang = lang(q);
        Map<JsonObject, Integer> score = new LinkedHashMap<>();
        for (JsonObject r : sorted(recipesOf(lang, q), "1")) {
            List<String> ings = List.of(s(r, "ings").split(","));
            int n = 0;
            for (String w : wanted) {
                if (ings.contains(w) || s(r, "category").equals(w) || has(s(text(r, lang), "ingredients"), w)
                        || has(s(text(r, lang), "name"), w)) n++;
            }
            if (n > 0) score.put(r, n);
        }
        List<JsonObject> list = new ArrayList<>(score.keySet());
        list.sort(Comparator.comparingInt((JsonObject r) -> score.get(r)).reversed());
        return grid(list, q);
    }

    /** The key of a recipe-finder item given by key or by its name in any language. */
    private String ingredientKey(String word) {
        for (String section : ingredients.keySet()) {
            for (JsonElement e : ingredients.getAsJsonArray(section)) {
                JsonObject i = e.getAsJsonObject();
                for (String k : i.keySet()) {
                    if (s(i, k).equalsIgnoreCase(word)) return s(i, "ing");
                }
            }
        }
        return word;
    }

    /** The recipes of the video's category and those sharing a word with its title; else the popular ones. */
    private Reply videoRecipesGrid(Map<String, String> q) {
        String lang = lang(q);
        String title = p(q, "videotitle");
        String category = "";
        for (JsonObject v : videosOf(lang, null)) {
            if (s(text(v, lang), "title").equalsIgnoreCase(title)) category = s(v, "category");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : sorted(recipesOf(lang, q), "1")) {
            boolean word = false;
            for (String w : title.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
                if (w.length() >= 4 && has(s(text(r, lang), "name"), w)) word = true;
            }
            if (word || s(r, "category").equals(category)) list.add(r);
        }
        if (list.isEmpty()) list = sorted(recipesOf(lang, q), "1");
        return grid(list, q);
    }

    private List<JsonObject> matchingRecipes(String query, String lang, Map<String, String> q) {
        List<JsonObject> inTitle = new ArrayList<>();
        List<JsonObject> inText = new ArrayList<>();
        for (JsonObject r : recipesOf(lang, q)) {
            JsonObject t = text(r, lang);
            if (has(s(t, "name"), query)) inTitle.add(r);
            else if (has(s(t, "ingredients"), query) || has(s(r, "category"), query)) inText.add(r);
        }
        inTitle.addAll(inText);
        return inTitle;
    }

    private Reply searchReply(Map<String, String> q) {
        String query = p(q, "search", "query", "q", "searchquery");
        String lang = lang(q);
        List<JsonObject> found = query.isEmpty() ? new ArrayList<>() : matchingRecipes(query, lang, q);
        if (q.containsKey("sort")) found = sorted(found, p(q, "sort"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : pageOf(found, q)) items.add(gridItem(r, lang));
        return Reply.json(data(withDummy(items, GRID_KEYS)));
    }

    private Reply recipeDetails(Map<String, String> q) {
        JsonObject r = recipeById(p(q, "id", "recipeid"));
        if (r == null) return Reply.json(obj("error", "recipe not found"));
        JsonObject t = text(r, lang(q));
        JsonObject item = obj("id", s(r, "id"), "name", s(t, "name"), "imageurl", url(s(r, "image")),
                "description", s(t, "directions"), "ingradiants", s(t, "ingredients"), "tduration", s(r, "duration"),
                "servings", s(r, "servings"), "calories", s(r, "calories"), "nutritionalfacts", s(r, "nutrition"),
                "favcount", s(r, "favcount"), "recipeviews", s(r, "views"), "category", s(r, "category"));
        JsonObject o = data(withDummy(List.of(item), item.keySet().toArray(new String[0])));
        o.add("userphotos", imageArray(photosOf(s(r, "id"), p(q, "usermail", "email"))));
        return Reply.json(o);
    }

    private Reply favourite(Map<String, String> q, int delta) {
        String id = p(q, "recipeid", "id");
        JsonObject r = recipeById(id);
        if (r == null) return Reply.json(obj("error", "recipe not found"));
        String user = p(q, "userid");
        if (delta > 0) {
            if (!user.isEmpty()) favourites.computeIfAbsent(user, k -> new LinkedHashSet<>()).add(id);
        } else if (!user.isEmpty() && favourites.containsKey(user)) {
            favourites.get(user).remove(id);
        }
        r.addProperty("favcount", String.valueOf(Math.max(0, number(s(r, "favcount")) + delta)));
        return Reply.json(data(withDummy(List.of(obj("recipeid", id, "favcount", s(r, "favcount"), "status", "success")),
                "recipeid", "favcount", "status")));
    }

    // ---- categories and stories ---------------------------------------------------------------

    private Reply categoriesReply(Map<String, String> q) {
        String lang = lang(q);
        List<JsonObject> cats = new ArrayList<>();
        for (JsonElement e : categories.getAsJsonObject(lang).getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            cats.add(obj("source", url(s(c, "image")), "qsource", s(c, "key"), "lang", s(c, "title")));
        }
        JsonObject b = banner(lang);
        JsonObject o = data(withDummy(cats, "source", "qsource", "lang"));
        o.add("banner", withDummy(List.of(obj("img", url(s(b, "image")), "idstring", s(b, "ids"), "title", s(b, "title"))),
                "img", "idstring", "title"));
        List<JsonObject> personal = new ArrayList<>();
        for (JsonObject r : recommended(q)) {
            if (personal.size() == PAGE_SIZE) break;
            personal.add(obj("source", url(s(r, "image")), "qsource", s(r, "id"), "lang", s(text(r, lang), "name"),
                    "duration", s(r, "duration")));
        }
        o.add("personaldata", withDummy(personal, "source", "qsource", "lang", "duration"));
        return Reply.json(o);
    }

    private Reply storiesReply(Map<String, String> q) {
        String lang = lang(q);
        JsonObject o = new JsonObject();
        o.add("videofeed", videoArray(videosOf(lang, "feed"), lang, Map.of()));
        o.add("kitchenstories", videoArray(videosOf(lang, "kitchen"), lang, Map.of()));
        List<JsonObject> photos = new ArrayList<>();
        for (JsonElement e : images) {
            JsonObject i = e.getAsJsonObject();
            JsonObject r = recipeById(s(i, "recipeid"));
            if (!s(i, "imagestatus").equals("0") || r == null || !r.has(lang)) continue;
            photos.add(obj("recipeid", s(i, "recipeid"), "imageurl", url(s(i, "imageurl")), "username", s(i, "username"),
                    "userphoto", url(s(i, "userphoto"))));
        }
        o.add("userphotos", withDummy(photos, "recipeid", "imageurl", "username", "userphoto"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : userRecipes) {
            JsonObject r = e.getAsJsonObject();
            if (!s(r, "status").equals("approved") || !s(r, "lang").equals(lang)) continue;
            mine.add(obj("id", s(r, "id"), "name", s(r, "name"), "username", s(r, "username"),
                    "photourl", url(s(r, "photourl")), "imageurl", url(s(r, "imageurl"))));
        }
        o.add("userrecipes", withDummy(mine, "id", "name", "username", "photourl", "imageurl"));
        return Reply.json(o);
    }

    // ---- videos -----------------------------------------------------------------------------

    /** Videos with a text in lang, of one kind (feed, kitchen) or all. */
    private List<JsonObject> videosOf(String lang, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            if (v.has(lang) && (kind == null || s(v, "kind").equals(kind))) out.add(v);
        }
        return out;
    }

    private static List<JsonObject> byViews(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingInt((JsonObject v) -> number(s(v, "views"))).reversed());
        return out;
    }

    private List<JsonObject> matchingVideos(Map<String, String> q) {
        String query = p(q, "search", "query", "q", "searchquery");
        String lang = lang(q);
        List<JsonObject> out = new ArrayList<>();
        if (query.isEmpty()) return out;
        for (JsonObject v : videosOf(lang, null)) {
            JsonObject t = text(v, lang);
            if (has(s(t, "title"), query) || has(s(t, "desc"), query) || has(s(v, "author"), query)
                    || has(s(v, "category"), query)) out.add(v);
        }
        return out;
    }

    /** Video items of one page (all when q has no page). */
    private JsonArray videoArray(List<JsonObject> list, String lang, Map<String, String> q) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject v : q.isEmpty() ? list : pageOf(list, q)) {
            JsonObject t = text(v, lang);
            items.add(obj("storyurl", baseUrl() + "watch?v=" + s(v, "videoid"),
                    "storyimgurl", url("videos/" + s(v, "videoid") + ".webp"),
                    "storytitle", s(t, "title"), "storydesc", s(t, "desc"),
                    "auther", s(v, "author"), "autherimg", url(s(v, "authorimg"))));
        }
        return withDummy(items, "storyurl", "storyimgurl", "storytitle", "storydesc", "auther", "autherimg");
    }

    private Reply videoList(List<JsonObject> list, Map<String, String> q) {
        Map<String, String> paged = new HashMap<>(q);
        paged.putIfAbsent("page", "0");
        return Reply.json(data(videoArray(list, lang(q), paged)));
    }

    /** The most viewed page, and the newest videos (highest id first) as the trending strip. */
    private Reply recommendedVideos(Map<String, String> q) {
        List<JsonObject> all = videosOf(lang(q), null);
        List<JsonObject> newest = new ArrayList<>(all);
        newest.sort(Comparator.comparingInt((JsonObject v) -> number(s(v, "id"))).reversed());
        Map<String, String> paged = new HashMap<>(q);
        paged.putIfAbsent("page", "0");
        JsonObject o = data(videoArray(byViews(all), lang(q), paged));
        o.add("trending", videoArray(newest.subList(0, Math.min(TRENDING, newest.size())), lang(q), Map.of()));
        return Reply.json(o);
    }

    private Reply videoReport(Map<String, String> q) {
        String id = p(q, "id");
        for (JsonElement e : videos) {
            if (s(e.getAsJsonObject(), "videoid").equals(id)) {
                videoReports.merge(id, 1, Integer::sum);
                return Reply.text("success");
            }
        }
        return Reply.text("error: video not found");
    }

    /** How many reports the video with this id got. */
    public int reportsOf(String videoId) {
        synchronized (lock) {
            return videoReports.getOrDefault(videoId, 0);
        }
    }

    // ---- recipe finder ----------------------------------------------------------------------

    private Reply finderSections(Map<String, String> q) {
        String lang = lang(q);
        JsonObject o = new JsonObject();
        for (String section : List.of("vegetables", "fruits", "non-veg", "other", "preference")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : ingredients.getAsJsonArray(section)) {
                JsonObject i = e.getAsJsonObject();
                String key = s(i, "ing");
                items.add(obj("ing", key, "langing", s(i, i.has(lang) ? lang : "en"), "imgurl", url("ingredients/" + key + ".webp")));
            }
            o.add(section, withDummy(items, "ing", "langing", "imgurl"));
        }
        return Reply.json(o);
    }

    // ---- community --------------------------------------------------------------------------

    private static String thread(Map<String, String> q) {
        String id = p(q, "recipeid");
        return id.isEmpty() ? "-" : id;
    }

    private Reply communityList(Map<String, String> q) {
        String lang = lang(q);
        String thread = thread(q);
        String email = p(q, "email");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            if (!s(c, "recipeid").equals(thread) || !s(c, "lang").equals(lang)) continue;
            boolean own = !email.isEmpty() && s(c, "email").equalsIgnoreCase(email);
            if (!own && !s(c, "approvestatus").equals("1")) continue;
            items.add(obj("id", s(c, "id"), "recipeid", s(c, "recipeid"), "msg", s(c, "msg"), "source", url(s(c, "photo")),
                    "qsource", s(c, "name"), "email", s(c, "email"), "approvestatus", s(c, "approvestatus")));
        }
        Collections.reverse(items);
        return Reply.json(data(withDummy(items, "id", "recipeid", "msg", "source", "qsource", "email", "approvestatus")));
    }

    /** A new id above every id the list ever held (ids of deleted entries are not given again). */
    private int nextId(String counter, JsonArray list, int floor) {
        int last = lastIds.computeIfAbsent(counter, k -> {
            int max = floor;
            for (JsonElement e : list) max = Math.max(max, number(s(e.getAsJsonObject(), "id")));
            return max;
        });
        lastIds.put(counter, last + 1);
        return last + 1;
    }

    private Reply communityPost(Map<String, String> q) {
        String msg = p(q, "msg", "message", "comment");
        String email = p(q, "email");
        if (msg.isEmpty() || email.isEmpty()) return Reply.json(obj("error", "msg and email are required"));
        comments.add(obj("id", String.valueOf(nextId("comments", comments, 0)), "recipeid", thread(q), "lang", lang(q), "msg", msg,
                "name", p(q, "name", "username", "displayname"), "email", email,
                "photo", p(q, "photourl", "userphoto"), "approvestatus", "0", "recipename", p(q, "recipename")));
        return communityList(q);
    }

    private Reply communityDelete(Map<String, String> q) {
        String id = p(q, "id");
        String email = p(q, "email");
        for (int i = 0; i < comments.size(); i++) {
            JsonObject c = comments.get(i).getAsJsonObject();
            if (s(c, "id").equals(id) && !email.isEmpty() && s(c, "email").equalsIgnoreCase(email)) {
                comments.remove(i);
                break;
            }
        }
        return communityList(q);
    }

    // ---- my recipes -------------------------------------------------------------------------

    private JsonObject userRecipe(String id) {
        for (JsonElement e : userRecipes) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Reply myRecipes(Map<String, String> q) {
        String email = p(q, "email", "usermail");
        if (email.isEmpty()) return Reply.json(obj("error", "email is required"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : userRecipes) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "email").equalsIgnoreCase(email)) {
                items.add(obj("id", s(r, "id"), "source", url(s(r, "imageurl")), "qsource", s(r, "name")));
            }
        }
        Collections.reverse(items);
        return Reply.json(data(withDummy(items, "id", "source", "qsource")));
    }

    private Reply myRecipeDetail(Map<String, String> q) {
        JsonObject r = userRecipe(p(q, "id"));
        if (r == null) return Reply.json(obj("error", "recipe not found"));
        JsonObject item = obj("id", s(r, "id"), "name", s(r, "name"), "imageurl", url(s(r, "imageurl")),
                "description", s(r, "directions"), "ingradiants", s(r, "ingredients"), "tduration", s(r, "duration"),
                "servings", s(r, "servings"), "calories", s(r, "calories"), "nutritionalfacts", s(r, "nutritionalfacts"),
                "favcount", s(r, "favcount"), "recipeviews", s(r, "views"), "email", s(r, "email"),
                "username", s(r, "username"), "categories", s(r, "categories"), "status", s(r, "status"));
        return Reply.json(data(withDummy(List.of(item), item.keySet().toArray(new String[0]))));
    }

    private static final String[] RECIPE_FIELDS = {"imageurl", "servings", "duration", "ingredients", "directions",
            "categories", "calories", "nutritionalfacts"};

    private static Reply saved(String id) {
        return Reply.json(data(withDummy(List.of(obj("id", id, "status", "success")), "id", "status")));
    }

    private Reply addRecipe(Map<String, String> q) {
        String email = p(q, "email");
        if (email.isEmpty() || p(q, "recipename").isEmpty() || p(q, "ingredients").isEmpty() || p(q, "directions").isEmpty()) {
            return Reply.json(obj("error", "email, recipename, ingredients and directions are required"));
        }
        String id = String.valueOf(nextId("recipes", userRecipes, 500));
        JsonObject r = obj("id", id, "email", email, "username", p(q, "displayname"), "photourl", p(q, "photourl"),
                "lang", lang(q), "status", "pending", "favcount", "0", "views", "0", "name", p(q, "recipename"));
        for (String f : RECIPE_FIELDS) r.addProperty(f, p(q, f));
        userRecipes.add(r);
        return saved(id);
    }

    private Reply updateRecipe(Map<String, String> q) {
        JsonObject r = userRecipe(p(q, "id"));
        if (r == null || !s(r, "email").equalsIgnoreCase(p(q, "email"))) {
            return Reply.json(obj("error", "no such recipe of this user"));
        }
        if (q.containsKey("recipename") && !p(q, "recipename").isEmpty()) r.addProperty("name", p(q, "recipename"));
        for (String f : RECIPE_FIELDS) {
            if (q.containsKey(f)) r.addProperty(f, p(q, f));
        }
        return saved(s(r, "id"));
    }

    private Reply deleteRecipe(Map<String, String> q) {
        JsonObject r = userRecipe(p(q, "id"));
        if (r == null || !s(r, "email").equalsIgnoreCase(p(q, "email"))) return Reply.text("error: no such recipe of this user");
        userRecipes.remove(r);
        return Reply.text("deleted");
    }

    // ---- recipe images ----------------------------------------------------------------------

    private static final String[] IMAGE_KEYS = {"id", "recipeid", "imageurl", "imagestatus", "username", "userphoto"};

    private JsonArray imageArray(List<JsonObject> list) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : list) {
            items.add(obj("id", s(i, "id"), "recipeid", s(i, "recipeid"), "imageurl", url(s(i, "imageurl")),
                    "imagestatus", s(i, "imagestatus"), "username", s(i, "username"), "userphoto", url(s(i, "userphoto"))));
        }
        Collections.reverse(items);
        return withDummy(items, IMAGE_KEYS);
    }

    /** The approved photos of a recipe and the given user's own. */
    private List<JsonObject> photosOf(String recipeId, String usermail) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : images) {
            JsonObject i = e.getAsJsonObject();
            boolean own = !usermail.isEmpty() && s(i, "usermail").equalsIgnoreCase(usermail);
            if (s(i, "recipeid").equals(recipeId) && (own || s(i, "imagestatus").equals("0"))) out.add(i);
        }
        return out;
    }

    private Reply recipeImages(Map<String, String> q) {
        String recipeId = p(q, "recipeid", "id");
        String usermail = p(q, "usermail", "email");
        if (!recipeId.isEmpty()) return Reply.json(data(imageArray(photosOf(recipeId, usermail))));
        if (usermail.isEmpty()) return Reply.json(obj("error", "usermail or recipeid is required"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : images) {
            if (s(e.getAsJsonObject(), "usermail").equalsIgnoreCase(usermail)) out.add(e.getAsJsonObject());
        }
        return Reply.json(data(imageArray(out)));
    }

    private Reply deleteImage(Map<String, String> q) {
        String id = p(q, "id");
        String usermail = p(q, "usermail", "email");
        for (int i = 0; i < images.size(); i++) {
            JsonObject img = images.get(i).getAsJsonObject();
            if (s(img, "id").equals(id) && !usermail.isEmpty() && s(img, "usermail").equalsIgnoreCase(usermail)) {
                images.remove(i);
                return Reply.text("success");
            }
        }
        return Reply.text("error: no such image of this user");
    }

    private Reply registerImage(Map<String, String> q) {
        String recipeId = p(q, "id", "recipeid");
        String imageUrl = p(q, "imageurl");
        String usermail = p(q, "usermail", "email");
        if (recipeById(recipeId) == null && userRecipe(recipeId) == null) return Reply.text("error: recipe not found");
        if (imageUrl.isEmpty() || usermail.isEmpty()) return Reply.text("error: imageurl and usermail are required");
        images.add(obj("id", String.valueOf(nextId("images", images, 0)), "recipeid", recipeId, "imageurl", imageUrl,
                "imagestatus", "1", "usermail", usermail, "username", p(q, "username"), "userphoto", p(q, "userphoto")));
        return Reply.text("success");
    }

    // ---- images -----------------------------------------------------------------------------

    /** A 48x48 PNG in one colour taken from the path. */
    static byte[] png(String path) {
        int h = path.hashCode();
        int r = 64 + ((h >>> 16) & 0x7f), g = 64 + ((h >>> 8) & 0x7f), b = 64 + (h & 0x7f);
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) r;
                raw[row + 2 + x * 3] = (byte) g;
                raw[row + 3 + x * 3] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
