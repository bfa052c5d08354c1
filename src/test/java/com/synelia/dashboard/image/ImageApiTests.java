/*
 * Exercises the image API over MockMvc: records whose binaryFileUrl points at PNGs written into
 * spo-files are posted, then thumbnails, receipt verification results, paging by index value key
 * and deletion are checked. The two static helpers are also used by AzureStorageImageServiceTests
 * and PagesTests. The second test covers the error descriptions for incomplete, unreachable and
 * non-image records.
 */
package com.synelia.dashboard.image;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.google.gson.Gson;
import com.synelia.dashboard.ApiTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/** Image records whose binaries the SPO stand-in serves from spo-files/. */
public class ImageApiTests extends ApiTestSupport {

    /** Writes a real PNG where the stand-in serves it. */
    public static String standInImage(final String name) throws Exception {
        // createDirectories does nothing when spo-files already exists, so repeated calls are
        // fine; the path is relative to the working directory.
        final Path dir = Files.createDirectories(Paths.get("spo-files"));
        // An 800x600 RGB PNG whose pixels are all zero (black); the 800 width lets tests tell a
        // 640-wide thumbnail from the original.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", dir.resolve(name).toFile());
        return name;
    }

    public static String imageData(final long clearanceOrder, final String indexValue, final String fileName) {
        // cmd is itself a JSON string carrying binaryFileHash h plus the clearance order; e.g. (1,
        // "cam_R1", "a.png") gives hash h1 and url {spo-server-url}/files/a.png. Values are
        // inserted unescaped, so they must not contain quotes.
        return String.format("{\"clearanceOrder\":%d,\"indexValue\":\"%s\",\"status\":\"ok\",\"cmd\":\"{\\\"binaryFileHash\\\":\\\"h%d\\\"}\","
                + "\"originalBinaryFileName\":\"%s\",\"binaryFileUrl\":\"{spo-server-url}/files/%s\",\"binaryFileSize\":2048}",
                clearanceOrder, indexValue, clearanceOrder, fileName, fileName);
    }

    private ResultActions take(final long clearanceOrder, final String indexValue, final String fileName) throws Exception {
        return postJson("/image/imageData", imageData(clearanceOrder, indexValue, fileName));
    }

    @Test
    void imageRecordLifecycle() throws Exception {
        // Each index value is the key plus _R and the clearance order, so both records share the
        // index value key checked below.
        final String key = uniqueId("cam");
        take(1, key + "_R1", standInImage(key + "a.png"))
                .andExpect(jsonPath("$.status", is("ok")))
                .andExpect(jsonPath("$.imageInfo.indexValueKey", is(key)))
                .andExpect(jsonPath("$.imageInfo.thumbnailUrl", is("{dashboard-url}/image/thumbnail/1/" + key + "_R1")));
        take(2, key + "_R2", standInImage(key + "b.png")).andExpect(jsonPath("$.status", is("ok")));

        final byte[] thumbnail = mvc.perform(get("/image/thumbnail/1/{iv}", key + "_R1"))
                .andExpect(status().isOk()).andExpect(content().contentType("image/png"))
                .andReturn().getResponse().getContentAsByteArray();
        assertThat(ImageIO.read(new ByteArrayInputStream(thumbnail)).getWidth()).isEqualTo(640);

        postJson("/image/verifyReceiptResults", "[{\"clearanceOrder\":1,\"indexValue\":\"" + key + "_R1\",\"pass\":true,\"merkleproofSignatureOk\":true,"
                + "\"receiptSignatureOk\":true,\"clearanceOrderOk\":true,\"pbPairOk\":true,\"sliceOk\":true,\"clearanceRecordRootHashOk\":true},"
                + "{\"clearanceOrder\":2,\"indexValue\":\"" + key + "_R2\",\"pass\":true}]").andExpect(jsonPath("$.status", is("ok")));
        // The trailing segments act as page and size: /1/1 returns R1, so records come R2 first.
        // R2, which sent only pass, shows MERKLE_PROOF_ERROR; R1, with every flag true, shows
        // VERIFY_OK.
        mvc.perform(get("/image/indexValueKey/{key}/0/10", key))
                .andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[0].verifyStatus", is("MERKLE_PROOF_ERROR")))
                .andExpect(jsonPath("$[1].verifyStatus", is("VERIFY_OK")));
        mvc.perform(get("/image/indexValueKey/{key}/1/1", key)).andExpect(jsonPath("$[0].indexValue", is(key + "_R1")));

        // The first delete answers ok; a second delete of the same record answers warn, not error,
        // and its thumbnail then gives 404.
        mvc.perform(delete("/image/1/{iv}", key + "_R1")).andExpect(jsonPath("$.status", is("ok")));
        mvc.perform(delete("/image/1/{iv}", key + "_R1")).andExpect(jsonPath("$.status", is("warn")));
        mvc.perform(get("/image/thumbnail/1/{iv}", key + "_R1")).andExpect(status().isNotFound());
    }

    @Test
    void refusedImageRecords() throws Exception {
        // A record with only clearanceOrder, indexValue and an empty cmd gets every failed check
        // in one description, a JSON array in this order.
        postJson("/image/imageData", "{\"clearanceOrder\":1,\"indexValue\":\"x_R1\",\"cmd\":\"{}\"}")
                .andExpect(jsonPath("$.status", is("error")))
                .andExpect(jsonPath("$.description", is(new Gson().toJson(List.of("status is null",
                        "cmd not contains key=binaryFileHash", "originalBinaryFileName is null", "binaryFileUrl is null", "binaryFileSize is null")))));
        // missing.png has no file in spo-files, so the download fails; notes.txt downloads but
        // cannot be read as an image.
        take(1, "x_R1", "missing.png").andExpect(jsonPath("$.description", is("download binary file error")));
        Files.writeString(Paths.get("spo-files", "notes.txt"), "text");
        take(1, "x_R1", "notes.txt").andExpect(jsonPath("$.description", is("not an image file")));
    }
}
