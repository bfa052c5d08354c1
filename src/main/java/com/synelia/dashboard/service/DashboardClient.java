/*
 * Calls a remote server's verification API, whose base URL comes from the config. Each public
 * method builds a URL from that base plus a fixed path, sends the request through
 * OkHttpClientService and parses the JSON body with Gson. On a null or non-2xx response, a parse
 * error or a status other than "ok", the method returns null. One shared instance is created
 * lazily in getInstance under a static lock, and only the config from the first call is kept.
 * getBinaryFile also downloads a file into the system temp directory.
 */
package com.synelia.dashboard.service;

import com.google.gson.Gson;
import com.synelia.dashboard.config.DashboardClientApiConfig;
import com.synelia.dashboard.domain.ClearanceRecord;
import com.synelia.dashboard.domain.MerkleProofAndReceiptPair;
import com.synelia.dashboard.domain.NotExistMerkleProofAndReceipt;
import com.synelia.dashboard.domain.VerificationProof;
import com.synelia.dashboard.domain.VerificationProofQuery;
import com.synelia.dashboard.domain.VerificationProofRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ContentDisposition;

/**
 * Client to communicate (Ledger) Dashboard Open API, support: 
 * 1. {@link #verificationProof(VerificationProofRequest)} 
 * 2. {@link #buildEtherscanUrl(Long)} 
 * 3. {@link #obtainVerificationProof(VerificationProofQuery)} 
 * 4. {@link #getBinaryFile(String)} 
 */
@Slf4j
public class DashboardClient {
    /**
     * Serves only as the monitor for getInstance and holds no data.
     */
    private static final Object[] LOCK = new Object[] {};

    //@formatter:off
    public static final String VERIFICATION_PROOF_PATH      = "/ledger/verify/verificationProof/";
    public static final String ETHER_SCAN_URL_PATH          = "/ledger/verify/etherscanUrl/";
    public static final String VERIFICATION_PROOF_QUERY_PATH= "/ledger/verify/verificationProofQuery";
    
    /**
     * Placeholder that may appear in binary file URLs; getBinaryFile swaps it for the configured
     * server URL.
     */
    public static final String SPO_SERVER_URL_CONFIG_KEY    = "{spo-server-url}";
    
    private final DashboardClientApiConfig config;
    private final Gson gson;
    private final OkHttpClientService okHttpClientService;

    /**
     * Read and written only inside the LOCK block, so concurrent first calls create one client.
     */
    private static DashboardClient instance = null;
    //@formatter:on

    private DashboardClient(DashboardClientApiConfig config) {
        this.config = config;
        this.gson = new Gson();
        this.okHttpClientService = new OkHttpClientService();
        log.info("new instance: {}", this);
    }

    public static DashboardClient getInstance(DashboardClientApiConfig config) {
        synchronized (LOCK) {
            // Later calls ignore their argument: getInstance(a) followed by getInstance(b) returns
            // the client built with a.
            if (instance == null) {
                instance = new DashboardClient(config);
            }
            return instance;
        }
    }

