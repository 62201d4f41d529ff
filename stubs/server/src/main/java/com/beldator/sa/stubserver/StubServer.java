package com.beldator.sa.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Plays, on one loopback port, the servers the app talks to:
 * <ul>
 * <li>the licence / registration server ({@code R.string.webservice_ip} = base + /licence/, + /AvailabilityCheck1, ...),
 * which always refuses ({@link LicenceServer});</li>
 * <li>the master-data files ({@code R.string.master_data_config_server_url} = base + /masterdata/...)
 * ({@link MasterDataFiles});</li>
 * <li>the company server {@code http://<ServerAddress>/<WCFname>/MobileSynchronize.svc/MobileSurvey/<Op>}
 * ({@link CompanyServer});</li>
 * <li>the Google Drive v3 REST subset (root URL = base URL) ({@link DriveServer}).</li>
 * </ul>
 * Start: {@code java com.beldator.sa.stubserver.StubServer [port] [dataDir]} (port also
 * {@code -Dstub.server.port}, default 8089; data dir also {@code -Dstub.server.data}, default a new
 * temp dir). In-process: {@link #start(int)} / {@link #stop()}.
 */
public final class StubServer {

    /** The port that the app's string resources name. */
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path dataDir;
    private final MasterDataFiles masterData;
    private final CompanyServer company;
    private final DriveServer drive;
    private final LicenceServer licence;

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir);
        this.masterData = new MasterDataFiles(dataDir.resolve("masterdata"));
        this.company = new CompanyServer(dataDir.resolve("company"));
        this.drive = new DriveServer(dataDir.resolve("drive"));
        this.licence = new LicenceServer();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    private static StubServer shared;

    /**
     * One server per JVM for tests: on {@link #DEFAULT_PORT} (the port the app's string resources
     * name) when it is free, else on a free port. Stateful servers (company server, Drive) are
     * reached through {@link #getServerAddress()} / {@link #getDriveRootUrl()}; the resource URLs
     * (licence server, master data) always name port 8089, where this program (this instance or
     * another one started by the README's command) answers.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            try {
                shared = start(DEFAULT_PORT);
            } catch (BindException e) {
                shared = start(0);
            }
        }
        return shared;
    }

    /** Starts on {@code port} (0 = a free port) with a new temporary data dir. */
    public static StubServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("stub-server"));
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for SharedPreferences {@code com.beldator.sa.survey.ServerAddress}: host:port. */
    public String getServerAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** http://127.0.0.1:port/ : the Drive root URL. */
    public String getBaseUrl() {
        return "http://" + getServerAddress() + "/";
    }

    /** The licence server URL (R.string.webservice_ip form). */
    public String getLicenceUrl() {
        return getBaseUrl() + "licence/";
    }

    /** Root URL for the Drive client (Drive.Builder.setRootUrl). */
    public String getDriveRootUrl() {
        return getBaseUrl();
    }

    /** The master-data URL (R.string.master_data_config_server_url form, no trailing slash). */
    public String getMasterDataUrl() {
        return getBaseUrl() + "masterdata";
    }

    public Path getDataDir() {
        return dataDir;
    }

    public CompanyServer company() {
        return company;
    }

    public DriveServer drive() {
        return drive;
    }

    public LicenceServer licence() {
        return licence;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            // The app joins "http://127.0.0.1:8089/" and "/Op": collapse repeated slashes.
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            int svc = path.indexOf("/MobileSynchronize.svc/MobileSurvey/");
            if (path.startsWith("/masterdata/")) {
                masterData.handle(ex, path.substring("/masterdata/".length()));
            } else if (svc >= 0) {
                company.handle(ex, path.substring(svc + "/MobileSynchronize.svc/MobileSurvey/".length()));
            } else if (path.startsWith("/upload/drive/v3/files") || path.startsWith("/drive/v3/files")) {
                drive.handle(ex, path);
            } else if (path.startsWith("/licence/") && LicenceServer.OPS.contains(path.substring("/licence/".length()))) {
                licence.handle(ex, path.substring("/licence/".length()));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The request body, gunzipped when the client sent Content-Encoding: gzip. */
    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        if (code == 204 || code == 308 && bytes.length == 0) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.server.port", String.valueOf(DEFAULT_PORT)));
        String data = args.length > 1 ? args[1] : System.getProperty("stub.server.data");
        StubServer server = data != null ? start(port, Paths.get(data)) : start(port);
        System.out.println("stub-server listening on " + server.getBaseUrl() + " (data: " + server.getDataDir() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
