package com.cyvotor.easyshare.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.cyvotor.easyshare.sdk.config.FileMeta;
import com.cyvotor.easyshare.sdk.nio.NioProcessor;
import com.cyvotor.easyshare.sdk.nio.model.FileInfo;
import com.cyvotor.easyshare.sdk.wifi.WifiApAdmin;
import com.cyvotor.easyshare.sdk.wifi.listener.ProgressHandler;
import com.cyvotor.easyshare.util.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.function.BiConsumer;

/**
 * Two NioProcessors in one JVM: one serves on port 1317, the other finds it through the
 * easyshare.host setting (127.0.0.1) and sends files, which the server pulls into its receive
 * folder. The events awaited are ProgressHandler's; onReceiveFileFailed also reports a requested
 * file that the sender does not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the engine needs no app start-up
public class EngineTest {

    private final Recorder serverEvents = new Recorder();
    private final Recorder clientEvents = new Recorder();
    private NioProcessor server;
    private NioProcessor client;
    private FileMeta serverPeer;
    private FileMeta clientPeer;
    private File sourceDir;

    @Before
    public void connect() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("easyshare.host", "127.0.0.1");
        sourceDir = Files.createTempDirectory("engine-src").toFile();

        server = new NioProcessor(RuntimeEnvironment.getApplication());
        server.createLocalDevice("server", "Server", 0);
        Thread.sleep(5); // device ids are the creation time in milliseconds
        client = new NioProcessor(RuntimeEnvironment.getApplication());
        client.createLocalDevice("client", "Client", 0);
        assertEquals(1317, server.getLocalDevice().state);
        assertTrue(server.start(1, serverEvents.handler(), true));
        assertTrue(client.start(1, clientEvents.handler(), false));

        FileMeta hotspot = new FileMeta();
        hotspot.checksum = WifiApAdmin.getLocalIpAddress();
        hotspot.state = server.getLocalDevice().state;
        client.connect(hotspot);
        clientPeer = (FileMeta) serverEvents.await("onPeerAttached", 0)[0];
        serverPeer = (FileMeta) clientEvents.await("onPeersUpdated", 0)[0];
        assertEquals(client.getLocalDevice().size, clientPeer.size);
        assertEquals(server.getLocalDevice().size, serverPeer.size);
    }

    @After
    public void close() throws InterruptedException {
        client.close();
        server.close();
        // the server's port is free again once its reset reaches the main looper
        long end = System.currentTimeMillis() + 10000;
        while (!serverEvents.names().contains("onReset") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void twoFilesArriveWithTheSameBytes() throws Exception {
        FileInfo a = source("a.bin", 3 * 1024 * 1024 + 17, 1);
        FileInfo b = source("b.txt", 10, 2);
        client.sendFiles(serverPeer, Arrays.asList(a, b));
        pullOfferedList();

        serverEvents.await("onFileReceived", a.createdAt);
        serverEvents.await("onFileReceived", b.createdAt);
        serverEvents.await("onAllFilesReceived", 0);
        clientEvents.await("onFileSent", a.createdAt);
        clientEvents.await("onFileSent", b.createdAt);
        assertArrayEquals(Files.readAllBytes(new File(a.id).toPath()), Files.readAllBytes(received(a).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(b.id).toPath()), Files.readAllBytes(received(b).toPath()));
    }

    @Test
    public void cancelAndUnknownFileEndInTheirOwnPaths() throws Exception {
        // A file never offered is asked for first: the sender answers "not found" and the
        // receiver skips it; the connection must still serve the next list.
        FileInfo ghost = new FileInfo();
        ghost.id = new File(sourceDir, "never-offered.bin").getPath();
        ghost.size = 5;
        ghost.hash = "EngineTest/never-offered.bin";
        ghost.createdAt = 9;
        server.startFileTransfer(clientPeer, sourceDir.getPath(), Arrays.asList(ghost));
        serverEvents.await("onReceiveFileFailed", ghost.createdAt);
        assertEquals(800, ((FileInfo) clientEvents.await("onSendFileFailed", ghost.createdAt)[1]).retryCount);
        assertFalse(received(ghost).exists());

        // The third file is cancelled by the sender as it begins; both sides report it.
        FileInfo a = source("a.bin", 70000, 1);
        FileInfo b = source("b.bin", 20, 2);
        FileInfo c = source("c.bin", 2 * 1024 * 1024, 3);
        clientEvents.onCall = (name, args) -> {
            if (name.equals("onSendFileBegin") && ((FileInfo) args[1]).createdAt == c.createdAt) {
                client.cancelSendOneFile((FileMeta) args[0], (FileInfo) args[1]);
            }
        };
        client.sendFiles(serverPeer, Arrays.asList(a, b, c));
        pullOfferedList();

        clientEvents.await("onSendFileCancelled", c.createdAt);
        serverEvents.await("onReceiveFileCancelled", c.createdAt);
        serverEvents.await("onAllFilesReceived", 0);
        assertFalse(received(c).exists());
        assertFalse(new File(received(c).getPath() + "_").exists());
        assertArrayEquals(Files.readAllBytes(new File(b.id).toPath()), Files.readAllBytes(received(b).toPath()));
    }

    @Test
    public void aNameTakenElevenTimesArrivesAsTheTwelfthAndOverwritesNone() throws Exception {
        FileInfo photo = source("photo.jpg", 10, 1);
        File dir = received(photo).getParentFile();
        dir.mkdirs();
        for (int n = 0; n <= 10; n++) {
            Files.write(new File(dir, n == 0 ? "photo.jpg" : "photo(" + n + ").jpg").toPath(), new byte[]{(byte) n});
        }
        client.sendFiles(serverPeer, Arrays.asList(photo));
        pullOfferedList();

        serverEvents.await("onFileReceived", photo.createdAt);
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(dir, "photo(2).jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(photo.id).toPath()),
                Files.readAllBytes(new File(dir, "photo(11).jpg").toPath()));
    }

    @Test
    public void aRefusedConnectionIsReportedAsAFailedConnect() throws Exception {
        FileMeta nobody = new FileMeta();
        nobody.checksum = WifiApAdmin.getLocalIpAddress();
        try (ServerSocket closed = new ServerSocket(0)) {
            nobody.state = closed.getLocalPort();
        }
        client.connect(nobody);
        assertSame(nobody, clientEvents.await("onConnectFailed", 0)[0]);
    }

    @Test
    public void aFileInfoAndItsCopyAreOneKeyInAHashSet() throws Exception {
        FileInfo a = source("a.bin", 10, 1);
        assertEquals(1, new HashSet<>(Arrays.asList(a, a.copy())).size());
    }

    private void pullOfferedList() throws InterruptedException {
        Object[] offer = serverEvents.await("onFilesReady", 0);
        @SuppressWarnings("unchecked")
        List<FileInfo> files = (List<FileInfo>) offer[1];
        assertTrue(server.startFileTransfer((FileMeta) offer[0], sourceDir.getPath(), files) > 0);
    }

    private FileInfo source(String name, int length, long id) throws Exception {
        byte[] bytes = new byte[length];
        new Random(id).nextBytes(bytes);
        File file = new File(sourceDir, name);
        Files.write(file.toPath(), bytes);
        FileInfo info = new FileInfo();
        info.id = file.getPath();
        info.name = name;
        info.size = length;
        info.hash = "EngineTest/" + name;
        info.createdAt = id;
        return info;
    }

    private static File received(FileInfo info) {
        return new File(StorageUtils.getReceiveDir() + info.hash);
    }

    /** Records every ProgressHandler call; canHandle answers true. */
    private static class Recorder {
        final List<Object[]> calls = new ArrayList<>();
        volatile BiConsumer<String, Object[]> onCall;

        ProgressHandler handler() {
            return (ProgressHandler) Proxy.newProxyInstance(ProgressHandler.class.getClassLoader(),
                    new Class<?>[]{ProgressHandler.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0] : (Object) 0;
                        }
                        synchronized (calls) {
                            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                            call[0] = method.getName();
                            if (args != null) {
                                System.arraycopy(args, 0, call, 1, args.length);
                            }
                            calls.add(call);
                            calls.notifyAll();
                        }
                        BiConsumer<String, Object[]> hook = onCall;
                        if (hook != null) {
                            hook.accept(method.getName(), args);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    });
        }

        /** Waits for a call by name (and, when fileId is not 0, about that file); returns its arguments. */
        Object[] await(String name, long fileId) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            synchronized (calls) {
                while (true) {
                    for (Object[] call : calls) {
                        if (call[0].equals(name) && (fileId == 0 || aboutFile(call, fileId))) {
                            return Arrays.copyOfRange(call, 1, call.length);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        throw new AssertionError("no " + name + " for " + fileId + "; calls: " + names());
                    }
                    calls.wait(left);
                }
            }
        }

        private static boolean aboutFile(Object[] call, long fileId) {
            for (Object arg : call) {
                if (arg instanceof FileInfo && ((FileInfo) arg).createdAt == fileId) {
                    return true;
                }
            }
            return false;
        }

        List<String> names() {
            List<String> names = new ArrayList<>();
            synchronized (calls) {
                for (Object[] call : calls) {
                    names.add((String) call[0]);
                }
            }
            return names;
        }
    }
}