    /**
     * @param req VerificationProofRequest
     * @return VerificationProof
     */
    public VerificationProof verificationProof(VerificationProofRequest req) {
        log.debug("verificationProof() req={}", req);

        // Plain concatenation with no slash handling, so a base ending in "/" yields a double
        // slash before the path.
        String url = config.getSpoServerUrl() + VERIFICATION_PROOF_PATH;
        String json = gson.toJson(req);

        VerificationProofResponse verificationProofResponse = null;
        Response res = okHttpClientService.post(url, json);
        // OkHttp counts codes 200 to 299 as successful; anything else leaves the envelope null,
        // and the method returns null.
        if (Objects.nonNull(res) && res.isSuccessful()) {
            try {
                // A null body throws here, and the catch below turns that into a logged error and
                // a null result.
                String body = Objects.requireNonNull(res.body()).string();
                verificationProofResponse = gson.fromJson(body, VerificationProofResponse.class);
            } catch (Exception e) {
                log.error("verificationProof() error", e);
            }
        }
        // Closing hands the connection back whether or not the body was read.
        if (Objects.nonNull(res)) {
            res.close();
        }

        VerificationProof verificationProof = null;
        // The status check ignores case, so "OK" passes; a null or any other status gives null.
        if (Objects.nonNull(verificationProofResponse) && "ok".equalsIgnoreCase(verificationProofResponse.getStatus())) {
            // The envelope's fromTimestamp and toTimestamp fill the proof's fromClearanceOrder and
            // toClearanceOrder, and description is not carried over.
            verificationProof = VerificationProof.builder().contractAddress(verificationProofResponse.getContractAddress())
                    .ethereumEnv(verificationProofResponse.getEthereumEnv())
                    .serverWalletAddress(verificationProofResponse.getServerWalletAddress())
                    .merkleProofAndReceiptPairs(verificationProofResponse.getMerkleProofAndReceiptPairs())
                    .clearanceRecordList(verificationProofResponse.getClearanceRecordList())
                    .fromClearanceOrder(verificationProofResponse.fromTimestamp)
                    .toClearanceOrder(verificationProofResponse.toTimestamp)
                    .notExistMerkleProofAndReceipts(verificationProofResponse.getNotExistMerkleProofAndReceipts()).build();
        }

        log.debug("verificationProof() verificationProof={}", verificationProof);

        return verificationProof;
    }

    /**
     * @param clearanceOrder Long
     * @return String etherScanUrl
     */
    public String buildEtherscanUrl(Long clearanceOrder) {
        log.debug("buildEtherscanUrl() clearanceOrder={}", clearanceOrder);

        // The order is appended as text: order 42 gives base + "/ledger/verify/etherscanUrl/42",
        // and a null order yields the segment "null".
        String url = config.getSpoServerUrl() + ETHER_SCAN_URL_PATH + clearanceOrder;
        Response res = okHttpClientService.get(url);

        EtherscanUrlResponse response = null;
        if (Objects.nonNull(res) && res.isSuccessful()) {
            try {
                String json = Objects.requireNonNull(res.body()).string();
                response = gson.fromJson(json, EtherscanUrlResponse.class);
            } catch (Exception e) {
                log.error("buildEtherscanUrl() error", e);
            }
        }
        if (Objects.nonNull(res)) {
            res.close();
        }

        String etherScanUrl = null;
        if (Objects.nonNull(response) && "ok".equalsIgnoreCase(response.getStatus())) {
            // The URL is taken only from an envelope whose status is "ok".
            etherScanUrl = response.getUrl();
        }

        log.debug("buildEtherscanUrl() etherScanUrl={}", etherScanUrl);

        return etherScanUrl;
    }

    /**
     * @param query VerificationProofQuery
     * @return VerificationProof
     */
    public VerificationProof obtainVerificationProof(VerificationProofQuery query) {
        log.debug("obtainVerificationProof() query={}", query);

        final String apiPath = config.getSpoServerUrl() + VERIFICATION_PROOF_QUERY_PATH;

        VerificationProof proof = null;
        Response response = okHttpClientService.post(apiPath, gson.toJson(query));

        if (Objects.nonNull(response) && response.isSuccessful()) {
            try {
                String json = Objects.requireNonNull(response.body()).string();
                // Unlike verificationProof, the body is read directly as a VerificationProof with
                // no status envelope, using a fresh Gson rather than the shared field.
                proof = new Gson().fromJson(json, VerificationProof.class);
            } catch (Exception e) {
                log.error("obtainVerificationProof() error", e);
            }
        }
        if (Objects.nonNull(response)) {
            response.close();
        }

        // A missing proof is only logged here; the method still reaches the final return with
        // null.
        if (Objects.isNull(proof)) {
            log.error("obtainVerificationProof() proof is null");
        } else {
            // The proof is rejected unless its contract address matches the configured one,
            // ignoring case; a null address on either side also counts as a mismatch and returns
            // null.
            if (proof.getContractAddress() == null
                    || !proof.getContractAddress().equalsIgnoreCase(config.getContractAddress())) {
                log.error(
                        "obtainVerificationProof() error: contractAddress not equal, proofContractAddress={}, configContractAddress={}",
                        proof.getContractAddress(), config.getContractAddress());
                return null;
            }
        }

        log.debug("obtainVerificationProof() proof={}", proof);

        return proof;
    }

