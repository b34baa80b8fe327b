package scribe.client.io;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;

import scribe.Scribe;

/**
 * The system's own file window for picking or naming a book file, opened through SDL.
 */
public final class FileDialogs {
    private FileDialogs() {
    }

    /**
     * Opens the file window for picking one file.
     *
     * @return {@code false} if the window could not be opened
     */
    public static boolean open(Path start, Consumer<Path> chosen) {
        return show(false, start, chosen);
    }

    /** The same window, but instead of picking it names a place that may not exist yet. */
    public static boolean save(Path suggested, Consumer<Path> chosen) {
        return show(true, suggested, chosen);
    }

    private static boolean show(boolean save, Path location, Consumer<Path> chosen) {
        Minecraft minecraft = Minecraft.getInstance();
        ByteBuffer name = null;
        ByteBuffer pattern = null;
        ByteBuffer start = null;
        SDL_DialogFileFilter.Buffer filters = null;
        try {
            // memUTF8 allocates zero terminated memory outside the Java heap, which has to be
            // freed by hand.
            name = MemoryUtil.memUTF8("Books");
            // Endings without dots, separated by semicolons, make up a single filter entry.
            pattern = MemoryUtil.memUTF8("json;txt;md");
            start = MemoryUtil.memUTF8(location.toAbsolutePath().toString());
            filters = SDL_DialogFileFilter.calloc(1);
            filters.get(0).name(name).pattern(pattern);

            // SDL reads these buffers after this method has returned, because the window answers
            // later. So they are only freed once the answer has come.
            Native nativeParts = new Native(name, pattern, start, filters);
            // The answer can come on another thread. The result is passed on to the game thread
            // with execute.
            SDL_DialogFileCallback callback = SDL_DialogFileCallback.create((userdata, fileList, filter) -> {
                Path result = null;
                if (fileList != 0L) {
                    // The result is a zero terminated list, and an empty list means that nothing was picked
                    long first = MemoryUtil.memGetAddress(fileList);
                    if (first != 0L) {
                        // Only the first file is used, since picking several is turned off.
                        result = Path.of(MemoryUtil.memUTF8(first));
                    }
                }
                Path picked = result;
                minecraft.execute(() -> {
                    // Freed inside the queued task, so the callback is no longer running when it
                    // frees itself.
                    nativeParts.free();
                    if (picked != null) {
                        chosen.accept(picked);
                    }
                });
            });
            // Set afterwards, because the callback cannot refer to itself while it is created.
            nativeParts.callback = callback;

            long window = minecraft.getWindow().handle();
            if (save) {
                SDLDialog.SDL_ShowSaveFileDialog(callback, 0L, window, filters, start);
            } else {
                SDLDialog.SDL_ShowOpenFileDialog(callback, 0L, window, filters, start, false);
            }
            return true;
        } catch (Throwable e) {
            Scribe.LOGGER.warn("Could not open the file window", e);
            if (filters != null) {
                filters.free();
            }
            MemoryUtil.memFree(name);
            MemoryUtil.memFree(pattern);
            MemoryUtil.memFree(start);
            return false;
        }
    }

    /** Everything that has to stay alive until the window has been answered, after that it gets freed. */
    private static final class Native {
        private final ByteBuffer name;
        private final ByteBuffer pattern;
        private final ByteBuffer start;
        private final SDL_DialogFileFilter.Buffer filters;
        private SDL_DialogFileCallback callback;

        Native(ByteBuffer name, ByteBuffer pattern, ByteBuffer start, SDL_DialogFileFilter.Buffer filters) {
            this.name = name;
            this.pattern = pattern;
            this.start = start;
            this.filters = filters;
        }

        void free() {
            filters.free();
            MemoryUtil.memFree(name);
            MemoryUtil.memFree(pattern);
            MemoryUtil.memFree(start);
            if (callback != null) {
                callback.free();
            }
        }
    }
}
