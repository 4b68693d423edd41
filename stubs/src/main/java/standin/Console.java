// Part of the stand-in for the Minecraft server (see README): runs the stand-in server on standard input and output.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class Console {
    private Console() {
    }

    /** args: the plug-in jar (or classes directory), then optionally the server folder (default ./server). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -cp <stand-in jar and its libraries> standin.Console <plugin.jar> [server folder]");
            System.exit(2);
        }
        File root = new File(args.length > 1 ? args[1] : "server");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = new Host(root, new File(args[0]), out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.isStopped() && (line = in.readLine()) != null) {
            host.run(line);
        }
        host.stop();
        out.flush();
    }
}
