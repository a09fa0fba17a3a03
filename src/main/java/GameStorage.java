/*
 * Saves game state to MIDP record stores and reads it back. There are three kinds of record: a
 * per-slot save of the map, story progress and player; one store of archive flags and names; and a
 * four-int debug start record. Each save writes its fields in a fixed order through a
 * DataOutputStream into a byte array and stores that as record 1. Each load reads the same fields
 * in the same order from record 1 straight into the static Game fields and Game.player. A load
 * creates a store holding one empty record when none exists. Save and load share each store name
 * and byte layout, so any change to one side must be mirrored in the other.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStorage
{
	public static void saveGameData(byte slot)
	{
		// Appending the slot gives one store per slot; loadGameData builds the same name, so the
		// two must change together.
		String storeName = "HPXY1GameDate" + slot;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteStream);

		try
		{
			// Nine ints first (4 bytes each, 36 bytes), then six shorts (2 bytes each, 12 bytes),
			// so the arrays begin at byte offset 48. The first two are the map and the story
			// progress.
			out.writeInt(Game.currentLevel);
			out.writeInt(Game.storyProgress);
			// Max MP is written before next-level exp. loadGameData passes two consecutive readInt
			// calls to setMaxMpAndNextExp, and Java evaluates arguments left to right, so the
			// first value read is max MP.
			out.writeInt(Game.player.getMaxMp());
			out.writeInt(Game.player.getNextExp());
			out.writeInt(Game.player.getLevel());
			out.writeInt(Game.player.getFunds());
			out.writeInt(Game.player.getExp());
			out.writeInt(Game.player.getHp());
			out.writeInt(Game.player.getMp());
			out.writeShort(Game.player.getAttack());
			out.writeShort(Game.player.getDefense());
			out.writeShort(Game.player.getMagic());
			out.writeShort(Game.player.getSpeed());
			out.writeShort(Game.player.getStatPoints());
			out.writeShort(Game.player.getSkillPoints());

			int i;
			// Array blocks carry no length prefix: the reader sizes each block from the player's
			// current lengths or from fixed sizes, so the counts written here must match what is
			// read back.
			for (i = 0; i < Game.player.getQuickSlots().length; ++i)
			{
				out.writeShort(Game.player.getQuickSlot(i));
			}

			for (i = 0; i < Game.player.getCounts().length; ++i)
			{
				out.writeShort(Game.player.getCount(i));
			}

			// loadGameData reads this block as a fixed grid of 14 rows of 2 shorts, so the grid
			// written here must keep that shape for every later field to line up.
			for (i = 0; i < Game.player.getCooldowns().length; ++i)
			{
				for (int j = 0; j < Game.player.getCooldownRow(i).length; ++j)
				{
					out.writeShort(Game.player.getCooldownRow(i)[j]);
				}
			}

			// Each slot takes 9 bytes: one boolean byte followed by four shorts. A capacity of 20,
			// for example, makes this block 180 bytes.
			for (i = 0; i < Game.player.getInventoryCapacity(); ++i)
			{
				out.writeBoolean(Game.player.getInventorySlot(i).enabled);
				out.writeShort(Game.player.getInventorySlot(i).index);
				out.writeShort(Game.player.getInventorySlot(i).itemId);
				out.writeShort(Game.player.getInventorySlot(i).count);
				out.writeShort(Game.player.getInventorySlot(i).addOnId);
			}

			for (i = 0; i < Game.player.getEquipmentCapacity(); ++i)
			{
				out.writeBoolean(Game.player.getEquipmentSlot(i).enabled);
				out.writeShort(Game.player.getEquipmentSlot(i).index);
				out.writeShort(Game.player.getEquipmentSlot(i).itemId);
				out.writeShort(Game.player.getEquipmentSlot(i).count);
				out.writeShort(Game.player.getEquipmentSlot(i).addOnId);
			}

			// loadGameData reads this block back as 5 rows of 3 shorts and passes it to
			// setQuestLog.
			for (i = 0; i < Game.player.getQuestLog().length; ++i)
			{
				for (int j = 0; j < Game.player.getQuestRow(i).length; ++j)
				{
					out.writeShort(Game.player.getQuestCell(i, j));
				}
			}

			// The bytes are taken before the store is opened, so an exception while writing fields
			// skips the store entirely and leaves the previous record as it was.
			byte[] data = byteStream.toByteArray();
			byteStream.close();
			out.close();
			RecordStore store = RecordStore.openRecordStore(storeName, true);

			try
			{
				// A new store has no records, so the first save adds one, which gets record ID 1
				// in a fresh store; later saves overwrite record 1.
				if (store.getNumRecords() == 0)
				{
					store.addRecord(data, 0, data.length);
				}
				else
				{
					store.setRecord(1, data, 0, data.length);
				}
			}
			catch (Exception e)
			{
				System.out.println("saveGameData fail");
			}

			// Reached even when adding or setting the record fails, because that failure is caught
			// by the inner block.
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the map, the story progress and the player from record 1 of the slot's store. If no
	 * store exists, it creates one with an empty record and returns without changing any state.
	 */
	public static void loadGameData(byte slot)
	{
		RecordStore store = null;
		// Stays false when the store had to be created, so a slot that was never saved is not read
		// in that call.
		boolean opened = false;

		try
		{
			store = RecordStore.openRecordStore("HPXY1GameDate" + slot, false);
			opened = true;
		}
		catch (RecordStoreNotFoundException e)
		{
			// No save yet: create the store with an empty first record
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);

			try
			{
				byte[] data = byteStream.toByteArray();
				byteStream.close();
				out.close();
				store = RecordStore.openRecordStore("HPXY1GameDate" + slot, true);
				// Adds a zero-length record, so saveGameData later finds one record and takes its
				// setRecord(1) path.
				store.addRecord(data, 0, data.length);
			}
			catch (Exception ignored)
			{
				;
			}
		}
		catch (RecordStoreException e)
		{
			;
		}

		if (opened)
		{
			try
			{
				byte[] record = store.getRecord(1);
				// An empty record, like the one created in the not-found path, comes back as null,
				// so a slot with no save leaves game state untouched.
				if (record == null)
				{
					return;
				}

				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(byteStream);

				// Fields are read in exactly the order saveGameData writes them. Each value is
				// stored as soon as it is read, so if the record is too short, fields read before
				// the failure keep their new values.
				Game.currentLevel = in.readInt();
				Game.storyProgress = in.readInt();
				Game.player.setMaxMpAndNextExp(in.readInt(), in.readInt());
				Game.player.setLevel(in.readInt());
				Game.player.setFunds(in.readInt());
				Game.player.setExp(in.readInt());
				Game.player.setHp(in.readInt());
				Game.player.setMp(in.readInt());
				Game.player.setAttack(in.readShort());
				Game.player.setDefense(in.readShort());
				Game.player.setMagic(in.readShort());
				Game.player.setSpeed(in.readShort());
				Game.player.setStatPoints(in.readShort());
				Game.player.setSkillPoints(in.readShort());
				short[] values = new short[Game.player.getQuickSlots().length];

				int i;
				for (i = 0; i < values.length; ++i)
				{
					values[i] = in.readShort();
				}

				Game.player.setQuickSlots(values);
				values = new short[Game.player.getCounts().length];

				for (i = 0; i < values.length; ++i)
				{
					values[i] = in.readShort();
				}

				Game.player.setCounts(values);
				short[][] cooldowns = new short[14][2];

				for (i = 0; i < cooldowns.length; ++i)
				{
					for (int j = 0; j < cooldowns[i].length; ++j)
					{
						cooldowns[i][j] = in.readShort();
					}
				}

				Game.player.setCooldowns(cooldowns);

				for (i = 0; i < Game.player.getInventoryCapacity(); ++i)
				{
					Game.player.getInventorySlot(i).enabled = in.readBoolean();
					Game.player.getInventorySlot(i).index = in.readShort();
					Game.player.getInventorySlot(i).itemId = in.readShort();
					Game.player.getInventorySlot(i).count = in.readShort();
					Game.player.getInventorySlot(i).addOnId = in.readShort();
				}

				for (i = 0; i < Game.player.getEquipmentCapacity(); ++i)
				{
					Game.player.getEquipmentSlot(i).enabled = in.readBoolean();
					Game.player.getEquipmentSlot(i).index = in.readShort();
					Game.player.getEquipmentSlot(i).itemId = in.readShort();
					Game.player.getEquipmentSlot(i).count = in.readShort();
					Game.player.getEquipmentSlot(i).addOnId = in.readShort();
				}

				// Read as 5 rows of 3 shorts (30 bytes), and each value is also printed to
				// standard output.
				short[][] partySlots = new short[5][3];

				for (i = 0; i < partySlots.length; ++i)
				{
					for (int j = 0; j < partySlots[i].length; ++j)
					{
						partySlots[i][j] = in.readShort();
						System.out.println("" + partySlots[i][j]);
					}
				}

				Game.player.setQuestLog(partySlots);
				byteStream.close();
				in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void saveDataNum()
	{
		String storeName = "HPXY1DataNum";
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteStream);

		try
		{
			int i;
			// Writes one boolean per archive, then every name in each archive's row.
			// archiveEntries needs at least as many rows as archiveExists has entries.
			for (i = 0; i < Game.archiveExists.length; ++i)
			{
				out.writeBoolean(Game.archiveExists[i]);
			}

			for (i = 0; i < Game.archiveExists.length; ++i)
			{
				for (int j = 0; j < Game.archiveEntries[i].length; ++j)
				{
					// Empty entries are stored with a placeholder name
					if (Game.archiveEntries[i][j] != null)
					{
						// writeUTF puts a two-byte length before each string, so entries vary in
						// size and must be read back with readUTF in the same order.
						out.writeUTF(Game.archiveEntries[i][j]);
					}
					else
					{
						// loadDataNum reads this back as the string itself, so a null entry
						// becomes this placeholder after a round trip.
						out.writeUTF("hp");
					}
				}
			}

			byte[] data = byteStream.toByteArray();
			byteStream.close();
			out.close();
			RecordStore store = RecordStore.openRecordStore(storeName, true);

			try
			{
				// setRecord only replaces an existing record. In this class only the not-found
				// path of loadDataNum adds record 1 to this store, so it must run before the first
				// save for the data to be stored.
				store.setRecord(1, data, 0, data.length);
			}
			catch (Exception e)
			{
				;
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadDataNum()
	{
		RecordStore store = null;
		boolean opened = false;
		String storeName = "HPXY1DataNum";

		try
		{
			store = RecordStore.openRecordStore(storeName, false);
			opened = true;
		}
		catch (RecordStoreNotFoundException e)
		{
			// No data yet: create the store with an empty first record
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);

			try
			{
				byte[] data = byteStream.toByteArray();
				byteStream.close();
				out.close();
				store = RecordStore.openRecordStore(storeName, true);
				store.addRecord(data, 0, data.length);
			}
			catch (Exception ignored)
			{
				;
			}
		}
		catch (RecordStoreException e)
		{
			;
		}

		if (opened)
		{
			try
			{
				// A zero-length record, as created on first run, returns null and leaves the
				// archive arrays as they were.
				byte[] record = store.getRecord(1);
				if (record == null)
				{
					return;
				}

				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(byteStream);
				int i;
				for (i = 0; i < Game.archiveExists.length; ++i)
				{
					Game.archiveExists[i] = in.readBoolean();
				}

				for (i = 0; i < Game.archiveExists.length; ++i)
				{
					for (int j = 0; j < Game.archiveEntries[i].length; ++j)
					{
						Game.archiveEntries[i][j] = in.readUTF();
					}
				}

				byteStream.close();
				in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void saveDebugData(byte slot)
	{
		// The slot argument is not used: the name always ends in 0, so every call shares one debug
		// store, the same one loadDebugData opens.
		String storeName = "HPXY1GameDeBugDate" + 0;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteStream);

		try
		{
			// The record is four ints, 16 bytes in total: the start map, the story progress and
			// the player's start x and y, as edited on the debug pages.
			out.writeInt(Game.debugLevel);
			out.writeInt(Game.debugStoryProgress);
			out.writeInt(Game.startX);
			out.writeInt(Game.startY);
			byte[] data = byteStream.toByteArray();
			byteStream.close();
			out.close();
			RecordStore store = RecordStore.openRecordStore(storeName, true);

			try
			{
				if (store.getNumRecords() == 0)
				{
					store.addRecord(data, 0, data.length);
				}
				else
				{
					store.setRecord(1, data, 0, data.length);
				}
			}
			catch (Exception e)
			{
				System.out.println("saveGameData fail");
			}

			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadDebugData(byte slot)
	{
		RecordStore store = null;
		boolean opened = false;

		try
		{
			store = RecordStore.openRecordStore("HPXY1GameDeBugDate" + 0, false);
			opened = true;
		}
		catch (RecordStoreNotFoundException e)
		{
			// No debug data yet: create the store with an empty first record
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteStream);

			try
			{
				byte[] data = byteStream.toByteArray();
				byteStream.close();
				out.close();
				store = RecordStore.openRecordStore("HPXY1GameDeBugDate" + 0, true);
				store.addRecord(data, 0, data.length);
			}
			catch (Exception ignored)
			{
				;
			}
		}
		catch (RecordStoreException e)
		{
			;
		}

		if (opened)
		{
			try
			{
				byte[] record = store.getRecord(1);
				if (record == null)
				{
					return;
				}

				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream in = new DataInputStream(byteStream);
				// Reads the four ints in the order saveDebugData writes them.
				Game.debugLevel = in.readInt();
				Game.debugStoryProgress = in.readInt();
				Game.startX = in.readInt();
				Game.startY = in.readInt();
				byteStream.close();
				in.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				store.closeRecordStore();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
