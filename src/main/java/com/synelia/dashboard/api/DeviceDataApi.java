/*
 * Serves three JSON POST endpoints that read device data through DeviceDataService. The first runs
 * a filtered, paged query. The second returns a plain page for the home page. The third looks up
 * records for a batch of clearance-order and index-value pairs. Request bodies bind to the nested
 * Lombok DTOs. Both paged endpoints wrap the Spring Data Page in the same response type, together
 * with its total element and page counts.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceDataQuery;
import com.synelia.dashboard.domain.FilterOption;
import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.service.DeviceDataService;
import com.synelia.dashboard.util.DeviceDataServiceUtil;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DeviceDataApi {

    private static final Logger log = LoggerFactory.getLogger(DeviceDataApi.class);

    public static final String FIND_DEVICE_DATA_BY_PAGE_PATH = "/device/data/deviceDataPage";
    public static final String HOME_PAGE_DEVICE_DATA_PATH = "/device/data/homeDataPage";
    public static final String FIND_DEVICE_DATA_LIST_PATH = "/device/data/findDeviceDataList";

    /**
     * Constructor-injected and the only collaborator; every endpoint delegates its data access to
     * it.
     */
    private final DeviceDataService service;

    public DeviceDataApi(final DeviceDataService service) {
        this.service = service;
        log.info("new instance={}", this);
    }

    @ApiOperation(value = "Find Device Data", notes = "Find device data by deviceId, pageSize, and page")
    @PostMapping(value = FIND_DEVICE_DATA_BY_PAGE_PATH, produces = "application/json")
    public ResponseEntity<FindDeviceDataByPageResponse> findDeviceDataByPage(@RequestBody final FindDeviceDataByPageRequest req) {
        log.debug("[REQ] findDeviceDataByPage() start, req={}", req);
        // Page, pageSize and filterOptions are passed through exactly as received. No defaults or
        // range checks are applied here.
        var query = DeviceDataQuery.builder().page(req.getPage()).pageSize(req.getPageSize())
                .filterOptions(req.getFilterOptions()).build();

        // The specification is built from the same query object, so the filters and the paging
        // handed to the service both come from one request.
        var specification = DeviceDataServiceUtil.createSpecification(query);
        var deviceDataPage = service.findByDeviceDataQueryAndSpecification(query, specification);
        // The totals come from the Page. For example, 45 matching rows with pageSize 10 give
        // totalElements 45 and totalPages 5.
        long totalCount = deviceDataPage.getTotalElements();
        long pageCount = deviceDataPage.getTotalPages();

        // Of the two paged endpoints, only this one sets status to "OK". Neither sets description.
        var deviceDataListRes = FindDeviceDataByPageResponse.builder().deviceDataList(deviceDataPage.toList())
                .pageCount(pageCount).totalDataCount(totalCount).status("OK").build();
        log.debug("[RES] findDeviceDataByPage() size={}, totalCount={}, pageCount={}",
                deviceDataListRes.getDeviceDataList().size(), totalCount, pageCount);
        return ResponseEntity.ok(deviceDataListRes);
    }

    @ApiOperation("Find Homepage Device Data")
    @PostMapping(value = HOME_PAGE_DEVICE_DATA_PATH, produces = "application/json")
    public ResponseEntity<FindDeviceDataByPageResponse> findHomePageDeviceData(
            @RequestBody final GetHomePageDeviceDataRequest req) {
        // The Long fields are unboxed here. A page or pageSize missing from the body throws
        // NullPointerException, and values outside int range are narrowed by intValue().
        int pageNumber = req.getPage().intValue();
        int pageSize = req.getPageSize().intValue();

        Page<DeviceData> deviceDataPage = service.findByPageAndDescById(pageNumber, pageSize);

        long totalCount = deviceDataPage.getTotalElements();
        long pageCount = deviceDataPage.getTotalPages();

        // No status is set, so this endpoint's response carries a null status, unlike the filtered
        // endpoint.
        var deviceDataListRes = FindDeviceDataByPageResponse.builder().deviceDataList(deviceDataPage.toList())
                .pageCount(pageCount).totalDataCount(totalCount).build();
        log.debug("[RES] findHomePageDeviceData() size={}, totalCount={}, pageCount={}",
                deviceDataListRes.getDeviceDataList().size(), totalCount, pageCount);
        return ResponseEntity.ok(deviceDataListRes);
    }

    @ApiOperation(value = "Find Device Data List", notes = "Find device data list by clearanceOrder and indexValue")
    @PostMapping(value = FIND_DEVICE_DATA_LIST_PATH, produces = "application/json")
    public ResponseEntity<FindDeviceDataListResponse> findDeviceDataList(@RequestBody final FindDeviceDataListRequest req) {
        // Each key joins the returned record's clearance order and index value with no separator.
        // Repeated pairs overwrite one entry, and an empty pair list yields an empty map.
        var deviceDataMap = new HashMap<String, DeviceData>();
        req.getReqPairList()
                .forEach(pair -> {
                    // The result is dereferenced immediately, so the service must return a record
                    // for every requested pair.
                    var deviceData = service.findByClearanceOrderAndIndexValue(pair.getClearanceOrder(),
                            pair.getIndexValue());
                    deviceDataMap.put(deviceData.getClearanceOrder() + deviceData.getIndexValue(), deviceData);
                });
        var res = FindDeviceDataListResponse.builder().deviceDataMap(deviceDataMap).build();
        log.debug("[RES] findDeviceDataList() result={}", res);
        return ResponseEntity.ok(res);
    }

    /**
     * The constructor's log line uses this output, which prints only the service.
     */
    @Override
    public String toString() {
        return "DeviceDataApi(service=" + this.service + ")";
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class FindDeviceDataByPageRequest {
        /**
         * The fields are boxed, so properties absent from the JSON stay null rather than zero.
         */
        Long pageSize;
        Long page;
        List<FilterOption> filterOptions;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class FindDeviceDataByPageResponse {
        List<DeviceData> deviceDataList;
        Long totalDataCount;
        Long pageCount;
        String status;
        String description;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class GetHomePageDeviceDataRequest {
        Long pageSize;
        Long page;
    }

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class FindDeviceDataListResponse {
        /**
         * Keyed by clearance order concatenated with index value, as built in findDeviceDataList.
         */
        Map<String, DeviceData> deviceDataMap;
    }


    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    static class FindDeviceDataListRequest {
        /**
         * Each Locator supplies one clearance order and index value. The list is iterated
         * directly, so it must be present in the request.
         */
        List<Locator> reqPairList;
    }
}
