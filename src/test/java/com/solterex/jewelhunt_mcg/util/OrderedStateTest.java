package com.solterex.jewelhunt_mcg.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * OrderedStateLoader reads back, in the same order, what OrderedStateSaver wrote.
 */
public class OrderedStateTest {

	/** A savable with a no-arg constructor, as readObject needs. */
	public static class Item implements OrderedSavable {
		int value;
		String name;

		public Item() {}

		Item(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public void saveState(OrderedStateSaver saver) {
			saver.write(value);
			saver.write(name);
		}

		public void initWithStateLoader(OrderedStateLoader loader) {
			value = loader.readInt();
			name = loader.readString();
		}
	}

	private static byte[] bytes(OrderedStateSaver saver) {
		return Arrays.copyOf(saver.getData(), saver.length());
	}

	@Test
	public void loaderReadsBackWhatSaverWrote() {
		// A zero-length start makes the saver grow its buffer as it goes.
		OrderedStateSaver saver = new OrderedStateSaver(7, 0);
		saver.write(258);
		saver.write(-1);
		saver.write(Long.MIN_VALUE);
		saver.write(1234567890123L);
		saver.write(true);
		saver.write(false);
		saver.write("");
		saver.write("Jewel \u00fc\u20ac");
		Vector<OrderedSavable> items = new Vector<OrderedSavable>();
		items.add(new Item(1, "ruby"));
		items.add(null);
		items.add(new Item(-5, "pearl"));
		saver.write(items, true);
		Vector<OrderedSavable> unnamed = new Vector<OrderedSavable>();
		unnamed.add(new Item(9, "emerald"));
		saver.write(unnamed, false);

		OrderedStateLoader loader = new OrderedStateLoader(bytes(saver));
		assertEquals(7, loader.getDataVersion());
		assertEquals(258, loader.readInt());
		assertEquals(-1, loader.readInt());
		assertEquals(Long.MIN_VALUE, loader.readLong());
		assertEquals(1234567890123L, loader.readLong());
		assertTrue(loader.readBoolean());
		assertFalse(loader.readBoolean());
		assertEquals("", loader.readString());
		assertEquals("Jewel \u00fc\u20ac", loader.readString());
		Vector<OrderedSavable> read = loader.readVector(null);
		assertEquals(3, read.size());
		assertEquals(1, ((Item) read.get(0)).value);
		assertEquals("ruby", ((Item) read.get(0)).name);
		assertNull(read.get(1));
		assertEquals(-5, ((Item) read.get(2)).value);
		assertEquals("pearl", ((Item) read.get(2)).name);
		Item item = (Item) loader.readVector(Item.class.getName()).get(0);
		assertEquals(9, item.value);
		assertEquals("emerald", item.name);

		// reset rewinds to the first value after the version.
		loader.reset();
		assertEquals(258, loader.readInt());
	}

	@Test
	public void shortOrDamagedDataFails() {
		// The version int needs four bytes.
		try {
			new OrderedStateLoader(new byte[3]);
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {}

		// A string cut short runs off the end of the data.
		OrderedStateSaver saver = new OrderedStateSaver(1, 16);
		saver.write("jewels");
		byte[] data = bytes(saver);
		OrderedStateLoader cut = new OrderedStateLoader(Arrays.copyOf(data, data.length - 2));
		try {
			cut.readString();
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {}

		// A negative string length can't size the buffer.
		saver = new OrderedStateSaver(1, 16);
		saver.write(-3);
		try {
			new OrderedStateLoader(bytes(saver)).readString();
			fail();
		} catch (NegativeArraySizeException expected) {}

		// An object whose class can't be created reads as null instead of throwing.
		saver = new OrderedStateSaver(1, 16);
		saver.write(true);
		saver.write("no.such.Savable");
		saver.write(42);
		OrderedStateLoader loader = new OrderedStateLoader(bytes(saver));
		assertNull(loader.readObject(null));
		assertEquals(42, loader.readInt());
	}
}
