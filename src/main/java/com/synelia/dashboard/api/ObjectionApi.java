/*
 * Handles objection records over HTTP: saving one from a JSON body, listing all of them, and
 * fetching one by clearance order and index value taken from the path. Each handler delegates
 * straight to the objection service. Only the save handler wraps its outcome, turning success or
 * failure into a status and description pair.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.domain.ObjectionRecord;
import com.synelia.dashboard.service.ObjectionService;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ToString
@Slf4j
public class ObjectionApi {

  private ObjectionService objectionService;

  public ObjectionApi(@NonNull final ObjectionService objectionService) {
    this.objectionService = objectionService;
    log.info("new instance={}", this);
  }

  @ApiOperation(value = "objection record", notes = "objection record")
  @PostMapping("/objection/record")
  public ResponseEntity<ObjectionRecordResponse> objectionRecord(@RequestBody ObjectionRecord req) {
    log.debug("[REQ] objectionRecord() req={}", req);
    ObjectionRecordResponse res;
    // Any exception from save is caught and logged here, so it never leaves the endpoint. Success
    // yields status ok with an empty description, and failure yields status error with the
    // exception message.
    try {
      objectionService.save(req);
      res = ObjectionRecordResponse.builder()
        .status("ok")
        .description("")
        .build();
    }catch (Exception e) {
      log.error("objectionRecord() error", e);
      res = ObjectionRecordResponse.builder()
        .status("error")
        .description(e.getMessage())
        .build();
    }
    // The HTTP code is 200 in both branches, so callers must read the status field, not the
    // response code, to detect a failed save.
    return new ResponseEntity<>(res, HttpStatus.OK);
  }

  @ApiOperation(value = "get all objection record", notes = "get all objection record")
  @GetMapping("/objection/findAll")
  public ResponseEntity<List<ObjectionRecord>> findAll() {
    log.debug("[REQ] findAll()");
    List<ObjectionRecord> res = objectionService.findAll();
    return new ResponseEntity<>(res, HttpStatus.OK);
  }

  @ApiOperation(value = "get objection by clearanceOrder and indexValue", notes = "get objection by clearanceOrder and indexValue")
  @GetMapping("/objection/{clearanceOrder}/{indexValue}")
  public ResponseEntity<ObjectionRecord> findByClearanceOrderAndIndexValue(@PathVariable Long clearanceOrder, @PathVariable String indexValue) {
    log.debug("[REQ] findByClearanceOrderAndIndexValue() CO={}, IV={}", clearanceOrder, indexValue);
    // There is no separate not-found response here: the service's result becomes the body with
    // status 200.
    ObjectionRecord objectionRecord = objectionService.findByClearanceOrderAndIndexValue(clearanceOrder,indexValue);
    log.debug("[RES] findByClearanceOrderAndIndexValue() objectionRecord={}", objectionRecord);
    return new ResponseEntity<>(objectionRecord, HttpStatus.OK);
  }


  @Data
  @Builder
  @AllArgsConstructor
  @NoArgsConstructor
  static class ObjectionRecordResponse {
    /**
     * Either ok or error, set only by objectionRecord. The description is empty on success and
     * holds the exception message on failure, which can itself be null.
     */
    String status;
    String description;
  }

}
