package com.solterex.system.saving;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keyed store for a Savable. Unlike the ordered format, values are found by name, so keys may be
 * added or dropped between versions. A key never set reads as false.
 */
public class StateSaver {
	
	private static final int DATA_VERSION = 1;
	
	private Hashtable values = new Hashtable();
	
	public void set(String key, boolean value) {
		values.put(key, Boolean.valueOf(value));
	}
	
	public boolean getBoolean(String key) {
		Boolean value = (Boolean) values.get(key);
		return value != null && value.booleanValue();
	}
	
	/**
	 * Bytes for storage: the version, the count, then each key (UTF) and its boolean.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(DATA_VERSION);
			out.writeInt(values.size());
			Enumeration keys = values.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeBoolean(((Boolean) values.get(key)).booleanValue());
			}
			out.flush();
		} catch (IOException e) {
			// Cannot happen on a byte array.
			throw new RuntimeException(e);
		}
		return bytes.toByteArray();
	}
	
	/**
	 * Reads what toBytes wrote. Null, empty or damaged data gives an empty store, so every key
	 * reads as false.
	 */
	public static StateSaver fromBytes(byte[] data) {
		StateSaver saver = new StateSaver();
		if (data == null || data.length == 0)
			return saver;
		
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			int version = in.readInt();
			if (version != DATA_VERSION)
				throw new IOException("unknown version " + version);
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				saver.set(key, in.readBoolean());
			}
		} catch (IOException e) {
			System.out.println("StateSaver: unreadable data (" + e.getMessage() + "), starting empty");
			saver.values.clear();
		}
		return saver;
	}
}
