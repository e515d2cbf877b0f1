// Stand-in for Tencent's MMKV key-value store, whose core is a native library that can't load on the JVM. Each store
// (one per id) keeps its values in a file under the app's files dir, so every open of an id sees the same values.
// An instance names its store by id; the values are those of that id in the folder given to the latest initialize().
package com.tencent.mmkv;

import android.content.Context;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
  public static final int SINGLE_PROCESS_MODE = 1;
  public static final int MULTI_PROCESS_MODE = 2;

  private static File rootDir;
  private static final Map<File, Properties> files = new HashMap<>();

  /** Sets the folder the stores live in (files/mmkv); may be called again. */
  public static synchronized String initialize(Context context) {
    rootDir = new File(context.getFilesDir(), "mmkv");
    rootDir.mkdirs();
    return rootDir.getAbsolutePath();
  }

  /**
   * The mode is ignored here, unlike MMKV, where MULTI_PROCESS_MODE keeps a store in step across
   * processes; all instances of an id in one process read one cached Properties, so another
   * process's later writes are never seen.
   */
  public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
    if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
    return new MMKV(mmapID);
  }

  private final String id;

  private MMKV(String id) {
    this.id = id;
  }

  /** The values of this id in the current root folder, read from its file on first use. */
  private static Properties values(String id) {
    File file = new File(rootDir, id);
    Properties values = files.get(file);
    if (values == null) {
      values = new Properties();
      if (file.exists()) {
        try (FileInputStream in = new FileInputStream(file)) {
          values.load(in);
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
      }
      files.put(file, values);
    }
    return values;
  }

  private boolean put(String key, Object value) {
    synchronized (MMKV.class) {
      Properties values = values(id);
      if (value == null) values.remove(key);
      else values.setProperty(key, value.toString());
      // Each put rewrites the id's whole file as properties text, unlike MMKV's memory-mapped
      // appends; a failed write returns false but leaves the new value in the cache.
      try (FileOutputStream out = new FileOutputStream(new File(rootDir, id))) {
        values.store(out, null);
        return true;
      } catch (IOException e) {
        return false;
      }
    }
  }

  private String get(String key) {
    synchronized (MMKV.class) {
      return values(id).getProperty(key);
    }
  }

  public boolean containsKey(String key) {
    return get(key) != null;
  }

  public boolean encode(String key, String value) {
    return put(key, value);
  }

  public boolean encode(String key, boolean value) {
    return put(key, value);
  }

  public boolean encode(String key, int value) {
    return put(key, value);
  }

  public boolean encode(String key, long value) {
    return put(key, value);
  }

  public boolean encode(String key, double value) {
    return put(key, value);
  }

  public String decodeString(String key) {
    return get(key);
  }

  public String decodeString(String key, String defaultValue) {
    String v = get(key);
    return v != null ? v : defaultValue;
  }

  public boolean decodeBool(String key) {
    return decodeBool(key, false);
  }

  public boolean decodeBool(String key, boolean defaultValue) {
    String v = get(key);
    if (v == null) return defaultValue;
    if (v.equals("true") || v.equals("false")) return Boolean.parseBoolean(v);
    try {
      return Double.parseDouble(v) != 0;
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public int decodeInt(String key) {
    return decodeInt(key, 0);
  }

  public int decodeInt(String key, int defaultValue) {
    return (int) decodeLong(key, defaultValue);
  }

  public long decodeLong(String key, long defaultValue) {
    String v = get(key);
    if (v == null) return defaultValue;
    try {
      return Long.parseLong(v);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  // MMKV is also a SharedPreferences and its Editor.
  public String getString(String key, String defaultValue) {
    return decodeString(key, defaultValue);
  }

  public MMKV putString(String key, String value) {
    put(key, value);
    return this;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return decodeBool(key, defaultValue);
  }

  public MMKV putBoolean(String key, boolean value) {
    put(key, value);
    return this;
  }
}
