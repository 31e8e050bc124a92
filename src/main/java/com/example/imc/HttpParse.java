/*
 * Turns the map into a URL-encoded form body, POSTs it as UTF-8 to the given address and reads the
 * whole reply into one UTF-8 string. Any IOException on the way, whether from a malformed address,
 * a refused connection or an error status, ends the call with "" instead of an exception, so
 * callers get the same empty reply for every failure.
 */
package com.example.imc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts form fields to the host server.
 */
public class HttpParse {

    /**
     * POSTs the fields as a URL-encoded UTF-8 form and returns the reply body, or "" when the
     * server can't be reached.
     */
    public String postRequest(HashMap<String, String> fields, String address) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // '&' goes only between pairs: {a="x y", b="1&2"} becomes a=x+y&b=1%262, in the
                // map's iteration order.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For a status of 400 or more getInputStream throws, so the error body is dropped and
            // "" is returned.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
