package com.cyvotor.easyshare.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyvotor.easyshare.TestServer;
import com.diditransfer.tools.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetwork;

import com.cyvotor.easyshare.sdk.log.TransferLogger;
import com.cyvotor.easyshare.ui.entry.DocumentEntry;
import com.cyvotor.easyshare.ui.entry.ImageEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * One phone: a JVM of its own that runs one Robolectric class through JUnitCore, so the app's
 * singletons exist once per phone. A phone says lines that start with "PHONE " on its stdout and
 * reads lines from its stdin; it exits when its stdin closes. All it prints is kept in
 * target/phones.
 */
final class Phone implements AutoCloseable {
    private static final String TAG = "PHONE ";
    /**
     * Filled only inside a phone, by listen.
     */
    private static final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
    /**
     * Numbers the log files in start order, for example "03-sender.log" for the third phone.
     */
    private static final AtomicInteger started = new AtomicInteger();

    private final String name;
    private final Process process;
    private final Writer stdin;
    /**
     * said holds lines tagged "PHONE " without the tag, and output holds everything else, for
     * error messages.
     */
    private final List<String> said = new ArrayList<>();
    private final List<String> output = new ArrayList<>();
    private final File log;
    private boolean exited;

    /** Starts cls in a new JVM with the Robolectric settings of this one and the given -D settings. */
    Phone(String name, Class<?> cls, String... settings) throws IOException {
        this.name = name;
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("--add-opens=java.base/java.io=ALL-UNNAMED"); // lets Glide decode pictures
        // Forwarded so the child resolves Robolectric's jars and the server just as this JVM does.
        for (String key : new String[]{"robolectric.offline", "robolectric.dependency.dir",
                "robolectric.usePreinstrumentedJars", "java.io.tmpdir", "easyshare.server"}) {
            if (System.getProperty(key) != null) {
                cmd.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        cmd.add("-Drobolectric.logging=stdout"); // the app's log, kept in the phone's log file
        for (String setting : settings) {
            cmd.add("-D" + setting);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(cls.getName());
        log = new File("target/phones", String.format("%02d-%s.log", started.incrementAndGet(), name));
        log.getParentFile().mkdirs();
        // stderr is merged into stdout, so the one reader drains both and a full pipe cannot stall
        // the phone.
        process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                 Writer all = Files.newBufferedWriter(log.toPath(), StandardCharsets.UTF_8)) {
                for (String line; (line = out.readLine()) != null; ) {
                    all.write(line + "\n");
                    int tag = line.indexOf(TAG); // JUnitCore's dots may come first
                    // This synchronizes on the Phone, the monitor that await and take wait on.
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
            // Set on end of stream, so await stops waiting instead of running out its time.
            synchronized (this) {
                exited = true;
                notifyAll();
            }
        }, name + "-out");
        // A daemon thread, so it never keeps the coordinator's JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits for the phone to say a line starting with prefix, takes it out and returns it. */
    synchronized String await(String prefix, int seconds) throws InterruptedException {
        // 1000L keeps the product a long, so large second counts cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            for (int i = 0; i < said.size(); i++) {
                if (said.get(i).startsWith(prefix)) {
                    // A found line is removed, so each await consumes one line, and only the first
                    // match.
                    return said.remove(i);
                }
            }
            long left = end - System.currentTimeMillis();
            // Lines said before the exit are still found above; it fails only when none matches.
            if (left <= 0 || exited) {
                throw new AssertionError(name + " did not say \"" + prefix + "\"; it said " + said
                        + (exited ? " and exited" : "") + "; all its output is in " + log + "; the last:\n" + tail());
            }
            wait(left);
        }
    }

    /** The lines said so far that start with prefix, taken out. */
    synchronized List<String> take(String prefix) {
        List<String> lines = new ArrayList<>();
        // The index advances only when nothing was removed.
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
        // The flush makes the line reach the phone now. It throws once the phone is gone.
        stdin.flush();
    }

    private synchronized String tail() {
        // The last 20 untagged lines, or fewer.
        return String.join("\n", output.subList(Math.max(0, output.size() - 20), output.size()));
    }

    /** Closes the phone's stdin, so it ends, and kills it if it is still there after 10 s. */
    @Override
    public void close() throws InterruptedException {
        try {
            // listen in the phone halts it on end of stdin.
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
        TransferLogger.setLevel(19); // the engine's log goes into the phone's log
        Thread in = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    commands.add(line);
                }
            } catch (IOException ignored) {
                // treated as the end
            }
            // halt ends the JVM even while JUnitCore is still inside a test, and it runs no
            // shutdown hooks.
            Runtime.getRuntime().halt(0);
        }, "phone-in");
        in.setDaemon(true);
        in.start();
    }

    static void say(String line) {
        // Newlines become spaces, so one say is always one line for the coordinator.
        System.out.println(TAG + line.replace('\n', ' '));
        System.out.flush();
    }

    /** Creates the activity that the given one started, as Android would, and returns it. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The next start is only peeked, and it is taken below only once it matches. A different
        // activity ahead of it keeps this waiting until the 60 s limit.
        TestServer.await(cls.getSimpleName(), () -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()), 60);
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Runs the main looper for about the given time. */
    static void idle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        TestServer.await("the time", () -> System.currentTimeMillis() > end, 60);
    }

    /** Takes the next line the coordinator told this phone, if any. */
    static boolean heardAnything() {
        return commands.poll() != null;
    }

    /** Writes a file of random bytes under the external storage; returns it. */
    static File source(String name, int length) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[length];
        // The length seeds the generator, so both phones can derive the same bytes, and two files
        // of equal length are identical.
        new Random(length).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The picture that a sender selects: DCIM/beach.jpg, 200 000 bytes. */
    static ImageEntry picture() throws IOException {
        // The size given matches the 200 000 bytes written.
        return new ImageEntry(0, "", "beach.jpg", "", source("DCIM/beach.jpg", 200_000).getPath(),
                "", "beach", 200_000, 0, 0);
    }

    /** The document that a sender selects: Documents/notes.pdf, 70 001 bytes. */
    static DocumentEntry document() throws IOException {
        return new DocumentEntry(0, source("Documents/notes.pdf", 70_001).getPath(), "notes.pdf", 70_001, 1, 0);
    }

    /** A listener of the given interface that hands each call's name and arguments to onCall. */
    static <T> T listener(Class<T> type, BiConsumer<String, Object[]> onCall) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : (Object) 0;
            }
            onCall.accept(method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    /** Says "what relative-path md5" for each file below dir, leaving out hidden folders. */
    static void sayFiles(String what, File dir) throws Exception {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            // The cast lets a Stream be used in a for-each loop.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String path = dir.toPath().relativize(file).toString();
                // Only the first path element is checked: a top-level hidden entry is left out,
                // but hidden folders deeper down are not.
                if (!path.startsWith(".")) {
                    byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
                    // toString(16) drops leading zeros, so a digest can have fewer than 32 digits;
                    // compare only with values made the same way.
                    say(what + " " + path + " " + new BigInteger(1, md5).toString(16));
                }
            }
        }
    }

    /** Completes the app's request for the peer's network, as the radio does once it has joined. */
    static void joinNetwork(Context app) throws InterruptedException {
        ConnectivityManager radio = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app's callback must be registered before it can be completed.
        TestServer.await("the network request", () -> !shadowOf(radio).getNetworkCallbacks().isEmpty(), 30);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(radio).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /** Taps "next" on the transfer checklist when the home screen shows it, as the user would. */
    static void passChecklist(FragmentActivity activity) throws InterruptedException {
        // The checklist needs time to appear. When it is absent, nothing is tapped.
        idle(300);
        Fragment checklist = activity.getSupportFragmentManager().findFragmentByTag("TransferPrepareDialog");
        if (checklist instanceof DialogFragment && ((DialogFragment) checklist).getDialog() != null) {
            ((DialogFragment) checklist).getDialog().findViewById(R.id.next_step).performClick();
            idle(300);
        }
    }

    /** Runs the main looper until the coordinator tells this phone a line; returns it. */
    static String heard(int seconds) throws InterruptedException {
        String[] line = new String[1];
        // The line is polled inside the condition, so it is taken the moment it arrives.
        TestServer.await("a line from the coordinator", () -> (line[0] = commands.poll()) != null, seconds);
        return line[0];
    }
}
