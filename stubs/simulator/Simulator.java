// Stand-in for the simulator plugin, the program on the flight simulator's PC that the app's
// FSConnector talks to (see README). It is not the plugin: it reads no simulator and only replays
// a file. It listens on port 27015 and sends each app that connects the lines of the given file,
// one JSON object a line (position lines and flight plan lines), one line a second, then keeps the
// connection open until the app closes it.
//
// Run: java stubs/simulator/Simulator.java stubs/simulator/flight.jsonl [seconds between lines]

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Simulator {
    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
        long pause = (long) (1000 * (args.length > 1 ? Double.parseDouble(args[1]) : 1));
        try (ServerSocket server = new ServerSocket(27015)) {
            System.out.println("Simulator stand-in listening on port 27015");
            while (true) {
                try (Socket app = server.accept()) {
                    System.out.println("App connected from " + app.getInetAddress().getHostAddress());
                    Writer out = new OutputStreamWriter(app.getOutputStream(), StandardCharsets.UTF_8);
                    for (String line : lines) {
                        if (line.trim().isEmpty())
                            continue;
                        out.write(line + "\n");
                        out.flush();
                        Thread.sleep(pause);
                    }
                    // Keep the connection open until the app closes it.
                    InputStream in = app.getInputStream();
                    while (in.read() != -1) {
                    }
                    System.out.println("App disconnected");
                } catch (java.io.IOException e) {
                    System.out.println("Connection ended: " + e.getMessage());
                }
            }
        }
    }
}
