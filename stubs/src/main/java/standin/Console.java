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

    /** args: the plug-in jar; the server folder is ./server. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -jar minecraft-standin-1.0.jar <plugin.jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Host host = new Host(new File("server"), new File(args[0]), out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.isStopped() && (line = in.readLine()) != null) {
            host.run(line);
        }
        host.stop();
    }
}
