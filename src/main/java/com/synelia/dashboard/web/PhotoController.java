/*
 * Serves the photo list and photo detail pages from image metadata held by the image service. The
 * list handler loads one fixed page of metadata, strips the dashboard URL placeholder from
 * thumbnails saved with the configured method, and renders the "photos" view. The detail handler
 * looks up one image by clearance order and index value, fills the server URL placeholder in its
 * binary file URL, and maps it to a flat view object for the "photo" view. Both handlers change
 * the returned metadata objects in place before rendering.
 */
package com.synelia.dashboard.web;

import com.synelia.dashboard.config.SpoDashboardClientApiConfig;
import com.synelia.dashboard.image.config.ThumbnailSavingConfig;
import com.synelia.dashboard.image.service.ImageService;
import com.synelia.dashboard.image.vo.ImageMetadata;
import com.synelia.dashboard.util.DozerUtil;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/photos")
@Slf4j
public class PhotoController {
    /**
     * Placeholder tokens stored inside URLs; they are replaced by text at render time, not read as
     * configuration keys.
     */
    public static final String SPO_SERVER_URL_CONFIG_KEY = "{spo-server-url}";
    public static final String DASHBOARD_URL_CONFIG_KEY = "{dashboard-url}";

    /**
     * The list handler always asks for page 0 with this many entries, so no later page is ever
     * shown.
     */
    public static final int PAGE_SIZE = 100;

    private final SpoDashboardClientApiConfig config;
    private final ImageService imageService;
    private final ThumbnailSavingConfig thumbnailSavingConfig;

    public PhotoController(@NonNull final SpoDashboardClientApiConfig config, @NonNull final ThumbnailSavingConfig thumbnailSavingConfig,
            @NonNull final ImageService imageService) {
        this.config = config;
        this.imageService = imageService;
        this.thumbnailSavingConfig = thumbnailSavingConfig;
        log.info("new instance={}", this);
    }

    @GetMapping
    public String photos(final Model model) {
        final List<ImageMetadata> imageMetadataList = imageService.findPage(0, PAGE_SIZE);
        imageMetadataList.forEach(this::replaceThumbnailUrl);

        log.debug("photos() imageMetadataList={}", imageMetadataList);
        model.addAttribute("imageMetadataList", imageMetadataList);

        return "photos";
    }

    /**
     * Flat view model for the detail page; binaryFileSize holds a readable size string, not a byte
     * count.
     */
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class ImageDetail {
        Long clearanceOrder;
        String indexValue;
        String indexValueKey;
        String verifyStatus;
        String originalBinaryFileName;
        String binaryFileUrl;
        String binaryFileHash;
        String binaryFileSize;
        Long createTime;
    }

    @GetMapping(path = "/{clearanceOrder}/{indexValue}")
    public String detail(@PathVariable final Long clearanceOrder, @PathVariable final String indexValue, Model model) {
        ImageMetadata imageMetadata = imageService.findByClearanceOrderAndIndexValue(clearanceOrder, indexValue);
        log.debug("detail() imageMetadata={}", imageMetadata);

        final ImageDetail imageDetail = buildImageDetail(imageMetadata);
        log.debug("detail() imageDetail={}", imageDetail);
        model.addAttribute("imageDetail", imageDetail);
        return "photo";
    }

    // thumbnails saved by this dashboard get a URL relative to the dashboard itself
    private void replaceThumbnailUrl(final ImageMetadata imageMetadata) {
        // Compares the enum constant's name with the stored string; metadata saved by any other
        // method keeps its thumbnail URL unchanged.
        if (thumbnailSavingConfig.getSavingMethod().name().equals(imageMetadata.getSavingMethod())) {
            imageMetadata.setThumbnailUrl(imageMetadata.getThumbnailUrl().replace(PhotoController.DASHBOARD_URL_CONFIG_KEY, StringUtils.EMPTY));
        }
    }

    private ImageDetail buildImageDetail(final ImageMetadata imageMetadata) {
        // A per-image server URL wins, and a blank one falls back to the configured URL. Trimming
        // one trailing slash keeps "{spo-server-url}/f" from becoming a double slash.
        if (StringUtils.isNotBlank(imageMetadata.getSpoServerUrl())) {
            imageMetadata.setBinaryFileUrl(imageMetadata.getBinaryFileUrl().replace(PhotoController.SPO_SERVER_URL_CONFIG_KEY,
                    StringUtils.removeEnd(imageMetadata.getSpoServerUrl(), "/")));
        } else {
            imageMetadata.setBinaryFileUrl(imageMetadata.getBinaryFileUrl().replace(PhotoController.SPO_SERVER_URL_CONFIG_KEY,
                    StringUtils.removeEnd(config.getSpoServerUrl(), "/")));
        }
        // Dozer copies the matching fields, and the raw byte count is then replaced by a display
        // form, so 2048 becomes "2 KB".
        final ImageDetail imageDetail = DozerUtil.map(imageMetadata, ImageDetail.class);
        imageDetail.setBinaryFileSize(FileUtils.byteCountToDisplaySize(imageMetadata.getBinaryFileSize()));
        return imageDetail;
    }
}
