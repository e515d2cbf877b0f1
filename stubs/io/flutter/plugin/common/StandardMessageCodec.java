// Stand-in for Flutter's StandardMessageCodec: the standard binary encoding of null, booleans, numbers, strings, byte
// arrays, lists and maps, with writeValue/readValueOfType open to subclasses that add their own types.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec {
  private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6, STRING = 7, BYTES = 8,
      LIST = 12, MAP = 13;

  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value == null) {
      stream.write(NULL);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? TRUE : FALSE);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      stream.write(INT);
      writeLong(stream, ((Number) value).intValue(), 4);
    } else if (value instanceof Long) {
      stream.write(LONG);
      writeLong(stream, (Long) value, 8);
    } else if (value instanceof Float || value instanceof Double) {
      // Flutter's codec pads the stream to an eight-byte boundary before a double; this stub
      // writes no padding.
      stream.write(DOUBLE);
      writeLong(stream, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
    } else if (value instanceof CharSequence) {
      stream.write(STRING);
      writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
    } else if (value instanceof byte[]) {
      stream.write(BYTES);
      writeBytes(stream, (byte[]) value);
    } else if (value instanceof List) {
      stream.write(LIST);
      List<?> list = (List<?>) value;
      // Sizes here always take four bytes; Flutter's codec writes a size below 254 in a single
      // byte and a larger one behind a marker byte.
      writeLong(stream, list.size(), 4);
      for (Object o : list) writeValue(stream, o);
    } else if (value instanceof Map) {
      stream.write(MAP);
      Map<?, ?> map = (Map<?, ?>) value;
      writeLong(stream, map.size(), 4);
      for (Map.Entry<?, ?> e : map.entrySet()) {
        writeValue(stream, e.getKey());
        writeValue(stream, e.getValue());
      }
    } else {
      // BigInteger and typed arrays, which Flutter's codec encodes, also end here.
      throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
  }

  protected final Object readValue(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return readValueOfType(buffer.get(), buffer);
  }

  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case NULL: return null;
      case TRUE: return true;
      case FALSE: return false;
      case INT: return buffer.getInt();
      case LONG: return buffer.getLong();
      case DOUBLE: return buffer.getDouble();
      case STRING: return new String(readBytes(buffer), StandardCharsets.UTF_8);
      case BYTES: return readBytes(buffer);
      case LIST: {
        int size = buffer.getInt();
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      }
      case MAP: {
        int size = buffer.getInt();
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      }
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }

  private static void writeLong(ByteArrayOutputStream stream, long value, int bytes) {
    boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
    for (int i = 0; i < bytes; i++) stream.write((int) (value >>> (8 * (little ? i : bytes - 1 - i))));
  }

  private static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
    writeLong(stream, bytes.length, 4);
    stream.write(bytes, 0, bytes.length);
  }

  private static byte[] readBytes(ByteBuffer buffer) {
    byte[] bytes = new byte[buffer.getInt()];
    buffer.get(bytes);
    return bytes;
  }
}
