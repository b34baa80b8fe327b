// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
// What the README's run command (exec:java) starts: the host example (host.Main) in a Java of its own, with the
// host's Java agent (host.MixinAgent) that applies the mods' mixins and the same class path, taking the same
// standard input and output.
package host;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Launch {
	private Launch() {
	}

	public static void main(String[] args) throws Exception {
		Path agent = location(MixinAgent.class.getProtectionDomain().getCodeSource().getLocation());
		if (!agent.toString().endsWith(".jar")) {
			throw new IllegalStateException("The host's Java agent is a jar: build with `package` (" + agent + ")");
		}
		List<String> classPath = new ArrayList<>();
		for (URL url : ((URLClassLoader) Launch.class.getClassLoader()).getURLs()) {
			classPath.add(location(url).toString());
		}
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-javaagent:" + agent, "-cp", String.join(File.pathSeparator, classPath), Main.class.getName()));
		command.addAll(List.of(args));
		int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
		if (exit != 0) {
			throw new IllegalStateException("The host stopped with exit code " + exit);
		}
	}

	private static Path location(URL url) throws URISyntaxException {
		return Path.of(url.toURI());
	}
}
