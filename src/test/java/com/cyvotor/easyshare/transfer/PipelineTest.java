package com.cyvotor.easyshare.transfer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Two phones, each in its own JVM under Robolectric (the transfer managers are singletons, one
 * side each): the receiver serves through WifiApFactory, the sender joins it on 127.0.0.1 as the
 * app does and sends a picture and a document through SendManager.
 */
public class PipelineTest {

    @Test
    public void picture_and_document_land_in_the_receivers_folder_and_history() throws Exception {
        try (Phone receiver = new Phone("receiver", ReceiverPhone.class);
             Phone sender = new Phone("sender", SenderPhone.class)) {
            // Both sides must be up before "send": the sender connects as soon as it is told, so
            // the receiver's server has to be listening first.
            receiver.await("READY", 90);
            sender.await("READY", 90);
            sender.tell("send");
            // 2 files and 200000 + 70001 = 270001 bytes; the sender's observer writes a
            // ShareResult as "count/bytes".
            assertEquals("onSendEnd 2/270001", sender.await("onSendEnd", 60));
            assertEquals("END 2 files 270001 bytes", receiver.await("END", 60));
            // DONE comes after the receiver has said its history rows and files, so the take calls
            // below see all of them.
            receiver.await("DONE", 30);

            // the observer heard each file start, reach 100 % and finish, and the overall progress
            for (String file : new String[]{"beach.jpg 200000", "notes.pdf 70001"}) {
                // Each entry is "name size"; the size is the byte count expected in the 100 %
                // progress line.
                String name = file.split(" ")[0];
                sender.await("onEntryStart " + name, 0);
                sender.await("onEntryProgress " + name + " 100 " + file.split(" ")[1], 0);
                sender.await("onEntryFinished " + name, 0);
            }
            sender.await("onProgressReport 100 270001 270001", 0);
            // both files under the receive folder, byte for byte, and in the history
            List<String> sent = sender.take("SOURCE");
            assertEquals(Arrays.asList("RECEIVED files/notes.pdf " + md5(sent, "notes.pdf"),
                    "RECEIVED pictures/beach.jpg " + md5(sent, "beach.jpg")), sorted(receiver.take("RECEIVED")));
            assertEquals(Arrays.asList("HISTORY DOCUMENT /files/notes.pdf", "HISTORY IMAGE /pictures/beach.jpg"),
                    sorted(receiver.take("HISTORY")));
        }
    }

    @Test
    public void a_receiver_without_room_refuses_and_nothing_is_sent() throws Exception {
        try (Phone receiver = new Phone("receiver", ReceiverPhone.class, "phone.room=none");
             Phone sender = new Phone("sender", SenderPhone.class)) {
            receiver.await("READY", 90);
            sender.await("READY", 90);
            sender.tell("send");
            // packet 105: the sender pauses, the receiver's listeners hear the refusal
            sender.await("onPause", 60);
            receiver.await("onTransferStart", 10);
            // No end packet comes after a refusal, so the receiver is told to report; otherwise it
            // would wait until its 90 s timeout.
            receiver.tell("report");
            receiver.await("DONE", 30);
            assertEquals("[]", receiver.take("HISTORY").toString());
            assertEquals("[]", receiver.take("RECEIVED").toString());
            // No entry may have started or resumed: the refusal stops the send before any file
            // goes out.
            assertEquals("[]", sender.take("onEntry").toString());
            assertEquals("[]", sender.take("onResume").toString());
        }
    }

    /**
     * Matching "SOURCE name " with the trailing space keeps one name from matching a longer name
     * that starts with it. Fails the test if the file was never listed.
     */
    private static String md5(List<String> lines, String name) {
        for (String line : lines) {
            if (line.startsWith("SOURCE " + name + " ")) {
                return line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        throw new AssertionError("no " + name + " in " + lines);
    }

    private static List<String> sorted(List<String> lines) {
        // Sorts in natural order, in place, so the list handed in is changed too.
        lines.sort(null);
        return lines;
    }
}
