/*
 * A stand-in for the translator's outside servers, which cannot be reached here; the start command
 * and the tests run it on loopback. The token service is a sign-in service and gets a plain
 * stand-in that hands out random tokens for the client-credentials form. The translator's V2 HTTP
 * API (Translate, Detect, Speak) takes only those tokens and hands the work on: Translate to
 * Debian's apertium, Detect to the language-detector package, Speak to Debian's espeak-ng.
 */
package translator;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class TranslatorStub {
    // The translator's languages that the detector has profiles for, in its spelling of Chinese.
    private static final String DETECTABLE = "ar bg ca zh-CN zh-TW cs da nl en et fi fr de el ht he hi hu id it ja ko"
            + " lv lt no pl pt ro ru sk sl es sv th tr uk vi";
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static String url;
    private static LanguageDetector detector;

    /** Starts the stand-in once, on a free loopback port, and points BingTranslate at it. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/token", TranslatorStub::token);
            server.createContext("/", TranslatorStub::translator);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("bing.token.url", url + "/token");
        System.setProperty("bing.translator.url", url);
        return url;
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Only grant_type is checked here; the real sign-in service also needs a client id and
        // secret and refuses wrong ones.
        if (!"POST".equals(exchange.getRequestMethod()) || !"client_credentials".equals(form.get("grant_type"))) {
            answer(exchange, 400, "invalid_request");
            return;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":\"600\"}");
    }

    private static void translator(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Tokens here never lapse, though the token answer says they expire in 600 seconds; the
        // real service refuses them after ten minutes.
        if (auth == null || !auth.startsWith("Bearer ") || !TOKENS.contains(auth.substring(7))) {
            answer(exchange, 401, "no valid token");
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String text = query.getOrDefault("text", "");
        String call = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        byte[] result = null;
        if (call.endsWith("/http.svc/detect")) {
            result = string(detect(text));
        } else if (call.endsWith("/http.svc/translate")) {
            String from = query.getOrDefault("from", "");
            String to = query.getOrDefault("to", "");
            from = from.isEmpty() ? detect(text) : from;
            String translated = from.equals(to) ? text : apertium(from, to, text);
            result = translated == null ? null : string(translated);
        } else if (call.endsWith("/http.svc/speak")) {
            String language = query.getOrDefault("language", "");
            // The format and options parameters are ignored, so Speak always gives espeak-ng's WAV
            // output, where the real service gives MP3 when asked.
            result = run(text, "espeak-ng", "-v", language.startsWith("zh") ? "cmn" : language, "--stdout", "--stdin");
        }
        // Any other call, such as the service's language lists, gets 400 here.
        if (result == null || result.length == 0) {
            answer(exchange, 400, "cannot serve " + exchange.getRequestURI());
        } else {
            answer(exchange, 200, result);
        }
    }

    private static synchronized String detect(String text) throws IOException {
        if (detector == null) {
            List<LdLocale> languages = new ArrayList<>();
            for (String code : DETECTABLE.split(" ")) {
                languages.add(LdLocale.fromString(code));
            }
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readBuiltIn(languages)).build();
        }
        List<DetectedLanguage> found = detector.getProbabilities(
                CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
        return found.isEmpty() ? "" : found.get(0).getLocale().toString().replace("zh-CN", "zh-CHS").replace("zh-TW", "zh-CHT");
    }

    /** Translates with apertium's pair for the two languages; null when that pair is not installed. */
    private static String apertium(String from, String to, String text) throws IOException {
        try {
            String mode = new Locale(from.split("-")[0]).getISO3Language() + "-" + new Locale(to.split("-")[0]).getISO3Language();
            byte[] out = run(text, "apertium", "-u", mode);
            return out == null ? null : new String(out, StandardCharsets.UTF_8).trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs a command on the text; its output, or null when it fails. */
    private static byte[] run(String input, String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        byte[] out = process.getInputStream().readAllBytes();
        try {
            return process.waitFor() == 0 ? out : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static byte[] string(String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + escaped + "</string>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
