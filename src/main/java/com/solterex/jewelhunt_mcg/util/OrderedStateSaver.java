package com.solterex.jewelhunt_mcg.util;

import java.util.Vector;

/**
 * The write order is the format: OrderedStateLoader has no keys and must read the same sequence.
 */
public class OrderedStateSaver{
	
	private byte[] data;
	private int offset;
	private int dataVersion; // Could be used to support reading different versions of data.
	
	static final int INT_LENGTH = 4;
	static final int CHAR_LENGTH = 2;
	static final int LONG_LENGTH = 8;
	
	/**
	 * Ordered data object for reading and writing.  No gaps in the data written like would be for a keyed object.
	 */
	public OrderedStateSaver( int dataVersion, int initialLength ){
		this.dataVersion = dataVersion;
		// A length of zero still works because checkSize grows the buffer, but a negative one
		// throws.
		data = new byte[initialLength];
		
		// The data version should always go first.
		write(dataVersion); 
	}
	
	/**
	 * Ordered Data Object created with provided array.
	 */
	public OrderedStateSaver( int dataVersion, byte[] arrayForData ){
		this.dataVersion = dataVersion;
		// Writing starts at index 0 of the given array. Once it fills up it is replaced by a
		// larger copy, so getData may return a different array.
		data = arrayForData;
		
		// The data version should always go first.
		write(dataVersion); 
	}
	
	/**
	 * The buffer is usually longer than length(); only the first length() bytes hold data.
	 */
	public byte[] getData(){
		return data;
	}
	
	/**
	 * Returns the length of the data currently stored in this object.
	 */
	public int length(){
		return offset;
	}
	
	/**
	 * Get the data version number for this data.  
	 * @return versionInt
	 */
	public int getDataVersion(){
		return dataVersion;
	}
	
	/**
	 * Later writes overwrite from index 0 without the version, which a loader always reads first.
	 */
	public void reset(){
		offset = 0;
	}
	
	public void write(boolean b) {
		writeByte(b ? 1 : 0);
	}

	/**
	 * Only the low 8 bits of b are kept.
	 */
	public void writeByte(int b) {
		checkSize(1);
		data[offset] = (byte)b;
		++offset;
	}

	public void write(byte b) {
		checkSize(1);
		data[offset] = b;
		++offset;
	}

	/**
	 * Low byte first to match readChar, the opposite of the int and long order.
	 */
	public void write(char c) {
		checkSize(CHAR_LENGTH);
		data[offset]   = (byte)((c >>> 0) & 0xFF);
		data[offset+1] = (byte)((c >>> 8) & 0xFF);
		offset += CHAR_LENGTH;
	}

	public void write(int i) {
		checkSize(INT_LENGTH);
		data[offset]   = (byte)((i >>> 24) & 0xFF);
		data[offset+1] = (byte)((i >>> 16) & 0xFF);
		data[offset+2] = (byte)((i >>> 8)  & 0xFF);
		data[offset+3] = (byte)((i >>> 0)  & 0xFF);
		offset += INT_LENGTH;
	}

	public void write(float f) {
		write(Float.floatToIntBits(f));
	}

	public void write(double d) {
		write(Double.doubleToLongBits(d));
	}

	/**
	 * Write a long, Big Endian style.
	 */
	public void write(long l) {
		checkSize(LONG_LENGTH);
		data[offset + 7] = (byte)(l >>>  0);
		data[offset + 6] = (byte)(l >>>  8);
		data[offset + 5] = (byte)(l >>> 16);
		data[offset + 4] = (byte)(l >>> 24);
		data[offset + 3] = (byte)(l >>> 32);
		data[offset + 2] = (byte)(l >>> 40);
		data[offset + 1] = (byte)(l >>> 48);
		data[offset + 0] = (byte)(l >>> 56);
		offset += LONG_LENGTH;
	}

	public void write(OrderedSavable o, boolean saveClassName) {
		// A boolean marker comes before every object, so null costs one byte.
		write(o != null);
		if (o != null){
			if( saveClassName )
				write( o.getClass().getName() );
			o.saveState(this);
		}	
	}

	/**
	 * Writes out the vector quantity and each object it holds.
	 */
	public void write(Vector<OrderedSavable> v, boolean saveClassName) {
		int size = v.size();
		write( size );
		for( int i=0; i<size; ++i ){
			write( v.elementAt(i), saveClassName );
		}
	}

	
	/**
	 * Write a unicode string.
	 */
	public void write(String s) {	
		// The length is a char count; a null string throws here.
		int length = s.length();
		write( length );
		checkSize( length * CHAR_LENGTH );

		// Manually writing the chars low byte first instead of calling the write(char) repeatedly
		// b/c we already know how much space we need.
		int tempOffset = offset;
		for( int i=0; i<length; ++i ){
			char c = s.charAt(i);
			data[tempOffset]   = (byte)((c >>> 0) & 0xFF);
			data[tempOffset+1] = (byte)((c >>> 8) & 0xFF);
			tempOffset += CHAR_LENGTH;
		}
		
		offset += length*CHAR_LENGTH;
	}
	
	private void checkSize(int bytes){
		if( data.length < offset + bytes ){
			// The buffer grows to twice the needed size: offset 10 needing 4 bytes gives 28.
			byte[] newData = new byte[(offset + bytes)*2];
			if( offset > 0 )
				System.arraycopy(data, 0, newData, 0, offset);
			data = newData;
		}
	}
}
