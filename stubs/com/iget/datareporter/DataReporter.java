// Stand-in for the iget DataReporter, a native file-queue reporter that isn't served, in plain code: push() appends a
// record to a queue file in its folder; after start(), at each reaWaken() and every reporting interval, the oldest
// records not out yet (at most the report count) go to IReport.upload(key, records) on a worker thread, one batch out
// at a time. uploadSucess(key) drops that batch; uploadFailed(key), or no answer within the retry interval (seconds),
// puts it back for the next round. Expiry and the size cap are not kept.
package com.iget.datareporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DataReporter {
  private final File queue;
  private final IReport report;
  private final List<byte[]> records = new ArrayList<>();
  private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "DataReporter");
    t.setDaemon(true);
    return t;
  });
  private int reportCount = 50;
  private long reportingInterval = 1000;
  private long retryInterval = 3;
  private boolean started;
  private long nextKey = 1;
  private long outKey;
  private int outCount;
  private long outSince;

  private DataReporter(File queue, IReport report) {
    this.queue = queue;
    this.report = report;
    try {
      if (queue.isFile()) {
        for (String line : Files.readAllLines(queue.toPath(), StandardCharsets.UTF_8)) {
          if (!line.isEmpty()) records.add(Base64.getDecoder().decode(line));
        }
      }
    } catch (IOException ignored) {
      // An unreadable queue starts empty.
    }
  }

  public static DataReporter makeDataReporter(String name, String dir, String key, IReport report) {
    new File(dir).mkdirs();
    return new DataReporter(new File(dir, name + ".queue"), report);
  }

  public void setExpiredTime(long seconds) {}

  public synchronized void setReportCount(int count) {
    reportCount = count;
  }

  public synchronized void setReportingInterval(long millis) {
    reportingInterval = millis;
  }

  public void setFileMaxSize(int bytes) {}

  public synchronized void setRetryInterval(long seconds) {
    retryInterval = seconds;
  }

  public synchronized void start() {
    if (started) return;
    started = true;
    worker.scheduleWithFixedDelay(this::round, 0, reportingInterval, TimeUnit.MILLISECONDS);
  }

  public synchronized void push(byte[] data) {
    records.add(data);
    try (FileWriter out = new FileWriter(queue, StandardCharsets.UTF_8, true)) {
      out.write(Base64.getEncoder().encodeToString(data) + "\n");
    } catch (IOException ignored) {
      // Kept in memory for this run.
    }
  }

  public void reaWaken() {
    worker.execute(this::round);
  }

  public synchronized void uploadSucess(long key) {
    if (key != outKey) return;
    records.subList(0, outCount).clear();
    outKey = 0;
    save();
    reaWaken();
  }

  public synchronized void uploadFailed(long key) {
    if (key == outKey) outKey = 0;
  }

  private void round() {
    long key;
    byte[][] batch;
    synchronized (this) {
      if (!started) return;
      if (outKey != 0) {
        if (System.currentTimeMillis() - outSince < retryInterval * 1000) return;
        outKey = 0;
      }
      if (records.isEmpty()) return;
      outCount = Math.min(reportCount, records.size());
      batch = records.subList(0, outCount).toArray(new byte[0][]);
      key = outKey = nextKey++;
      outSince = System.currentTimeMillis();
    }
    report.upload(key, batch);
  }

  private void save() {
    try (FileWriter out = new FileWriter(queue, StandardCharsets.UTF_8, false)) {
      for (byte[] r : records) out.write(Base64.getEncoder().encodeToString(r) + "\n");
    } catch (IOException ignored) {
      // The file is rewritten at the next success.
    }
  }
}
