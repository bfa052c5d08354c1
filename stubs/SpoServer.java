/*
 * Stand-in for the SPO ledger server, which cannot be had here; it is not the real server.
 * JDK only: java stubs/SpoServer.java [port] [filesDir] [contractAddress]
 * The ledger clears one clearance order every ten minutes from 2020-01-01 UTC, so the current
 * clearance order, the proofs and the etherscan links are computed from the clock and the
 * request; a clearance order or time not yet cleared gets status "error" (or 404 for a query).
 * Binary files are served from filesDir under /files/{name} with a Content-Disposition header.
 * The Ethereum status follows the gas price given by -DgasPrice (gwei, default 20).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpoServer {
    static final long GENESIS = 1577836800000L;
    static final long PERIOD = 10 * 60 * 1000L;
    static String contractAddress;
    static Path filesDir;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        filesDir = Paths.get(args.length > 1 ? args[1] : "spo-files");
        contractAddress = args.length > 2 ? args[2] : "0x0000000000000000000000000000000000000001";
        Files.createDirectories(filesDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ledger/clearanceOrder", ex -> send(ex, 200, "text/plain", String.valueOf(currentClearanceOrder())));
        server.createContext("/ledger/ethereumStatus", SpoServer::ethereumStatus);
        server.createContext("/ledger/verify/verificationProof/", SpoServer::verificationProof);
        server.createContext("/ledger/verify/verificationProofQuery", SpoServer::verificationProofQuery);
        server.createContext("/ledger/verify/etherscanUrl/", SpoServer::etherscanUrl);
        server.createContext("/files/", SpoServer::file);
        server.start();
        System.out.println("SPO stand-in on http://localhost:" + port + ", files in " + filesDir.toAbsolutePath());
    }

    static long currentClearanceOrder() {
        return clearanceOrderAt(System.currentTimeMillis());
    }

    static long clearanceOrderAt(long timestamp) {
        return (timestamp - GENESIS) / PERIOD;
    }

    static void ethereumStatus(HttpExchange ex) throws IOException {
        long gasPrice = Long.getLong("gasPrice", 20);
        String status = gasPrice < 100 ? "ETHEREUM_NORMAL" : gasPrice < 300 ? "ETHEREUM_CONGESTION" : "ETHEREUM_BLOCK";
        send(ex, 200, "application/json", String.format(
                "{\"status\":\"%s\",\"gasLimit\":8000000,\"gasPrice\":%d,\"balanceInEther\":%d}", status, gasPrice, 1000 / gasPrice));
    }

    static void verificationProof(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> pairs = new ArrayList<>();
        List<String> records = new ArrayList<>();
        long from = Long.MAX_VALUE, to = Long.MIN_VALUE;
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(Math.max(body.indexOf('['), 0)));
        while (m.find()) {
            long co = Long.parseLong(field(m.group(), "clearanceOrder", "-?\\d+"));
            String iv = field(m.group(), "indexValue", "[^\"]*");
            if (co < 0 || co > currentClearanceOrder()) {
                send(ex, 200, "application/json", "{\"status\":\"error\",\"description\":\"clearance order " + co + " not cleared\"}");
                return;
            }
            pairs.add(pair(co, iv));
            records.add(clearanceRecord(co));
            from = Math.min(from, co);
            to = Math.max(to, co);
        }
        if (pairs.isEmpty()) {
            send(ex, 200, "application/json", "{\"status\":\"error\",\"description\":\"no clearance order and index value pair\"}");
            return;
        }
        send(ex, 200, "application/json", "{\"status\":\"ok\",\"description\":\"ok\"," + header()
                + ",\"merkleProofAndReceiptPairs\":[" + String.join(",", pairs) + "],\"clearanceRecordList\":["
                + String.join(",", records) + "],\"notExistMerkleProofAndReceipts\":[],\"fromTimestamp\":" + from
                + ",\"toTimestamp\":" + to + "}");
    }

    static void verificationProofQuery(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = field(body, "indexValueKey", "[^\"]*");
        long from = clearanceOrderAt(Long.parseLong(field(body, "fromTimestamp", "\\d+")));
        long to = Math.min(clearanceOrderAt(Long.parseLong(field(body, "toTimestamp", "\\d+"))), currentClearanceOrder());
        if (key == null || from > to) {
            send(ex, 404, "text/plain", "no cleared records in range");
            return;
        }
        List<String> pairs = new ArrayList<>();
        List<String> records = new ArrayList<>();
        for (long co = from; co <= to; co++) {
            pairs.add(pair(co, key + "_" + co));
            records.add(clearanceRecord(co));
        }
        send(ex, 200, "application/json", "{" + header() + ",\"merkleProofAndReceiptPairs\":[" + String.join(",", pairs)
                + "],\"clearanceRecordList\":[" + String.join(",", records) + "],\"fromClearanceOrder\":" + from
                + ",\"toClearanceOrder\":" + to + ",\"notExistMerkleProofAndReceipts\":[]}");
    }

    static void etherscanUrl(HttpExchange ex) throws IOException {
        String co = ex.getRequestURI().getPath().substring("/ledger/verify/etherscanUrl/".length());
        if (!co.matches("\\d+") || Long.parseLong(co) > currentClearanceOrder()) {
            send(ex, 200, "application/json", "{\"status\":\"error\",\"description\":\"clearance order " + co + " not cleared\"}");
        } else {
            send(ex, 200, "application/json", "{\"status\":\"ok\",\"description\":\"ok\",\"url\":\"https://etherscan.io/tx/0x"
                    + sha256("tx" + co) + "\"}");
        }
    }

    static void file(HttpExchange ex) throws IOException {
        String name = Paths.get(ex.getRequestURI().getPath().substring("/files/".length())).getFileName().toString();
        Path file = filesDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    static String header() {
        return "\"contractAddress\":\"" + contractAddress + "\",\"ethereumEnv\":\"stand-in\",\"serverWalletAddress\":\"0x"
                + sha256("wallet").substring(0, 40) + "\"";
    }

    static String pair(long co, String iv) {
        String leaf = sha256(co + iv);
        String slice = co + "." + leaf + "." + sha256(leaf + co);
        return String.format("{\"merkleProof\":{\"clearanceOrder\":%d,\"indexValue\":\"%s\",\"slice\":\"%s\","
                + "\"pbPair\":[\"%s\"],\"signature\":\"%s\"},\"receipt\":{\"clearanceOrder\":%d,\"indexValue\":\"%s\","
                + "\"timestamp\":%d,\"cmd\":\"\",\"signature\":\"%s\"}}", co, iv, slice, leaf, sha256("sig" + slice), co, iv,
                GENESIS + co * PERIOD, sha256("sig" + leaf));
    }

    static String clearanceRecord(long co) {
        return String.format("{\"clearanceOrder\":%d,\"rootHash\":\"%s\",\"txHash\":\"0x%s\"}", co, sha256("root" + co), sha256("tx" + co));
    }

    static String field(String json, String name, String valuePattern) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(" + valuePattern + ")").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
