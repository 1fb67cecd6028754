package com.cyvotor.easyshare.transfer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * The receive and send screens on two phones, each in its own JVM under Robolectric: Receive
 * shows a QR code, Send scans it, and both screens show the files going across.
 */
public class ScreensTest {

    @Test
    public void the_receivers_qr_code_leads_the_sender_to_send_and_both_screens_show_the_files() throws Exception {
        try (Phone receiver = new Phone("receiver", ReceiverScreens.class);
             Phone sender = new Phone("sender", SenderScreens.class)) {
            // The line is "QR <path>"; substring(3) leaves the path of the drawn PNG.
            String picture = receiver.await("QR ", 150).substring(3);
            // the local-only hotspot's name and key, as the drawn screen shows them
            assertEquals("AndroidShare_4821:q7Lm2xWv9pKd", decode(picture));

            sender.await("SCANNING", 150);
            // The sender scans the very picture the receiver drew.
            sender.tell("scan " + picture);
            assertEquals("SEND SendActivity AndroidShare_4821 q7Lm2xWv9pKd, scanner closed", sender.await("SEND", 60));
            assertEquals("ROW beach.jpg picture 0", sender.await("ROW beach.jpg", 120));
            assertEquals("ROW notes.pdf file 100 Finish", sender.await("ROW notes.pdf", 10));
            // 270001 bytes / 1024 = 263.67, shown as 263.7 KB.
            assertEquals("RESULT ResultDialog showing 2 files 263.7 KB", sender.await("RESULT", 60));
            assertEquals("LISTED [beach.jpg, notes.pdf]", receiver.await("LISTED", 60));
        }
    }

    private static String decode(String png) throws Exception {
        BufferedImage image = ImageIO.read(new File(png));
        // ARGB pixels row by row, the form RGBLuminanceSource takes.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }
}
