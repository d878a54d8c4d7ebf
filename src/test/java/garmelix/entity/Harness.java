/*
 * Runs the scenario server as a child process and the MIDlet inside MicroEmulator, then lets tests
 * poll for what happens. start picks a free port, serve launches the server and copies its merged
 * output line by line into the shared log, and boot rewrites the JAD's port and starts the
 * emulator on it. await scans that log under its lock, until polls any condition, and pixel and
 * texts repaint the game canvas to read what it would show.
 */
package garmelix.entity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the server stand-in with a scenario from stubs/ and the MIDlet in MicroEmulator, in
 * this JVM (one a test class: surefire forks a JVM for each), and waits on what comes back.
 */
public final class Harness {
    /**
     * The reader thread appends and the await methods scan, and both lock on the list itself.
     * Nothing here clears it, so a line's index stays valid for the whole JVM.
     */
    public static final List<String> log = new ArrayList<String>();
    private static Process server;

    public static void start(String scenario) throws Exception {
        int port = freePort();
        serve(port, scenario);
        boot(port);
    }

    /**
     * Binding port 0 lets the OS choose an unused port; the probe is closed so the server process
     * can bind the same number.
     */
    public static int freePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    public static void serve(int port, String scenario) throws Exception {
        // The java launcher runs the server's source file directly; error output is merged into
        // standard output, so its lines reach the log too.
        server = new ProcessBuilder("java", "stubs/GameServer.java", String.valueOf(port), "stubs/" + scenario)
                .redirectErrorStream(true).start();
        // The hook reads the static field when the JVM exits, so after a second serve it destroys
        // the newest process.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
                // Reads until the process's output ends, adding each line under the log's lock.
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (log) {
                        log.add(line);
                    }
                }
            } catch (Exception e) {
            }
        }).start();
        // Returns only once the server has printed a line with listening, so boot cannot try to
        // connect before the port is open; after 20 s it fails with an AssertionError.
        await("listening", 20000);
    }

    public static void boot(int port) throws Exception {
        File jad = File.createTempFile("garmelix", ".jad");
        FileWriter out = new FileWriter(jad);
        for (String line : java.nio.file.Files.readAllLines(new File("src/main/jad/garmelix.jad").toPath())) {
            // Copies the JAD line by line and swaps only the Server-Port line for the chosen port.
            out.write(line.startsWith("Server-Port:") ? "Server-Port: " + port + "\n" : line + "\n");
        }
        out.close();
        // The 240 by 320 screen matches the sizes that pixel and texts assume, and the system
        // class loader lets tests read the MIDlet's static fields such as GameCanvas.instance.
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--appclassloader", "system", "--propertiesjad", jad.getAbsolutePath(), "garmelix.Main2"});
    }

    /**
     * The first line of the stand-in's log from index from on that contains text.
     */
    public static int await(String text, int from, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (log) {
                for (int i = from; i < log.size(); ++i) {
                    if (log.get(i).contains(text)) {
                        return i;
                    }
                }
            }
            Thread.sleep(50);
        }
        // The failure message carries the whole log.
        throw new AssertionError("no \"" + text + "\" in " + log);
    }

    public static String await(String text, long millis) throws Exception {
        // Searches from the start of the log and returns the matching line itself rather than its
        // index.
        return log.get(await(text, 0, millis));
    }

    /**
     * The colour at x, y of the canvas as it paints now.
     */
    public static int pixel(int x, int y) {
        // Paints into a fresh off-screen image; the mask drops the alpha byte, so 0xFF8B5A2B comes
        // back as 0x8B5A2B.
        Image image = Image.createImage(240, 320);
        GameCanvas.instance.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public static void until(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once, even with millis 0.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The texts painted at x, but the soft-key bar's, each with "|". */
    public static String texts(int x) {
        StringBuilder b = new StringBuilder();
        // This Graphics records only the drawString calls at column x, leaving out text at y 302.
        // Its other methods draw nothing, and its clip reports the full 240 by 320 area.
        GameCanvas.instance.paint(new Graphics() {
            public void drawString(String s, int sx, int y, int a) {
                if (sx == x && y != 302) b.append(s).append('|');
            }
            public void drawImage(Image i, int x, int y, int a) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void clipRect(int x, int y, int w, int h) {}
            public void setClip(int x, int y, int w, int h) {}
            public void setColor(int c) {}
            public void setFont(Font f) {}
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 240; }
            public int getClipHeight() { return 320; }
        });
        return b.toString();
    }
}
