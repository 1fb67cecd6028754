package com.cyvotor.easyshare.transfer;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * One phone: a JVM of its own that runs one Robolectric class through JUnitCore, so the app's
 * singletons exist once per phone. A phone says lines that start with "PHONE " on its stdout and
 * reads lines from its stdin; it exits when its stdin closes.
 */
final class Phone implements AutoCloseable {
    private static final String TAG = "PHONE ";
    private static final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();

    private final String name;
    private final Process process;
    private final Writer stdin;
    private final List<String> said = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private boolean exited;

    /** Starts cls in a new JVM with the Robolectric settings of this one and the given -D settings. */
    Phone(String name, Class<?> cls, String... settings) throws IOException {
        this.name = name;
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String key : new String[]{"robolectric.offline", "robolectric.dependency.dir",
                "robolectric.usePreinstrumentedJars", "java.io.tmpdir", "easyshare.server"}) {
            if (System.getProperty(key) != null) {
                cmd.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        for (String setting : settings) {
            cmd.add("-D" + setting);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(cls.getName());
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    int tag = line.indexOf(TAG); // JUnitCore's dots may come first
                    synchronized (this) {
                        if (tag >= 0) {
                            said.add(line.substring(tag + TAG.length()));
                        } else {
                            output.add(line);
                        }
                        notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the phone is gone
            }
            synchronized (this) {
                exited = true;
                notifyAll();
            }
        }, name + "-out");
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for the phone to say a line starting with prefix, takes it out and returns it. */
    synchronized String await(String prefix, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            for (int i = 0; i < said.size(); i++) {
                if (said.get(i).startsWith(prefix)) {
                    return said.remove(i);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0 || exited) {
                throw new AssertionError(name + " did not say \"" + prefix + "\"; it said " + said
                        + (exited ? " and exited" : "") + "; its last output:\n" + tail());
            }
            wait(left);
        }
    }

    /** The lines said so far that start with prefix, taken out. */
    synchronized List<String> take(String prefix) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < said.size(); ) {
            if (said.get(i).startsWith(prefix)) {
                lines.add(said.remove(i));
            } else {
                i++;
            }
        }
        return lines;
    }

    void tell(String line) throws IOException {
        stdin.write(line + "\n");
        stdin.flush();
    }

    private synchronized String tail() {
        return String.join("\n", output.subList(Math.max(0, output.size() - 60), output.size()));
    }

    /** Closes the phone's stdin, so it ends, and kills it if it is still there after 10 s. */
    @Override
    public void close() throws InterruptedException {
        try {
            stdin.close();
        } catch (IOException ignored) {
            // already gone
        }
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }

    // ---- inside a phone ----

    /** Starts reading this phone's stdin; its end ends the phone. */
    static void listen() {
        Thread in = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (IOException ignored) {
                // treated as the end
            }
            Runtime.getRuntime().halt(0);
        }, "phone-in");
        in.setDaemon(true);
        in.start();
    }

    static void say(String line) {
        System.out.println(TAG + line.replace('\n', ' '));
        System.out.flush();
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    static void pump(String what, BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Takes the next line the coordinator told this phone, if any. */
    static boolean heardAnything() {
        return commands.poll() != null;
    }

    /** Says "what relative-path md5" for each file below dir, leaving out hidden folders. */
    static void sayFiles(String what, File dir) throws Exception {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String path = dir.toPath().relativize(file).toString();
                if (!path.startsWith(".")) {
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
                    say(what + " " + path + " " + new BigInteger(1, md5).toString(16));
                }
            }
        }
    }

    /** Runs the main looper until the coordinator tells this phone a line; returns it. */
    static String heard(int seconds) throws InterruptedException {
        String[] line = new String[1];
        pump("a line from the coordinator", () -> (line[0] = commands.poll()) != null, seconds);
        return line[0];
    }
}
