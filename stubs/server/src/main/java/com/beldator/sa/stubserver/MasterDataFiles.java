package com.beldator.sa.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Master-data files under {@code master_data_config_server_url}: rooms.xml, items.xml,
 * checklists.xml, shipment_type.xml and the language-prefixed names (rs_, fr_, ge_, it_, po_, sp_,
 * ch_) that JobDbHelper builds. Served from plain data files: first {@code <dataDir>/masterdata/},
 * then the bundled ones (resources stubserver/masterdata/). A language without a file of its own
 * gets the unprefixed file.
 */
public final class MasterDataFiles {

    private static final Set<String> FILES = Set.of("rooms.xml", "items.xml", "checklists.xml", "shipment_type.xml");
    private static final Pattern NAME = Pattern.compile("(?:(rs|fr|ge|it|po|sp|ch)_)?([a-z_]+\\.xml)");

    private final Path dir;

    MasterDataFiles(Path dir) {
        this.dir = dir;
    }

    void handle(HttpExchange ex, String name) throws IOException {
        Matcher m = NAME.matcher(name);
        byte[] bytes = null;
        if ("GET".equals(ex.getRequestMethod()) && m.matches() && FILES.contains(m.group(2))) {
            bytes = read(name);
            if (bytes == null) {
                bytes = read(m.group(2));
            }
        }
        if (bytes == null) {
            StubServer.send(ex, 404, "text/plain", ("no master-data file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, "application/xml; charset=utf-8", bytes);
        }
    }

    private byte[] read(String name) throws IOException {
        Path local = dir.resolve(name);
        if (Files.isRegularFile(local)) {
            return Files.readAllBytes(local);
        }
        try (InputStream in = MasterDataFiles.class.getResourceAsStream("/stubserver/masterdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
