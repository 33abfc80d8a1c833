// Stand-in for Play Services' DataMap (stubs/, see README): typed values under string keys, to and
// from bytes (for the data layer) and Bundles, nested DataMap lists included.
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only long, float, int, boolean, String and DataMap-list values, in insertion order, far
 * fewer types than Play Services' DataMap supports; toByteArray and fromByteArray use a tagged
 * format of this stub's own, so bytes from the real library cannot be read.
 */
public class DataMap {
  private static final byte LONG = 'J';
  private static final byte FLOAT = 'F';
  private static final byte INT = 'I';
  private static final byte BOOLEAN = 'Z';
  private static final byte STRING = 'S';
  private static final byte DATA_MAP_LIST = 'L';

  private final Map<String, Object> mValues = new LinkedHashMap<>();

  public void putLong(String key, long value) {
    mValues.put(key, value);
  }

  public void putFloat(String key, float value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
    mValues.put(key, value);
  }

  public void putAll(DataMap dataMap) {
    mValues.putAll(dataMap.mValues);
  }

  public long getLong(String key) {
    Object value = mValues.get(key);
    return value instanceof Long ? (Long) value : 0L;
  }

  public float getFloat(String key) {
    Object value = mValues.get(key);
    return value instanceof Float ? (Float) value : 0f;
  }

  public int getInt(String key) {
    Object value = mValues.get(key);
    return value instanceof Integer ? (Integer) value : 0;
  }

  public boolean getBoolean(String key) {
    Object value = mValues.get(key);
    return value instanceof Boolean ? (Boolean) value : false;
  }

  public String getString(String key) {
    Object value = mValues.get(key);
    return value instanceof String ? (String) value : null;
  }

  @SuppressWarnings("unchecked")
  public ArrayList<DataMap> getDataMapArrayList(String key) {
    Object value = mValues.get(key);
    return value instanceof ArrayList ? (ArrayList<DataMap>) value : null;
  }

  public byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      write(new DataOutputStream(bytes));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  public static DataMap fromByteArray(byte[] bytes) {
    try {
      return read(new DataInputStream(new ByteArrayInputStream(bytes)));
    } catch (IOException e) {
      throw new IllegalArgumentException("Not a DataMap", e);
    }
  }

  private void write(DataOutputStream out) throws IOException {
    out.writeInt(mValues.size());
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      out.writeUTF(entry.getKey());
      Object value = entry.getValue();
      if (value instanceof Long) {
        out.writeByte(LONG);
        out.writeLong((Long) value);
      } else if (value instanceof Float) {
        out.writeByte(FLOAT);
        out.writeFloat((Float) value);
      } else if (value instanceof Integer) {
        out.writeByte(INT);
        out.writeInt((Integer) value);
      } else if (value instanceof Boolean) {
        out.writeByte(BOOLEAN);
        out.writeBoolean((Boolean) value);
      } else if (value instanceof String) {
        out.writeByte(STRING);
        out.writeUTF((String) value);
      } else {
        ArrayList<DataMap> list = getDataMapArrayList(entry.getKey());
        out.writeByte(DATA_MAP_LIST);
        out.writeInt(list.size());
        for (DataMap dataMap : list) {
          dataMap.write(out);
        }
      }
    }
  }

  private static DataMap read(DataInputStream in) throws IOException {
    DataMap dataMap = new DataMap();
    for (int count = in.readInt(); count > 0; count--) {
      String key = in.readUTF();
      byte type = in.readByte();
      switch (type) {
        case LONG: dataMap.putLong(key, in.readLong()); break;
        case FLOAT: dataMap.putFloat(key, in.readFloat()); break;
        case INT: dataMap.putInt(key, in.readInt()); break;
        case BOOLEAN: dataMap.putBoolean(key, in.readBoolean()); break;
        case STRING: dataMap.putString(key, in.readUTF()); break;
        case DATA_MAP_LIST:
          ArrayList<DataMap> list = new ArrayList<>();
          for (int size = in.readInt(); size > 0; size--) {
            list.add(read(in));
          }
          dataMap.putDataMapArrayList(key, list);
          break;
        default: throw new IOException("Unknown type " + type + " for key " + key);
      }
    }
    return dataMap;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof Long) {
        bundle.putLong(key, (Long) value);
      } else if (value instanceof Float) {
        bundle.putFloat(key, (Float) value);
      } else if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof String) {
        bundle.putString(key, (String) value);
      } else {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (DataMap dataMap : getDataMapArrayList(key)) {
          bundles.add(dataMap.toBundle());
        }
        bundle.putParcelableArrayList(key, bundles);
      }
    }
    return bundle;
  }

  @SuppressWarnings("deprecation")
  public static DataMap fromBundle(Bundle bundle) {
    DataMap dataMap = new DataMap();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof ArrayList) {
        ArrayList<DataMap> list = new ArrayList<>();
        for (Object item : (ArrayList<?>) value) {
          list.add(fromBundle((Bundle) item));
        }
        value = list;
      }
      dataMap.mValues.put(key, value);
    }
    return dataMap;
  }
}