    public Path getBinaryFile(@NonNull String binaryFileUrl) {
        log.debug("getBinaryFile() begin, binaryFileUrl={}", binaryFileUrl);

        // removeEnd strips one trailing slash, so a base of "X/" turns
        // "{spo-server-url}/files/a.bin" into "X/files/a.bin".
        binaryFileUrl = binaryFileUrl.replace(SPO_SERVER_URL_CONFIG_KEY,
                StringUtils.removeEnd(config.getSpoServerUrl(), "/"));
        Response response = okHttpClientService.get(binaryFileUrl);

        Path tempBinaryFile = null;
        if (Objects.nonNull(response) && response.isSuccessful()) {
            try {
                // OkHttp matches header names without regard to case, so "Content-Disposition" is
                // found too.
                final String contentDispositionStr = response.header("Content-disposition");
                final String filename;
                if (contentDispositionStr != null) {
                    // When the header has no filename parameter, the name is null and building the
                    // path below throws, which is caught and yields null.
                    final ContentDisposition contentDisposition = ContentDisposition.parse(Objects.requireNonNull(contentDispositionStr));
                    // keep only the name part so the file stays inside the temp directory
                    filename = FilenameUtils.getName(contentDisposition.getFilename());
                } else {
                    // Without the header, the name is the text after the last "/", e.g.
                    // ".../files/a.bin" gives "a.bin".
                    filename = StringUtils.substringAfterLast(binaryFileUrl, "/");
                }
                // Files.write with no options creates the file, or truncates an existing one of
                // the same name, and returns the path written.
                tempBinaryFile = Files.write(Paths.get(FileUtils.getTempDirectoryPath(), filename),
                        Objects.requireNonNull(response.body()).bytes());
            } catch (Exception e) {
                // Any failure while naming or writing is logged and leaves the returned path null.
                log.error("getBinaryFile() error", e);
            }
        }
        if (Objects.nonNull(response)) {
            response.close();
        }

        log.debug("getBinaryFile() end, tempBinaryFile={}", tempBinaryFile);

        return tempBinaryFile;
    }

    @Override
    public String toString() {
        // Lists the three fields in the same form as the Lombok-generated toString of the nested
        // classes.
        return "DashboardClient(config=" + this.config + ", gson=" + this.gson + ", okHttpClientService=" + this.okHttpClientService + ")";
    }

    /**
     * JSON envelope for verificationProof; Gson fills the fields by name from the response body.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    @Builder
    @EqualsAndHashCode
    static class VerificationProofResponse {
        // Status of request, "ok" on success
        String status;
        /**
         * Parsed but never read by this class.
         */
        String description;
        String contractAddress;
        String ethereumEnv;
        String serverWalletAddress;
        List<MerkleProofAndReceiptPair> merkleProofAndReceiptPairs;
        List<ClearanceRecord> clearanceRecordList;
        List<NotExistMerkleProofAndReceipt> notExistMerkleProofAndReceipts;
        /**
         * Copied into the clearance order range of the built proof.
         */
        Long fromTimestamp;
        Long toTimestamp;
    }

    /**
     * JSON envelope for buildEtherscanUrl; only url is used, and only when status is "ok".
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    @Builder
    @EqualsAndHashCode
    static class EtherscanUrlResponse {
        // Status of request, "ok" on success
        String status;
        String description;
        String url;
    }
}
