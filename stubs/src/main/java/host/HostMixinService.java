// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
// The mixin service that sponge-mixin asks its host for: class bytes and class lookup from the one class loader
// that holds the game, the mod and the libraries, the global properties, and a logger that writes through slf4j.
package host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Serves sponge-mixin as its host: class lookups and class-file bytes come from the class loader
 * that loaded this class, global properties live in one static concurrent map keyed by the name
 * inside each resolved key, and library messages go to slf4j. Setting a property to null removes
 * it, so getters then give null or the default. offer keeps the transformer factory when the
 * library hands it over, so createTransformer works only after that call. isClassLoaded reads
 * LOADED, a set filled by other code, after turning slashes in the name into dots. getClassNode
 * parses the class bytes as they are on the class path, whatever runTransformers says.
 */
public final class HostMixinService extends MixinServiceAbstract
		implements IMixinServiceBootstrap, IClassProvider, IClassBytecodeProvider, IClassTracker, IGlobalPropertyService {
	private static final ClassLoader LOADER = HostMixinService.class.getClassLoader();
	private static final Map<String, Object> PROPERTIES = new ConcurrentHashMap<>();
	/** Classes the JVM has loaded since the agent started (names with dots). */
	static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
	private static IMixinTransformerFactory factory;

	/** The mixin transformer, created once the library has offered its factory. */
	static IMixinTransformer createTransformer() {
		return factory.createTransformer();
	}

	@Override
	public String getName() {
		return "Host";
	}

	@Override
	public String getServiceClassName() {
		return HostMixinService.class.getName();
	}

	@Override
	public void bootstrap() {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory offered) {
			factory = offered;
		}
		super.offer(internal);
	}

	@Override
	public CompatibilityLevel getMaxCompatibilityLevel() {
		return CompatibilityLevel.JAVA_25;
	}

	@Override
	public IClassProvider getClassProvider() {
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider() {
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider() {
		return null;
	}

	@Override
	public IClassTracker getClassTracker() {
		return this;
	}

	@Override
	public IMixinAuditTrail getAuditTrail() {
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents() {
		return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
	}

	@Override
	public IContainerHandle getPrimaryContainer() {
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		byte[] config = MixinAgent.CONFIG_TEXT.get(name);
		return config != null ? new ByteArrayInputStream(config) : LOADER.getResourceAsStream(name);
	}

	@Override
	protected ILogger createLogger(String name) {
		return new Slf4jLogger(name);
	}

	// IClassProvider

	@Override
	public URL[] getClassPath() {
		return new URL[0];
	}

	@Override
	public Class<?> findClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, LOADER);
	}

	@Override
	public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, LOADER);
	}

	@Override
	public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, LOADER);
	}

	// IClassBytecodeProvider: the class as it is on the class path, before any transformer

	@Override
	public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true, 0);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(node, readerFlags);
			return node;
		}
	}

	// IClassTracker

	@Override
	public void registerInvalidClass(String name) {
	}

	@Override
	public boolean isClassLoaded(String name) {
		return LOADED.contains(name.replace('/', '.'));
	}

	@Override
	public String getClassRestrictions(String name) {
		return "";
	}

	// IGlobalPropertyService

	private record Key(String name) implements IPropertyKey {
	}

	@Override
	public IPropertyKey resolveKey(String name) {
		return new Key(name);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key) {
		return (T) PROPERTIES.get(((Key) key).name());
	}

	@Override
	public void setProperty(IPropertyKey key, Object value) {
		if (value == null) {
			PROPERTIES.remove(((Key) key).name());
		} else {
			PROPERTIES.put(((Key) key).name(), value);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(IPropertyKey key, T defaultValue) {
		return (T) PROPERTIES.getOrDefault(((Key) key).name(), defaultValue);
	}

	@Override
	public String getPropertyString(IPropertyKey key, String defaultValue) {
		Object value = PROPERTIES.get(((Key) key).name());
		return value != null ? value.toString() : defaultValue;
	}

	/** The library's log, written through slf4j. */
	private static final class Slf4jLogger extends LoggerAdapterAbstract {
		private final Logger logger;

		Slf4jLogger(String name) {
			super(name);
			logger = LoggerFactory.getLogger(name);
		}

		@Override
		public String getType() {
			return "slf4j";
		}

		@Override
		public void catching(Level level, Throwable t) {
			log(level, "Catching " + t, t);
		}

		@Override
		public void log(Level level, String message, Object... params) {
			switch (level) {
				case FATAL, ERROR -> logger.error(message, params);
				case WARN -> logger.warn(message, params);
				case INFO -> logger.info(message, params);
				case DEBUG -> logger.debug(message, params);
				case TRACE -> logger.trace(message, params);
			}
		}

		@Override
		public void log(Level level, String message, Throwable t) {
			log(level, message, new Object[] {t});
		}

		@Override
		public <T extends Throwable> T throwing(T t) {
			log(Level.WARN, "Throwing " + t, t);
			return t;
		}
	}
}
