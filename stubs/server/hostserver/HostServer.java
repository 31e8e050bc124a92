package hostserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the registry's host server, which can't be had here: a small HTTP server (JDK only)
 * serving the five addresses of the app's Url on registrations loaded from a data file.
 *
 * Start: java stubs/server/hostserver/HostServer.java stubs/server/registrations.txt [port, 8080]
 *
 * The data file has one registration a line, its fields split by "|": id, marriage type (mType),
 * registration code (empty while none is issued), the barcodes of its printed documents split by
 * ",", then husband_char and wife_char (empty until uploaded). Lines starting with # are skipped.
 * Payment is a purchase check: every registration starts unconfirmed, and only a test's own call
 * to confirmPayment confirms one.
 */
public class HostServer {

    private static class Registration {
        String id, mType, code, husbandChar, wifeChar, husbandFinger, wifeFinger, husbandPhoto, wifePhoto;
        List<String> barcodes = new ArrayList<>();
        boolean paymentConfirmed;
    }

    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public HostServer(Path dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = (line + "|||||").split("\\|", -1);
            Registration registration = new Registration();
            registration.id = fields[0].trim();
            registration.mType = fields[1].trim();
            registration.code = fields[2].trim();
            for (String barcode : fields[3].split(",")) {
                if (!barcode.isBlank()) {
                    registration.barcodes.add(barcode.trim());
                }
            }
            registration.husbandChar = fields[4].trim();
            registration.wifeChar = fields[5].trim();
            registrations.put(registration.id, registration);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        serve("/authBarcode", this::authBarcode);
        serve("/confirmCode", this::confirmCode);
        serve("/uploadImage", this::uploadImage);
        serve("/uploadFingerprint", this::uploadFingerprint);
        serve("/searchfp", this::searchfp);
    }

    public static void main(String[] args) throws IOException {
        HostServer server = new HostServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Host server stand-in on http://localhost:" + server.start() + "/");
    }

    /** Starts serving and gives the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void confirmPayment(String id) {
        registrations.get(id).paymentConfirmed = true;
    }

    private synchronized String authBarcode(Map<String, String> form) {
        for (Registration registration : registrations.values()) {
            if (registration.barcodes.contains(form.get("barcode"))) {
                return "success";
            }
        }
        return "This document is not registered";
    }

    private synchronized String confirmCode(Map<String, String> form) {
        String code = form.getOrDefault("code", "");
        for (Registration r : registrations.values()) {
            if (!code.isEmpty() && code.equals(r.code) && r.paymentConfirmed) {
                return "{\"id\":" + quote(r.id) + ",\"mType\":" + quote(r.mType) + ",\"code\":" + quote(r.code)
                        + ",\"husband_char\":" + quote(r.husbandChar) + ",\"wife_char\":" + quote(r.wifeChar) + "}";
            }
        }
        return "failed";
    }

    private synchronized String uploadImage(Map<String, String> form) {
        Registration registration = registrations.get(form.get("id"));
        if (registration == null) {
            return "failed";
        }
        registration.husbandPhoto = form.get("hus_photo");
        registration.wifePhoto = form.get("w_photo");
        if (registration.code.isEmpty()) {
            StringBuilder code = new StringBuilder();
            while (code.length() < 10) {
                code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
            }
            registration.code = code.toString();
        }
        return registration.code;
    }

    private synchronized String uploadFingerprint(Map<String, String> form) {
        Registration registration = registrations.get(form.get("id"));
        if (registration == null) {
            return "failed";
        }
        if ("1".equals(form.get("husband"))) {
            registration.husbandFinger = form.get("hfinger");
            registration.husbandChar = form.get("husband_char");
        } else {
            registration.wifeFinger = form.get("wfinger");
            registration.wifeChar = form.get("wife_char");
        }
        return "success";
    }

    /** The stored templates of one side over all registrations, as a JSON array; "" when none. */
    private synchronized String searchfp(Map<String, String> form) {
        boolean husband = "1".equals(form.get("husband"));
        List<String> templates = new ArrayList<>();
        for (Registration registration : registrations.values()) {
            String template = husband ? registration.husbandChar : registration.wifeChar;
            if (template != null && !template.isEmpty()) {
                templates.add(quote(template));
            }
        }
        return templates.isEmpty() ? "" : "[" + String.join(",", templates) + "]";
    }

    private void serve(String path, Function<Map<String, String>, String> service) {
        server.createContext(path, exchange -> {
            byte[] reply = service.apply(form(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
