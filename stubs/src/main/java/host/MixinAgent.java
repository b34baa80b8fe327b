// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
// The Java agent that applies the mods' mixins, as Fabric Loader does: before the game's first class loads it starts
// sponge-mixin (with HostMixinService) and MixinExtras, adds every mixin config that a fabric.mod.json on the class
// path names, and runs the mixin transformer over each class the JVM loads. One class loader holds everything, so
// the host, the mod and the tests see the same classes. Set by the run command and by the tests:
// `-javaagent:stubs/target/stubs-1.0.0.jar`.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
	/** Classes of the JDK and of the libraries, which no mixin targets. */
	private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
		"com/llamalad7/", "org/objectweb/", "com/google/", "org/slf4j/", "org/junit/", "org/opentest4j/", "org/apache/",
		"it/unimi/", "io/netty/", "org/lwjgl/", "org/joml/", "org/jspecify/", "host/"};
	private static final List<Config> CONFIGS = new ArrayList<>();
	/** The configs as the library reads them: without the mixins that are not in the build. */
	static final Map<String, byte[]> CONFIG_TEXT = new HashMap<>();
	private static final List<String> NOT_IN_BUILD = new ArrayList<>();
	private static IMixinTransformer transformer;
	private static Throwable failure;

	private MixinAgent() {
	}

	public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException, IOException {
		System.setProperty("mixin.bootstrapService", HostMixinService.class.getName());
		System.setProperty("mixin.service", HostMixinService.class.getName());
		MixinBootstrap.init();
		// The host is a client with its integrated server, so client mixins apply too.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (Map.Entry<String, String> config : configs().entrySet()) {
			Mixins.addConfiguration(config.getKey());
			for (Config added : Mixins.getConfigs()) {
				if (!CONFIGS.contains(added)) {
					// As Fabric Loader does: the mod's id in the library's messages, and today's rules.
					added.getConfig().decorate(FabricUtil.KEY_MOD_ID, config.getValue());
					added.getConfig().decorate(FabricUtil.KEY_COMPATIBILITY, FabricUtil.COMPATIBILITY_LATEST);
					CONFIGS.add(added);
				}
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		transformer = HostMixinService.createTransformer();
		MixinExtrasBootstrap.init();
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				return loader == null || name == null || redefined != null ? null : MixinAgent.transform(name, bytes);
			}
		});
	}

	/** The mixin configs that the mods' fabric.mod.json files name, with the mod's id (client ones too: the host is a client). */
	private static Map<String, String> configs() throws IOException {
		Map<String, String> configs = new LinkedHashMap<>();
		for (URL url : Collections.list(MixinAgent.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				if (mod.has("mixins")) {
					for (JsonElement entry : mod.getAsJsonArray("mixins")) {
						String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
						configs.put(config, mod.get("id").getAsString());
						leaveOutMissing(config);
					}
				}
			}
		}
		return configs;
	}

	/** Leaves out of the config each mixin whose class is not in the build (as the host skips such entry points). */
	private static void leaveOutMissing(String config) throws IOException {
		ClassLoader loader = MixinAgent.class.getClassLoader();
		JsonObject json;
		try (Reader reader = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		}
		String pkg = json.get("package").getAsString();
		for (String side : List.of("mixins", "client", "server")) {
			if (json.has(side)) {
				JsonArray kept = new JsonArray();
				for (JsonElement mixin : json.getAsJsonArray(side)) {
					String name = pkg + "." + mixin.getAsString();
					if (loader.getResource(name.replace('.', '/') + ".class") != null) {
						kept.add(mixin);
					} else {
						NOT_IN_BUILD.add(name);
					}
				}
				json.add(side, kept);
			}
		}
		CONFIG_TEXT.put(config, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] transform(String name, byte[] bytes) {
		for (String prefix : SKIPPED) {
			if (name.startsWith(prefix)) {
				return null;
			}
		}
		String className = name.replace('/', '.');
		HostMixinService.LOADED.add(className);
		try {
			byte[] result = transformer.transformClassBytes(className, className, bytes);
			return result == bytes ? null : result;
		} catch (Throwable t) {
			// The JVM would load the class unchanged and drop the error: keep it for the start to stop with.
			synchronized (MixinAgent.class) {
				if (failure == null) {
					failure = t;
				}
			}
			return null;
		}
	}

	/**
	 * Applies every mixin now, as the game applies them when it loads their targets: loads each target class (without
	 * initializing it). A mixin that could not apply stops the start with the library's message. Gives back the
	 * mixins that the configs list and the build doesn't hold.
	 */
	public static List<String> applyAll() {
		if (transformer == null) {
			throw new IllegalStateException("The mixins are not applied: start with -javaagent:stubs/target/stubs-1.0.0.jar");
		}
		for (Config config : CONFIGS) {
			for (String target : config.getConfig().getTargets()) {
				try {
					Class.forName(target.replace('/', '.'), false, MixinAgent.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("Mixin target " + target + " of " + config.getName() + " is not in the stand-in", e);
				}
			}
		}
		if (failure != null) {
			Throwable cause = failure;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			throw new IllegalStateException("Mixin apply failed: " + cause.getMessage(), failure);
		}
		return NOT_IN_BUILD;
	}
}
