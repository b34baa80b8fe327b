// The host example of the stand-in: starts the game in a folder (default run/) and takes one input a line from
// standard input, printing what each one gives back. `quit` or the end of input stops it, after naming the textures
// and sprites drawn that the resources lack.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"));
		System.out.print(Host.output());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.strip().equals("quit"); line = in.readLine()) {
			System.out.println("> " + line);
			System.out.print(host.input(line));
		}
		// The game logs each texture it cannot load; the host ends with them all.
		java.util.Set<String> missing = net.minecraft.client.Minecraft.getInstance().getTextureManager().missing();
		System.out.println("Textures and sprites drawn that the resources lack: " + (missing.isEmpty() ? "none" : String.join(", ", missing)));
		host.stop();
	}
}
