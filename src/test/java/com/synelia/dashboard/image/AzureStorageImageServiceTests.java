/*
 * Drives ImageService directly against Blob storage, without MockMvc. Saving an image record
 * writes a thumbnail blob, reading it back gives a 640-pixel-wide image, and deleting the record
 * removes the blob. A separate AzureStorageService on the same container only lists blob names, to
 * watch those changes land. The second test checks that a saving method with no strategy is
 * refused at construction.
 */
package com.synelia.dashboard.image;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.gson.Gson;
import com.synelia.dashboard.ApiTestSupport;
import com.synelia.dashboard.config.AzureStorageConfig;
import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.image.config.ThumbnailSavingConfig;
import com.synelia.dashboard.image.config.ThumbnailSavingMethod;
import com.synelia.dashboard.image.repo.ImageMetadataRepo;
import com.synelia.dashboard.image.service.ImageService;
import com.synelia.dashboard.image.service.save.SaveAzureStorageStrategy;
import com.synelia.dashboard.image.vo.ImageData;
import com.synelia.dashboard.service.AzureStorageService;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Thumbnails kept in Blob storage, served here by Azurite on localhost:10000 (see the README); the
 * pom hands the tests Azurite's connection string in this environment variable.
 */
class AzureStorageImageServiceTests extends ApiTestSupport {

    /**
     * This holds the name of the environment variable, not the connection string; both the save
     * config and AzureStorageService are given the name.
     */
    static final String CONNECTION_STRING_ENV = "AZURE_STORAGE_CONNECTION_STRING";

    @Autowired
    ImageMetadataRepo repo;

    /** Uploads and deletes are queued, so wait until the listing shows the expected state. */
    private static boolean blobListed(final AzureStorageService blobs, final String blobName, final boolean expected) throws InterruptedException {
        // Polls every 100 ms up to 300 times, about 30 seconds, and stops early once presence
        // matches expected; the final listing reports the real state, so a timeout returns the
        // opposite of expected and fails the assertion.
        for (int i = 0; i < 300 && blobs.listBlobNames().anyMatch(blobName::equals) != expected; i++) {
            Thread.sleep(100);
        }
        return blobs.listBlobNames().anyMatch(blobName::equals);
    }

    @Test
    void thumbnailIsSavedReadBackAndDeletedInBlobStorage() throws Exception {
        final ThumbnailSavingConfig.AzureThumbnailSavingConfig azure = new ThumbnailSavingConfig.AzureThumbnailSavingConfig(CONNECTION_STRING_ENV, "thumbnails");
        final ImageService imageService = new ImageService(ThumbnailSavingConfig.builder().savingMethod(ThumbnailSavingMethod.AZURE_STORAGE).azure(azure).build(), repo);
        final AzureStorageService blobs = new AzureStorageService(AzureStorageConfig.builder().connectionStringEnv(CONNECTION_STRING_ENV).containerName("thumbnails").build());
        // The nanoTime suffix gives each run its own file and blob name in the container.
        final String name = ImageApiTests.standInImage("az" + System.nanoTime() + ".png");
        // Expected blob name is clearance order, index value and original file name joined by
        // underscores, e.g. 9_az1.png_R9_az1.png for name az1.png.
        final String blobName = "9_" + name + "_R9_" + name;

        final var response = imageService.save(new Gson().fromJson(ImageApiTests.imageData(9, name + "_R9", name), ImageData.class),
                new File("spo-files", name));
        assertThat(response.getStatus()).isEqualTo("ok");
        assertThat(blobListed(blobs, blobName, true)).isTrue();

        final Locator locator = Locator.builder().clearanceOrder(9L).indexValue(name + "_R9").build();
        // ImageApiTests writes 800x600 PNGs, so a width of 640 shows that a scaled thumbnail was
        // stored, not the original.
        assertThat(ImageIO.read(imageService.readThumbnailFile(locator).getFile()).getWidth()).isEqualTo(640);

        assertThat(imageService.deleteByClearanceOrderAndIndexValue(locator).getStatus()).isEqualTo("ok");
        assertThat(blobListed(blobs, blobName, false)).isFalse();
        // Once deleted, a direct read of the container:blob path must fail with the strategy's
        // download error message.
        assertThatThrownBy(() -> new SaveAzureStorageStrategy(azure).read("thumbnails:" + blobName)).hasMessage("download file error");
    }

    @Test
    void savingMethodWithoutStrategyIsRefused() {
        // AWS_S3 has no strategy, so the constructor itself must throw IllegalArgumentException
        // before any save is tried.
        assertThatThrownBy(() -> new ImageService(ThumbnailSavingConfig.builder().savingMethod(ThumbnailSavingMethod.AWS_S3).build(), repo))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
