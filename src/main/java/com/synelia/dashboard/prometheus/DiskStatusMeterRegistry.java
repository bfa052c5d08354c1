/*
 * Publishes the total and free space of the root file system, in mebibytes, as two Micrometer
 * gauges. The constructor registers the gauges with the current values. A scheduled job then
 * re-reads the disk and passes the new values to updatePrometheusValues, which sets the
 * AtomicDouble holders the gauges read from.
 */
package com.synelia.dashboard.prometheus;

import com.google.common.util.concurrent.AtomicDouble;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.File;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@ToString
public class DiskStatusMeterRegistry {
  public static final String DISK_SPACE_TOTAL_KEY = "disk_space_total";
  public static final String DISK_SPACE_FREE_KEY = "disk_space_free";
  /**
   * Divisor of 1048576; for example, 536870912000 bytes becomes 512000.0.
   */
  private static final Double MB_IN_BYTES = 1024 * 1024d;
  private final File rootPathFile;
  /**
   * Kept as fields because Micrometer gauges hold only a weak reference to their value object.
   */
  private final AtomicDouble totalSpace;
  private final AtomicDouble freeSpace;

  public DiskStatusMeterRegistry(@NonNull final MeterRegistry meterRegistry) {
    this.rootPathFile = new File("/");
    this.totalSpace = meterRegistry.gauge(DISK_SPACE_TOTAL_KEY, new AtomicDouble(rootPathFile.getTotalSpace() / MB_IN_BYTES));
    this.freeSpace = meterRegistry.gauge(DISK_SPACE_FREE_KEY, new AtomicDouble(rootPathFile.getFreeSpace() / MB_IN_BYTES));
    log.info("new instance={}", this);
  }

  public void updatePrometheusValues(final double megaTotalSpace, final double megaFreeSpace) {
    log.debug("updatePrometheusValues() megaTotalSpace={}, megaFreeSpace={}", megaTotalSpace, megaFreeSpace);
    totalSpace.set(megaTotalSpace);
    freeSpace.set(megaFreeSpace);
  }

  /**
   * The first run is five seconds after startup, and each later run starts ten minutes after the
   * previous one ends.
   */
  @Scheduled(fixedDelay = 10 * 60 * 1000, initialDelay = 5 * 1000)
  public void scheduleUpdatePrometheusValues() {
    log.debug("scheduleUpdatePrometheusValues() start");
    this.updatePrometheusValues(rootPathFile.getTotalSpace() / MB_IN_BYTES, rootPathFile.getFreeSpace() / MB_IN_BYTES);
  }
}
