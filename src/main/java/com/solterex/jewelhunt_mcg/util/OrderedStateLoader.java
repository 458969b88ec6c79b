package com.solterex.jewelhunt_mcg.util;

import java.util.Vector;

/**
 * Reads back what OrderedStateSaver wrote, in the same order. There are no keys, so one mismatched
 * read shifts every value after it.
 */
public class OrderedStateLoader{
	
	private byte[] data;
	private int offset;
	private int dataVersion;
	
	/**
	 * Loader for an ordered data object for save/restore state.
	 */
	public OrderedStateLoader( byte[] data ){
		this.data = data;
		
		reset();
	}
	
	/**
	 * Rewinds and rereads the leading version int, so data shorter than four bytes throws here.
	 */
	public void reset(){
		offset = 0;
		
		// Data version is first thing saved.
		dataVersion = readInt();		
	}
	
	/**
	 * Get the version of this data. Could be used to load different versions of data differently.
	 * @return versionInt
	 */
	public int getDataVersion() {
		return dataVersion;
	}
	
	public boolean readBoolean() {
		return readByte() == 1;
	}


	public byte readByte() {
		return data[offset++];
	}


	public char readChar() {
		// Chars are stored low byte first, unlike ints and longs; bytes 0x41,0x00 give 'A'.
		char c = (char) ((data[offset] & 0xff) + ((data[offset+1] & 0xff) << 8));
		offset += OrderedStateSaver.CHAR_LENGTH;
		return c;
	}


	public int readInt() {
		// Big-endian: bytes 00 00 01 02 give 258.
		int i = ((data[offset] & 0xff) << 24) |
		  	  ((data[offset+1] & 0xff) << 16) |
		  	  ((data[offset+2] & 0xff) << 8) |
		  	  (data[offset+3] & 0xff);
		offset += OrderedStateSaver.INT_LENGTH;
		return i;
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}


	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads a big-endian looking long from our current data.
	 */
	public long readLong() {
		long l = ((data[offset + 7] & 0xFFL) <<  0) +
				((data[offset + 6] & 0xFFL) <<  8) +
				((data[offset + 5] & 0xFFL) << 16) +
				((data[offset + 4] & 0xFFL) << 24) +
				((data[offset + 3] & 0xFFL) << 32) +
				((data[offset + 2] & 0xFFL) << 40) +
				((data[offset + 1] & 0xFFL) << 48) +
				((data[offset + 0] & 0xFFL) << 56);
		offset += OrderedStateSaver.LONG_LENGTH;
		return l;
	}


	public boolean readObjectNotNull() {
		return readBoolean();
	}


	/**
	 * Pass null when the class name was saved with the object. Returns null for a null marker, when
	 * the class can't be created, and when the object's own read fails.
	 */
	public OrderedSavable readObject(String className) {
		OrderedSavable ret = null;
		
		if (readObjectNotNull()){
			//Lookup the classname if required to instantiate object.
			if( className == null )
				className = readString();
			
			//Instantiate object and let it read its data from our stream.
			try{
				ret = (OrderedSavable)Class.forName(className).newInstance();
				ret.initWithStateLoader(this);
			}
			catch(Exception e){
				System.err.println("Unable to instantiate class " + className);
				ret = null;
			}
		}
		
		return ret;
	}


	/**
	 * Null entries are kept, so the vector always has the written size.
	 */
	public Vector<OrderedSavable> readVector(String className) {
		// The vector size is written as an int.
		int size = readInt();
		
		Vector<OrderedSavable> ret = new Vector<OrderedSavable>();

		for( int i=0; i<size; ++i ){			
			ret.addElement( readObject(className) );
		}

		return ret;
	}
	
	/**
	 * Reads a unicode string from our data.
	 */
	public String readString() {
		// The length counts chars, not bytes; each char takes two bytes.
		int length = readInt();

		StringBuffer sb = new StringBuffer(length);

		for( int i=0; i<length; ++i ){			
			sb.append(readChar());
		}

		return sb.toString();
	}

		
}
