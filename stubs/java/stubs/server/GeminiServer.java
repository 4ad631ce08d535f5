// Stand-in for Gemini's generateContent REST endpoint (not the real model): a rule-based cook
// answering on 127.0.0.1.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Gemini {@code generateContent} REST endpoint (not the real model: a plain
 * rule-based cook that answers from the request's text), reached through the {@code proxy.ProxyUtil}
 * stand-in at the address of the {@code gemini.base_url} setting. One HTTP server on 127.0.0.1
 * ({@link LocalHttp}).
 *
 * <p>{@code POST /v1beta/models/<model>:generateContent} with
 * {@code {"contents":[{"role":"user"|"model","parts":[{"text":...}]}...], "systemInstruction":...}}
 * answers {@code {"candidates":[{"content":{"parts":[{"text":...}],"role":"model"},"finishReason":"STOP"}]}}.
 * The answer depends on the last user turn (greeting, substitutes, cooking times, calories, a dish
 * for the ingredients named, else a tip that quotes the question) and uses the assistant's and the
 * user's names found in the system instruction ("You are X," and "My name is Y."). A malformed
 * request (not JSON, no contents, a wrong role, a last turn without text) gets HTTP 400 with
 * {@code {"error":{"code":400,"message":...,"status":"INVALID_ARGUMENT"}}}; another path 404, another
 * method 405, in the same error form.
 */
public final class GeminiServer {
    /**
     * Only generateContent is matched, so streamGenerateContent, countTokens and the model listing
     * get 404 in this stub, while the real API serves them.
     */
    private static final Pattern PATH = Pattern.compile("^/v1beta/models/([^/:]+):generateContent$");

    private final LocalHttp http;

