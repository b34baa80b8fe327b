package scribe.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import scribe.network.Payloads;

/**
 * Applying changed feature flags to a running server without a restart:
 * push the new flags to every connection holding scribe, update the shared
 * reading indicator to match, and re-send the affected block entities so
 * already-rendered lecterns and shelves follow the new flags.
 */
public final class LiveSettings {
    private LiveSettings() {}

    /** apply a change from the flags {@code before} to the values now in the
     *  cache; returns how many players were told. */
    public static int changed(MinecraftServer server, int before) {
        // before must hold the flags from before the cache changed, or switched below marks the
        // wrong flags.
        int now = ServerBooks.features();
        int told = sendFeatures(server, now);
        // Each set bit is a flag that differs; e.g. before 0x18 and now 0x10 give 0x08.
        int switched = before ^ now;

        // the reading flag flipped: tell watchers each reader's new state
        if ((switched & Payloads.ServerFeatures.READING_POSE) != 0) {
            // Each reader's state is built for the new value, whichever way the flag flipped.
            boolean on = (now & Payloads.ServerFeatures.READING_POSE) != 0;
            for (ServerPlayer player : ServerBooks.readers(server.getPlayerList().getPlayers())) {
                ServerBooks.tellWatchers(player, ServerBooks.readingState(player, on));
            }
        }

        // re-send the blocks whose flags just changed
        boolean lecterns = (switched & (Payloads.ServerFeatures.BOOK_INFO | Payloads.ServerFeatures.CLOSED_LECTERNS)) != 0;
        // That includes BOOK_INFO, so a change in that bit re-sends lecterns as well as shelves.
        boolean shelves = (switched & Payloads.ServerFeatures.BOOK_INFO) != 0;
        if (lecterns || shelves) {
            for (ServerLevel level : server.getAllLevels()) {
                // Every level is walked, and only its ready-to-send chunks; the return value stays
                // the count of players told, not of blocks re-sent.
                level.getChunkSource().chunkMap.forEachReadyToSendChunk(
                    chunk -> resend(level, chunk, lecterns, shelves));
            }
        }
        // Players without scribe are not in this count.
        return told;
    }

    /** push the flags to every connection holding scribe; returns the count. */
    public static int sendFeatures(MinecraftServer server, int flags) {
        Payloads.ServerFeatures packet = new Payloads.ServerFeatures(flags);
        List<ServerPlayer> receivers = featureReceivers(server.getPlayerList().getPlayers());
        for (ServerPlayer player : receivers) {
            // One packet instance goes to every receiver.
            ServerPlayNetworking.send(player, packet);
        }
        return receivers.size();
    }

    /** the connections that get the flag push: those holding scribe. */
    public static List<ServerPlayer> featureReceivers(Collection<ServerPlayer> players) {
        List<ServerPlayer> receivers = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (Payloads.hasScribe(player)) {
                receivers.add(player);
            }
        }
        return receivers;
    }

    /** resend the loaded lecterns ({@code lecterns}) and shelves
     *  ({@code shelves}) of one chunk, so a changed flag shows without
     *  having to reload the chunk. Returns the re-sent positions. */
    public static List<BlockPos> resend(ServerLevel level, LevelChunk chunk, boolean lecterns, boolean shelves) {
        List<BlockPos> sent = new ArrayList<>();
        // A copy, so the loop never walks the chunk's live map while updates go out.
        for (BlockEntity entity : List.copyOf(chunk.getBlockEntities().values())) {
            if ((lecterns && entity instanceof LecternBlockEntity)
                || (shelves && entity instanceof ChiseledBookShelfBlockEntity)) {
                BlockPos pos = entity.getBlockPos();
                BlockState state = entity.getBlockState();
                // Old and new state are the same, so the block only gets re-sent and nothing in
                // the level changes.
                level.sendBlockUpdated(pos, state, state, 2);
                // Kept immutable so a later change to a mutable position cannot alter the list.
                sent.add(pos.immutable());
            }
        }
        return sent;
    }
}
