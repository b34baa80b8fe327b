// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import io.netty.buffer.ByteBuf;

/** Codecs of plain values over a byte buffer. */
public final class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

	private ByteBufCodecs() {
	}

	private static void writeVarInt(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
	}

	private static int readVarInt(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) {
				throw new IllegalStateException("VarInt too big");
			}
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
	}

	private static void checkSize(int size, int max) {
		if (size > max) {
			throw new IllegalStateException(size + " elements exceed the limit of " + max);
		}
	}

	/** A string of at most max characters. */
	public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
		return StreamCodec.of((buf, text) -> {
			checkSize(text.length(), max);
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			writeVarInt(buf, bytes.length);
			buf.writeBytes(bytes);
		}, buf -> {
			// The whole byte array is read and decoded before its length is checked, and the check
			// throws IllegalStateException, whereas Minecraft rejects an oversize byte length
			// before reading and throws a DecoderException.
			byte[] bytes = new byte[readVarInt(buf)];
			buf.readBytes(bytes);
			String text = new String(bytes, StandardCharsets.UTF_8);
			checkSize(text.length(), max);
			return text;
		});
	}

	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return list(Integer.MAX_VALUE);
	}

	public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
		return codec -> StreamCodec.of((buf, list) -> {
			checkSize(list.size(), max);
			writeVarInt(buf, list.size());
			list.forEach(value -> codec.encode(buf, value));
		}, buf -> {
			int size = readVarInt(buf);
			checkSize(size, max);
			List<V> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				list.add(codec.decode(buf));
			}
			return list;
		});
	}

	public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
		return StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.isPresent());
			value.ifPresent(v -> codec.encode(buf, v));
		}, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
	}

	public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
		return StreamCodec.of((buf, value) -> writeVarInt(buf, toId.applyAsInt(value)), buf -> byId.apply(readVarInt(buf)));
	}
}
