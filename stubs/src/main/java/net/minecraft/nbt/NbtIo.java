// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jspecify.annotations.Nullable;

/** Reads the game's binary tag files (uncompressed). */
public final class NbtIo {
	private NbtIo() {
	}

	/** The root compound of the file; null when there is no file. */
	public static @Nullable CompoundTag read(Path path) throws IOException {
		if (!Files.exists(path)) return null;
		try (InputStream in = Files.newInputStream(path)) {
			DataInputStream data = new DataInputStream(in);
			byte type = data.readByte();
			if (type != 10) throw new IOException("Root tag must be a named compound tag");
			data.readUTF();
			return (CompoundTag) payload(data, type);
		}
	}

	private static Tag payload(DataInputStream in, byte type) throws IOException {
		switch (type) {
			case 1: return new NumericTag(in.readByte());
			case 2: return new NumericTag(in.readShort());
			case 3: return new NumericTag(in.readInt());
			case 4: return new NumericTag(in.readLong());
			case 5: return new NumericTag(in.readFloat());
			case 6: return new NumericTag(in.readDouble());
			// Byte, int and long arrays come back as plain list tags of numbers here, where the
			// game has separate array tag classes.
			case 7: case 11: case 12: {
				ListTag list = new ListTag();
				int length = in.readInt();
				for (int i = 0; i < length; i++) list.add(payload(in, (byte) (type == 7 ? 1 : type == 11 ? 3 : 4)));
				return list;
			}
			case 8: return StringTag.valueOf(in.readUTF());
			case 9: {
				byte element = in.readByte();
				int length = in.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < length; i++) list.add(payload(in, element));
				return list;
			}
			case 10: {
				CompoundTag compound = new CompoundTag();
				for (byte t = in.readByte(); t != 0; t = in.readByte()) {
					String key = in.readUTF();
					compound.put(key, payload(in, t));
				}
				return compound;
			}
			default: throw new IOException("Invalid tag id: " + type);
		}
	}
}
