/*
 * Stand-in for the app's API server behind GuichuService (POST qiniuToken, feedback and video at
 * ApiConfig's base URL) and for the Qiniu upload host that UploadManager.put posts to: the
 * multipart form upload to "/", and mkblk, bput and mkfile, which the SDK uses for files over
 * 512 KB. Clients reach it as their HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so the host names in the code stay; requests are told apart by path.
 * Uploads, feedback.jsonl and videos.jsonl are kept in the folder given on the command line.
 * Run (after the README's build-classpath step): java -cp target/classes:$(cat target/cp.txt) standin.ApiStandIn PORT FOLDER
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public final class ApiStandIn implements HttpHandler {

    private final HttpServer server;
    private final File folder;
    /** Issued upload token -> the key it may upload. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Context of a block of a chunked upload -> the bytes received for it so far. */
    private final Map<String, byte[]> blocks = new HashMap<>();

    private ApiStandIn(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static ApiStandIn start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiStandIn standIn = new ApiStandIn(server, folder);
        server.createContext("/", standIn);
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ApiStandIn listening on 127.0.0.1:" + standIn.server.getAddress().getPort()
                + ", storing in " + standIn.folder.getAbsolutePath());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/v/")) {
                sendVideo(ex, stored(path.substring(3)));
            } else if (!ex.getRequestMethod().equals("POST")) {
                fail(ex, 405, "method not allowed");
            } else if (path.equals("/qiniuToken")) {
                qiniuToken(ex, text);
            } else if (path.equals("/feedback")) {
                feedback(ex, new JsonParser().parse(text).getAsJsonObject());
            } else if (path.equals("/video")) {
                video(ex, new JsonParser().parse(text).getAsJsonObject());
            } else if (path.equals("/") || path.isEmpty()) {
                Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                byte[] token = parts.get("token");
                byte[] key = parts.get("key");
                save(ex, token == null ? null : new String(token, StandardCharsets.UTF_8),
                        key == null ? null : new String(key, StandardCharsets.UTF_8), parts.get("file"));
            } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/")) {
                chunk(ex, path.split("/"), body);
            } else if (path.startsWith("/mkfile/")) {
                makeFile(ex, path.split("/"), text);
            } else {
                fail(ex, 404, "no such path");
            }
        } catch (RuntimeException e) {
            fail(ex, 400, "bad request: " + e);
        }
    }

    private void qiniuToken(HttpExchange ex, String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        String bucket = fields.get("bucket");
        String name = fields.get("name");
        if (bucket == null || bucket.isEmpty() || name == null || name.isEmpty()) {
            fail(ex, 400, "bucket and name are required");
            return;
        }
        // access:signature:policy, the policy URL-safe Base64 JSON with the scope and deadline
        // that the upload SDK reads from a token before it uploads.
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket + ":" + name);
        // The deadline is only written into the policy and is never read back, so an issued token
        // stays usable for as long as this process runs, whereas Qiniu refuses an upload once the
        // deadline has passed.
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        // In a Qiniu token the middle part is an HMAC-SHA1 signature of the encoded policy under a
        // secret key; here it is random hex, and a token counts as valid only while it is a key of
        // tokens, so a token from any other issuer gets 401.
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        tokens.put(token, name);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        reply(ex, 200, envelope(data, 200));
    }

    private void feedback(HttpExchange ex, JsonObject request) throws IOException {
        boolean stored = !string(request, "content").isEmpty();
        if (stored) {
            append("feedback.jsonl", request.toString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", stored);
        reply(ex, 200, envelope(data, 200));
    }

    private void video(HttpExchange ex, JsonObject request) throws IOException {
        String resource = string(request, "resource");
        File f = resource.isEmpty() ? null : stored(resource);
        JsonObject data = new JsonObject();
        if (f == null || !f.isFile()) {
            data.addProperty("isSuccess", false);
            reply(ex, 404, envelope(data, 404));
            return;
        }
        append("videos.jsonl", request.toString());
        data.addProperty("isSuccess", true);
        data.addProperty("shareUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/v/" + resource);
        reply(ex, 200, envelope(data, 200));
    }

    private void sendVideo(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            fail(ex, 404, "no such video");
            return;
        }
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    /** POST /mkblk/BLOCKSIZE starts a block with its first chunk; POST /bput/CTX/OFFSET adds one. */
    private void chunk(HttpExchange ex, String[] segments, byte[] body) throws IOException {
        if (!tokens.containsKey(upToken(ex))) {
            fail(ex, 401, "bad token");
            return;
        }
        // The mkblk BLOCKSIZE segment is never read and no block size is checked, unlike Qiniu,
        // which takes that size from the path and limits a block to 4 MB.
        String ctx = segments[1].equals("mkblk") ? UUID.randomUUID().toString().replace("-", "") : segments[2];
        byte[] block = body;
        if (segments[1].equals("bput")) {
            byte[] before = blocks.get(ctx);
            int offset = Integer.parseInt(segments[3]);
            if (before == null || offset > before.length) {
                fail(ex, 400, "no such block context");
                return;
            }
            block = Arrays.copyOf(before, offset + body.length);
            System.arraycopy(body, 0, block, offset, body.length);
        }
        blocks.put(ctx, block);
        CRC32 crc = new CRC32();
        crc.update(body);
        JsonObject answer = new JsonObject();
        answer.addProperty("ctx", ctx);
        answer.addProperty("crc32", crc.getValue());
        answer.addProperty("offset", block.length);
        reply(ex, 200, answer);
    }

    /** POST /mkfile/SIZE[/name/value...]/key/BASE64KEY with the block contexts, comma separated. */
    private void makeFile(HttpExchange ex, String[] segments, String contexts) throws IOException {
        String key = null;
        // Only the key pair is read; other name/value pairs, such as the MIME type, are skipped
        // and not stored, unlike Qiniu, which keeps them with the file.
        for (int i = 3; i + 1 < segments.length; i += 2) {
            if (segments[i].equals("key")) {
                key = new String(Base64.getUrlDecoder().decode(segments[i + 1]), StandardCharsets.UTF_8);
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : contexts.split(",")) {
            byte[] block = blocks.remove(ctx.trim());
            if (block == null) {
                fail(ex, 400, "no such block context");
                return;
            }
            file.write(block);
        }
        if (file.size() != Long.parseLong(segments[2])) {
            fail(ex, 400, "size does not match");
            return;
        }
        save(ex, upToken(ex), key, file.toByteArray());
    }

    /** Stores content under key when token was issued for that key, answering as the upload host. */
    private void save(HttpExchange ex, String token, String key, byte[] content) throws IOException {
        // A missing key answers 400 here, whereas Qiniu stores such an upload under its content
        // hash.
        File f = key == null ? null : stored(key);
        if (content == null || f == null) {
            fail(ex, 400, "a file and a key inside the folder are required");
        } else if (token == null || !key.equals(tokens.get(token))) {
            fail(ex, 401, "bad token");
        } else {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content);
            JsonObject answer = new JsonObject();
            try {
                // Qiniu's hash is its etag: a prefix byte ahead of a SHA-1 digest, taken over the
                // whole file up to 4 MB and over the block digests beyond that. This plain SHA-1
                // of the whole content therefore never equals it for any file.
                answer.addProperty("hash", Base64.getUrlEncoder().encodeToString(
                        MessageDigest.getInstance("SHA-1").digest(content)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            answer.addProperty("key", key);
            reply(ex, 200, answer);
        }
    }

    private static String upToken(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("UpToken ") ? authorization.substring(8) : null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The file for a name inside the folder, or null when the name leads out of it. */
    private File stored(String name) throws IOException {
        File f = new File(folder, name);
        return f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? f : null;
    }

    private void append(String file, String line) throws IOException {
        Files.write(new File(folder, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The fields of a multipart/form-data body, kept as bytes so that files stay intact. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            int headersEnd = indexOf(body, blankLine, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < headersEnd) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                parts.put(headers.substring(n + 6, headers.indexOf('"', n + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject envelope(JsonObject data, int code) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("meta", meta);
        return answer;
    }

    private static void fail(HttpExchange ex, int code, String error) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        reply(ex, code, answer);
    }

    private static void reply(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