    private GeminiServer(int port) throws IOException {
        http = LocalHttp.start(port, "gemini-server", GeminiServer::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static GeminiServer start(int port) throws IOException {
        return new GeminiServer(port);
    }

    public int port() {
        return http.port();
    }

    /** {@code http://127.0.0.1:<port>/} */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Runs the server in the foreground on args[0] (default 8931) and prints its base URL. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8931;
        GeminiServer gs = start(port);
        System.out.println(gs.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private static LocalHttp.Response handle(String method, String target, Map<String, String> headers, byte[] body) {
        int status;
        JsonObject reply;
        // The query string is cut off and the headers are never read, so no API key is checked
        // here; the real Gemini endpoint rejects a request that lacks a valid key.
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            status = 404;
            reply = error(404, "Requested entity was not found: " + path, "NOT_FOUND");
        } else if (!"POST".equals(method)) {
            status = 405;
            reply = error(405, "Method " + method + " is not allowed, use POST", "METHOD_NOT_ALLOWED");
        } else {
            String problem;
            JsonObject request = null;
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                request = e.isJsonObject() ? e.getAsJsonObject() : null;
                problem = request == null ? "Invalid JSON payload received. Expected an object." : check(request);
            } catch (RuntimeException e) {
                problem = "Invalid JSON payload received.";
            }
            if (problem != null) {
                status = 400;
                reply = error(400, problem, "INVALID_ARGUMENT");
            } else {
                status = 200;
                // Earlier turns, generationConfig, safetySettings and tools are never read, so
                // settings such as temperature or maxOutputTokens do not change the reply, unlike
                // the real API, which honours them.
                reply = candidate(answer(lastUserText(request), systemText(request)), m.group(1));
            }
        }
        return new LocalHttp.Response(status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(int code, String message, String status) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("status", status);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static JsonObject candidate(String text, String model) {
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject content = new JsonObject();
        content.add("parts", parts);
        content.addProperty("role", "model");
        JsonObject cand = new JsonObject();
        cand.add("content", content);
        cand.addProperty("finishReason", "STOP");
        cand.addProperty("index", 0);
        JsonArray cands = new JsonArray();
        cands.add(cand);
        // The reply has no usageMetadata, unlike real generateContent responses, which report
        // prompt and candidate token counts.
        JsonObject o = new JsonObject();
        o.add("candidates", cands);
        o.addProperty("modelVersion", model);
        return o;
    }

    // ---- request ----------------------------------------------------------------------------

    /** null when the request is well formed, else the reason. */
    private static String check(JsonObject request) {
        JsonElement c = request.get("contents");
        if (c == null || !c.isJsonArray() || c.getAsJsonArray().isEmpty()) {
            return "* GenerateContentRequest.contents: contents is not specified";
        }
        JsonArray contents = c.getAsJsonArray();
        for (int i = 0; i < contents.size(); i++) {
            if (!contents.get(i).isJsonObject()) return "* GenerateContentRequest.contents[" + i + "]: must be an object";
            JsonObject turn = contents.get(i).getAsJsonObject();
            String role = turn.has("role") ? turn.get("role").getAsString() : "user";
            if (!role.equals("user") && !role.equals("model")) {
                return "* GenerateContentRequest.contents[" + i + "].role: Please use a valid role: user, model.";
            }
        }
        JsonObject last = contents.get(contents.size() - 1).getAsJsonObject();
        if (last.has("role") && !last.get("role").getAsString().equals("user")) {
            return "* GenerateContentRequest.contents: the last turn must be the user's";
        }
        if (text(last).trim().isEmpty()) {
            return "* GenerateContentRequest.contents[" + (contents.size() - 1) + "].parts: contents.parts must not be empty";
        }
        return null;
    }

    /** The texts of a content's parts, joined. */
    private static String text(JsonObject content) {
        StringBuilder sb = new StringBuilder();
        JsonElement parts = content.get("parts");
        if (parts != null && parts.isJsonArray()) {
            for (JsonElement p : parts.getAsJsonArray()) {
                if (p.isJsonObject() && p.getAsJsonObject().has("text")) sb.append(p.getAsJsonObject().get("text").getAsString());
            }
        }
        return sb.toString();
    }

    private static String lastUserText(JsonObject request) {
        JsonArray contents = request.getAsJsonArray("contents");
        return text(contents.get(contents.size() - 1).getAsJsonObject()).trim();
    }

    private static String systemText(JsonObject request) {
        JsonElement s = request.get("systemInstruction");
        return s != null && s.isJsonObject() ? text(s.getAsJsonObject()) : "";
    }

    // ---- the cook ---------------------------------------------------------------------------

    /** ingredient: words that name it (English, Italian), substitute, cooking time, kcal per 100 g. */
    private static final Map<String, String[]> FOODS = new LinkedHashMap<>();

    static {
        food("pasta", "pasta|spaghetti|penne", "rice noodles or zucchini ribbons", "8 to 12 minutes in boiling salted water", "350");
        food("rice", "rice|riso", "quinoa or barley", "15 to 18 minutes", "360");
        food("egg", "egg|eggs|uovo|uova", "a tablespoon of ground flax with 3 of water", "9 minutes for hard boiled, 6 for soft", "145");
        food("butter", "butter|burro", "olive oil (use three quarters of the amount)", "-", "720");
        food("milk", "milk|latte", "oat or almond milk", "-", "64");
        food("cream", "cream|panna", "Greek yogurt or mascarpone", "-", "340");
        food("cheese", "cheese|parmesan|pecorino|mozzarella|formaggio", "nutritional yeast or a mild ricotta", "-", "390");
        food("chicken", "chicken|pollo", "turkey or firm tofu", "20 to 25 minutes, until 74 C inside", "165");
        food("beef", "beef|manzo", "lentils or mushrooms", "about 2 hours for a stew, 3 to 4 minutes a side for a steak", "250");
        food("fish", "fish|salmon|tuna|pesce|salmone|tonno", "firm tofu or chickpeas", "10 minutes per 2 cm of thickness", "200");
        food("tomato", "tomato|tomatoes|pomodoro|pomodori", "roasted red peppers", "20 minutes for a quick sauce", "18");
        food("potato", "potato|potatoes|patata|patate", "sweet potato or celeriac", "20 minutes boiled, 40 roasted", "77");
        food("onion", "onion|onions|cipolla", "shallot or leek", "8 to 10 minutes to soften", "40");
        food("garlic", "garlic|aglio", "a pinch of garlic powder", "1 minute, it burns quickly", "150");
        food("mushroom", "mushroom|mushrooms|funghi", "eggplant", "6 to 8 minutes in a hot pan", "22");
        food("zucchini", "zucchini|courgette|zucchine", "eggplant or squash", "5 minutes sauteed", "17");
        food("pumpkin", "pumpkin|squash|zucca", "sweet potato or carrots", "25 minutes simmered", "26");
        food("beans", "beans|fagioli|chickpeas|ceci|lentils|lenticchie", "another pulse", "1 to 2 hours from dry, 10 minutes from a tin", "120");
        food("sugar", "sugar|zucchero", "honey (use a quarter less)", "-", "390");
        food("flour", "flour|farina", "almond flour for cakes, cornstarch for sauces", "-", "360");
        food("chocolate", "chocolate|cioccolato", "cocoa powder with a little butter", "melt gently, 1 to 2 minutes", "540");
        food("apple", "apple|apples|mela|mele", "pears", "25 minutes baked", "52");
        food("basil", "basil|basilico", "parsley or spinach", "add it raw at the end", "23");
        food("spinach", "spinach|spinaci", "chard or kale", "2 to 3 minutes until wilted", "23");
    }

    private static void food(String name, String words, String substitute, String time, String kcal) {
        FOODS.put(name, new String[]{words, substitute, time, kcal});
    }

    /** The ingredients the text names, in the order of the table. */
    static List<String> ingredients(String lower) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, String[]> f : FOODS.entrySet()) {
            if (find("\\b(" + f.getValue()[0] + ")\\b", lower)) found.add(f.getKey());
        }
        return found;
    }

    private static boolean find(String regex, String s) {
        return Pattern.compile(regex).matcher(s).find();
    }

    private static String group(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String join(List<String> words) {
        if (words.size() < 2) return words.isEmpty() ? "" : words.get(0);
        return String.join(", ", words.subList(0, words.size() - 1)) + " and " + words.get(words.size() - 1);
    }

    /** The reply to the last user text, given the system instruction. */
    static String answer(String text, String system) {
        String lower = text.toLowerCase(Locale.ROOT);
        String assistant = group(Pattern.compile("You are ([^,.]+)"), system);
        String user = group(Pattern.compile("My name is ([^.]+)\\."), system);
        List<String> found = ingredients(lower);
        String quoted = text.length() > 120 ? text.substring(0, 117) + "..." : text;

        if (lower.contains("greet") || find("^(hi|hello|hey|ciao|buongiorno|good (morning|evening))\\b", lower)) {
            return "Hi" + (user.isEmpty() ? "" : " " + user) + "! I'm " + (assistant.isEmpty() ? "your cooking assistant" : assistant)
                    + ". What would you like to cook today? Tell me the ingredients you have and I'll suggest a dish.";
        }
        if (find("\\b(substitut\\w*|instead of|replace|without|sostitu\\w*|senza)\\b", lower)) {
            if (found.isEmpty()) return "Which ingredient would you like to replace in \"" + quoted + "\"? Name it and I'll suggest a swap.";
            StringBuilder sb = new StringBuilder();
            for (String f : found) sb.append("Instead of ").append(f).append(", use ").append(FOODS.get(f)[1]).append(". ");
            return sb.toString().trim();
        }
        if (find("\\b(how long|minutes|time|cook for|quanto tempo|minuti)\\b", lower)) {
            List<String> timed = new ArrayList<>();
            for (String f : found) {
                if (!FOODS.get(f)[2].equals("-")) timed.add(f + ": " + FOODS.get(f)[2]);
            }
            if (timed.isEmpty()) return "For \"" + quoted + "\" the time depends on the size of the pieces: check it often and taste as you go.";
            return "Cooking times: " + String.join("; ", timed) + ".";
        }
        if (lower.contains("calor")) {
            if (found.isEmpty()) return "Tell me the ingredients of \"" + quoted + "\" and I'll estimate the calories.";
            List<String> kcal = new ArrayList<>();
            for (String f : found) kcal.add(f + " about " + FOODS.get(f)[3] + " kcal per 100 g");
            return "Roughly: " + String.join(", ", kcal) + ".";
        }
        if (!found.isEmpty()) {
            String main = found.get(0);
            String dish;
            if (found.contains("pasta")) dish = "a pasta with " + join(without(found, "pasta"));
            else if (found.contains("rice")) dish = "a risotto with " + join(without(found, "rice"));
            else if (found.contains("egg")) dish = "a frittata with " + join(without(found, "egg"));
            else if (found.contains("flour") || found.contains("sugar") || found.contains("chocolate")) dish = "a simple cake with " + join(found);
            else dish = "a pan of " + join(found) + " with olive oil, salt and herbs";
            if (dish.endsWith("with ")) dish = dish + "olive oil and cheese";
            return "With " + join(found) + " you could make " + dish + ". Start with the " + main
                    + ", season at the end and taste before serving. Want the full steps?";
        }
        return "You asked: \"" + quoted + "\". I can help with recipes, ingredient swaps, cooking times and calories: "
                + "tell me what you have in the kitchen and I'll suggest a dish.";
    }

    private static List<String> without(List<String> list, String item) {
        List<String> out = new ArrayList<>(list);
        out.remove(item);
        return out;
    }
}
