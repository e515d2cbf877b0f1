// Stand-in for the maker's native, encrypting log appender (not in the repository): it appends each line in plain text
// to <logDir>/<namePrefix>_<yyyyMMdd>.xlog. The file is opened for each write, since the app renames files under it.
package com.brimetor.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogAppender {
  private final String logDir;
  private final String namePrefix;

  private LogAppender(Builder b) {
    logDir = b.logDir;
    namePrefix = b.namePrefix;
  }

  public void info(String tag, String msg) {
    append('I', tag, msg);
  }

  public void warn(String tag, String msg) {
    append('W', tag, msg);
  }

  public void error(String tag, String msg) {
    append('E', tag, msg);
  }

  /** Lines are written as they come; nothing is buffered. */
  public void flush(boolean sync) {}

  private synchronized void append(char level, String tag, String msg) {
    Date now = new Date();
    File dir = new File(logDir);
    dir.mkdirs();
    File file = new File(dir, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
    try (FileWriter out = new FileWriter(file, true)) {
      out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": "
          + msg + "\n");
    } catch (IOException ignored) {
      // A line that can't be written is lost, as with a full disk.
    }
  }

  public static final class Builder {
    private String logDir;
    private String namePrefix = "";

    public Builder setCacheDir(String dir) {
      return this;
    }

    public Builder setLogDir(String dir) {
      logDir = dir;
      return this;
    }

    public Builder setLevel(int level) {
      return this;
    }

    public Builder setPubKey(String key) {
      return this;
    }

    public Builder setNamePrefix(String prefix) {
      namePrefix = prefix;
      return this;
    }

    public Builder setMaxFileSize(long size) {
      return this;
    }

    public Builder setMaxAliveTime(long seconds) {
      return this;
    }

    public Builder setConsoleLogOpen(boolean open) {
      return this;
    }

    public LogAppender build() {
      return new LogAppender(this);
    }
  }
}
