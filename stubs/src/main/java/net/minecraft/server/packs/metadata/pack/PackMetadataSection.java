// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.metadata.pack;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.util.InclusiveRange;

/** The "pack" section of pack.mcmeta: the description and the pack formats the pack supports. */
public record PackMetadataSection(Component description, InclusiveRange<PackFormat> supportedFormats) {
	public static final MetadataSectionType<PackMetadataSection> SERVER_TYPE = new MetadataSectionType<>("pack", RecordCodecBuilder.create(i -> i.group(
		ComponentSerialization.CODEC.fieldOf("description").forGetter(PackMetadataSection::description),
		PackFormat.CODEC.fieldOf("min_format").forGetter(section -> section.supportedFormats().minInclusive()),
		PackFormat.CODEC.fieldOf("max_format").forGetter(section -> section.supportedFormats().maxInclusive())
	).apply(i, (description, min, max) -> new PackMetadataSection(description, new InclusiveRange<>(min, max)))));
}
