/*
 * Exercises EscPosPrinterService on the receipt station of a fresh port and checks the exact
 * command bytes in the sent text. Tests that need other capabilities use reopen to start a printer
 * from a changed registry entry. Tests that set javax.comm.status properties rely on the teardown
 * to clear them. Bitmap tests build PNG files with png and check both the store command with its
 * length and the separate command that prints the stored image.
 */
package nts.infrastructure.device.escpos;

import static nts.infrastructure.device.escpos.StandIn.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrinterTest {

    private static final int REC = POSPrinterConst.PTR_S_RECEIPT;
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;

    private Path port;
    private EscPosPrinterService printer;

    @BeforeEach
    void openPrinter() throws Exception {
        port = StandIn.port();
        printer = StandIn.enabled(StandIn.service(StandIn.PRINTER), StandIn.PRINTER);
    }

    @AfterEach
    void closePrinter() throws Exception {
        // These are the status property names the tests set; clearing them keeps a status from
        // leaking into later tests, because system properties are shared across the JVM.
        for (String n : new String[] {"1", "2", "4", "7"}) {
            System.clearProperty("javax.comm.status." + n);
        }
        printer.close();
    }

    /**
     * The old printer is closed before the new one is opened, and the new one is kept in the field
     * so the teardown closes it.
     */
    private EscPosPrinterService reopen(JposEntry entry) throws Exception {
        printer.close();
        printer = StandIn.enabled(StandIn.service(entry), StandIn.PRINTER);
        return printer;
    }

    /**
     * The image is white with its left half black and is written to a new temporary PNG file,
     * whose path is returned.
     */
    private static Path png(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        File file = File.createTempFile("logo", ".png");
        ImageIO.write(image, "png", file);
        return file.toPath();
    }

    @Test
    void printsTextWithEscapeSequencesAndLogos() throws Exception {
        printer.setLogo(POSPrinterConst.PTR_L_TOP, "TOP");
        printer.setLogo(POSPrinterConst.PTR_L_BOTTOM, "BOTTOM");
        printer.printNormal(REC, "\u001b|tL\u001b|cA\u001b|bCTotal\u001b|bL");
        // The top logo comes before the text and the bottom logo after it, each as its own text
        // line, with the centering and bold commands placed before Total.
        assertTrue(StandIn.sent(port).contains("TOP\n" + bytes(ESC, 'a', 1, ESC, 'E', 1) + "Total\n\f"
                + bytes(ESC, '@', ESC, 'c', '0', 2) + "BOTTOM\n\n\f"));
        // A logo that itself holds an escape sequence is refused as illegal.
        JposException e = assertThrows(JposException.class,
                () -> printer.setLogo(POSPrinterConst.PTR_L_TOP, "\u001b|tL"));
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
        printer.printNormal(REC, "Sum \u001b|bC5");
        assertTrue(StandIn.sent(port).contains(bytes(ESC, 'E', 1) + "5"));
    }

    @Test
    void validateDataChecksEachSequence() throws Exception {
        printer.validateData(REC, "\u001b|cA\u001b|2CTotal\u001b|*21Rs101h50w2a-2t-13d123e");
        JposException e = assertThrows(JposException.class,
                () -> printer.validateData(REC, "\u001b|*10dLp1d2w3s4c5"));
        assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
        assertEquals("Print ruled line escape sequence is not supported!", e.getMessage());
        // The journal station fails validation with JPOS_E_FAILURE, while a paper cut percentage
        // of 150 is out of range and gives JPOS_E_ILLEGAL.
        e = assertThrows(JposException.class, () -> printer.validateData(POSPrinterConst.PTR_S_JOURNAL, "\u001b|2C"));
        assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
        e = assertThrows(JposException.class, () -> printer.validateData(REC, "\u001b|150P"));
        assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
    }

    @Test
    void printsBarcodesInBothFramings() throws Exception {
        // EAN13 data is sent in the form that ends with a zero byte, and Code128 in the form with
        // a length byte, 5 for the five characters of {BABC.
        printer.printBarCode(REC, "4006381333931", POSPrinterConst.PTR_BCS_EAN13, 50, 2,
                POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
        printer.printBarCode(REC, "{BABC", POSPrinterConst.PTR_BCS_Code128, 60, 3,
                POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_NONE);
        String sent = StandIn.sent(port);
        // The text-below choice, width 2 and height 50 from the first call are sent before its
        // barcode.
        assertTrue(sent.contains(bytes(GS, 'H', 2, GS, 'w', 2, GS, 'h', 50)));
        assertTrue(sent.contains(bytes(GS, 'k', 2) + "4006381333931" + bytes(0, ESC, '@')));
        assertTrue(sent.contains(bytes(GS, 'k', 0x49, 5) + "{BABC" + bytes(ESC, '@')));
    }

    @Test
    void printsABitmapFile() throws Exception {
        Path file = png(128, 64);
        printer.printBitmap(REC, file.toString(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
        // In transaction mode the second printBitmap is held back, so only one print command for
        // the stored image has been sent so far.
        printer.transactionPrint(REC, POSPrinterConst.PTR_TP_TRANSACTION);
        printer.printBitmap(REC, file.toString(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_CENTER);
        String printStored = bytes(GS, '(', 'L', 6, 0, 0x30, 'E', '1', '0', 1, 1);
        assertEquals(1, StandIn.count(StandIn.sent(port), printStored));
        printer.transactionPrint(REC, POSPrinterConst.PTR_TP_NORMAL);
        String sent = StandIn.sent(port);
        // The image data is stored only once, and ending the transaction sends a second print
        // command for the same stored image; 128, 0 and 64, 0 are the width and height, low byte
        // first.
        assertEquals(1, StandIn.count(sent, bytes(0x30, 'C', 0x30, '1', '0', 1, 128, 0, 64, 0, 0x31)));
        assertEquals(2, StandIn.count(sent, printStored));
        // 16 bytes a row for 64 rows and the 11 bytes before them
        int store = sent.indexOf(bytes(GS, '(', 'L', 1035 % 256, 1035 / 256, 0x30, 'C'));
        // The print command must follow directly: the store offset plus 5 bytes for GS, (, L and
        // the two length bytes, plus 1035 data bytes, sent as low byte 11 and high byte 4 since 4
        // × 256 + 11 = 1035.
        assertEquals(store + 5 + 1035, sent.indexOf(printStored));
    }

    @Test
    void printsAStoredBitmapBySequence() throws Exception {
        Path notAnImage = Files.createTempFile("logo", ".png");
        // The new temporary file is empty and so is not an image, and setBitmap fails with
        // JPOS_EPTR_BADFORMAT.
        JposException e = assertThrows(JposException.class,
                () -> printer.setBitmap(10, REC, notAnImage.toString(), -11, POSPrinterConst.PTR_BM_LEFT));
        assertEquals(POSPrinterConst.JPOS_EPTR_BADFORMAT, e.getErrorCodeExtended());
        printer.setBitmap(10, REC, png(64, 8).toString(), -11, POSPrinterConst.PTR_BM_LEFT);
        printer.printNormal(REC, "\u001b|10B\u001b|5B");
        String sent = StandIn.sent(port);
        // A 64-dot-wide image needs 8 bytes a row, so 8 rows make 64 bytes, and 11 header bytes
        // bring the length to 75.
        int store = sent.indexOf(bytes(GS, '(', 'L', 75, 0, 0x30, 'C', 0x30, '1', '0', 1, 64, 0, 8, 0, 0x31));
        // The first bytes after the stored data are ESC c 0 2, so storing the bitmap sent nothing
        // after its data.
        assertTrue(sent.startsWith(bytes(ESC, 'c', '0', 2), store + 5 + 75));
        // Each print command carries the bitmap number as two ASCII digits: 10 as '1','0' and 5 as
        // '0','5'.
        assertTrue(sent.contains(bytes(GS, '(', 'L', 6, 0, 0x30, 'E', '1', '0', 1, 1, GS, '(', 'L', 6, 0, 0x30, 'E',
                '0', '5', 1, 1)));
    }

    @Test
    void printsAMemoryBitmap() throws Exception {
        BufferedImage image = ImageIO.read(png(256, 40).toFile());
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(image, "bmp", bmp);
        printer.printMemoryBitmap(REC, bmp.toByteArray(), POSPrinterConst.PTR_BMT_BMP, POSPrinterConst.PTR_BM_ASIS,
                POSPrinterConst.PTR_BM_RIGHT);
        String sent = StandIn.sent(port);
        // Right alignment appears as ESC a 2 before the image; 0, 1 and 40, 0 encode the width 256
        // and the height 40, low byte first.
        assertTrue(sent.contains(bytes(ESC, 'a', 2)));
        assertTrue(sent.contains(bytes(0x30, 'C', 0x30, '1', '0', 1, 0, 1, 40, 0, 0x31)));
        assertTrue(sent.endsWith(bytes(GS, '(', 'L', 6, 0, 0x30, 'E', '1', '0', 1, 1)));
        // 32 bytes a row for 40 rows and the 11 bytes before them, then the 11-byte print command
        int store = sent.indexOf(bytes(GS, '(', 'L', 1291 % 256, 1291 / 256, 0x30, 'C'));
        // The stored block ends where the final 11-byte print command starts; its length 1291 is
        // sent as 11 and 5, since 5 × 256 + 11 = 1291.
        assertEquals(sent.length() - 11, store + 5 + 1291);
        JposException e = assertThrows(JposException.class, () -> printer.printMemoryBitmap(REC, new byte[] {1, 2},
                POSPrinterConst.PTR_BMT_BMP, POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_RIGHT));
        assertEquals(POSPrinterConst.JPOS_EPTR_BADFORMAT, e.getErrorCodeExtended());
    }

    @Test
    void cutsPaperAndFeedsToTheMark() throws Exception {
        // A cut of 100 percent and a cut of 50 percent are sent with different function bytes,
        // 0x41 and 0x42.
        printer.cutPaper(100);
        printer.cutPaper(50);
        assertTrue(StandIn.sent(port).endsWith(bytes(GS, 'V', 0x41, 0, GS, 'V', 0x42, 0)));
        assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class, () -> printer.markFeed(1)).getErrorCode());

        JposEntry entry = StandIn.entry(StandIn.PRINTER);
        entry.modifyPropertyValue("capRecMarkFeed", "11");
        // With capRecMarkFeed set to 11, the reopened printer accepts feeds to the take-up, to the
        // cutter and to the next top of form, each with its own function byte, and still refuses
        // the current top of form.
        reopen(entry).markFeed(POSPrinterConst.PTR_MF_TO_TAKEUP);
        printer.markFeed(POSPrinterConst.PTR_MF_TO_CUTTER);
        printer.markFeed(POSPrinterConst.PTR_MF_TO_NEXT_TOF);
        assertTrue(StandIn.sent(port).endsWith(bytes(0x1C, '(', 'L', 2, 0, 65, 48, 0x1C, '(', 'L', 2, 0, 66, 48,
                0x1C, '(', 'L', 2, 0, 67, 48)));
        assertThrows(JposException.class, () -> printer.markFeed(POSPrinterConst.PTR_MF_TO_CURRENT_TOF));
    }

    @Test
    void printsEachTransactionOnce() throws Exception {
        for (String text : new String[] {"ABC", "DEF"}) {
            printer.transactionPrint(REC, POSPrinterConst.PTR_TP_TRANSACTION);
            printer.printNormal(REC, text);
            printer.printBarCode(REC, "123", POSPrinterConst.PTR_BCS_UPCA, 50, 2, POSPrinterConst.PTR_BC_CENTER,
                    POSPrinterConst.PTR_BC_TEXT_BELOW);
            printer.printNormal(REC, "XYZ");
            printer.rotatePrint(REC, POSPrinterConst.PTR_RP_RIGHT90 | POSPrinterConst.PTR_RP_BARCODE);
            // Text printed inside a transaction is held back until PTR_TP_NORMAL ends the
            // transaction.
            assertFalse(StandIn.sent(port).contains(text));
            assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> printer.transactionPrint(REC, POSPrinterConst.PTR_TP_NORMAL));
        }
        String sent = StandIn.sent(port);
        // Each pass prints its own text once and the barcode, XYZ and rotation commands once each,
        // so two passes give one ABC, one DEF and two of each of the rest.
        assertEquals(1, StandIn.count(sent, "ABC"));
        assertEquals(1, StandIn.count(sent, "DEF"));
        assertEquals(2, StandIn.count(sent, bytes(GS, 'k', 0) + "123" + bytes(0)));
        assertEquals(2, StandIn.count(sent, "XYZ\n\f"));
        assertEquals(2, StandIn.count(sent, bytes(ESC, 'V', 0, ESC, 'V', 1, '\n', '\f')));
    }

    @Test
    void mapModeConvertsTheLineMetrics() throws Exception {
        // The printer from setup is closed and a new one is opened by hand, so the map mode can be
        // read before claim and enable.
        printer.close();
        printer = StandIn.service(StandIn.PRINTER);
        printer.open(StandIn.PRINTER, null);
        assertEquals(POSPrinterConst.PTR_MM_DOTS, printer.getMapMode());
        printer.claim(1000);
        printer.setDeviceEnabled(true);
        printer.setMapMode(POSPrinterConst.PTR_MM_TWIPS);
        assertEquals(POSPrinterConst.PTR_MM_TWIPS, printer.getMapMode());
        // With 180 dots per inch, 24 dots of line height become 24 × 1440 / 180 = 192 twips, and
        // the 512-dot line width becomes 4096 twips.
        assertEquals(192, printer.getRecLineHeight());
        assertEquals(512 * 1440 / 180, printer.getRecLineWidth());
        String sent = StandIn.sent(port);
        // The line spacing of 30 dots (0x1E) is sent in dots whatever the map mode, and the last
        // spacing command still carries 0x1E.
        assertEquals(3, StandIn.count(sent, bytes(ESC, '3', 0x1E)));
        assertEquals(0x1E, sent.charAt(sent.lastIndexOf(bytes(ESC, '3')) + 2));
        printer.setMapMode(POSPrinterConst.PTR_MM_ENGLISH);
        // In English units 512 dots become 512 × 1000 / 180 = 2844 after integer division.
        assertEquals(512 * 1000 / 180, printer.getRecLineWidth());
        printer.setMapMode(POSPrinterConst.PTR_MM_METRIC);
        printer.setMapMode(POSPrinterConst.PTR_MM_DOTS);
        assertEquals(24, printer.getRecLineHeight());
        assertEquals(30, printer.getRecLineSpacing());
        printer.setRecLineHeight(20);
        assertEquals(17, printer.getRecLineHeight());
        assertThrows(JposException.class, () -> printer.setMapMode(5));
    }

    @Test
    void statisticsShowTheDeviceCountsAndAreReset() throws Exception {
        printer.printNormal(REC, "AB");
        printer.cutPaper(100);
        String[] stats = {"", null};
        // An empty name in stats[0] asks for every statistic; the XML answer comes back in
        // stats[1] with two characters, one line and one cut counted.
        printer.retrieveStatistics(stats);
        assertTrue(stats[1].contains("<Name>CharacterPrintedCount</Name><Value>2</Value>"));
        assertTrue(stats[1].contains("<Name>LinesPrintedCount</Name><Value>1</Value>"));
        assertTrue(stats[1].contains("<Name>PaperCutCount</Name><Value>1</Value>"));
        assertTrue(stats[1].contains("<ManufacturerName>javax.comm stand-in</ManufacturerName>"));
        assertTrue(stats[1].contains("<Interface>COM1</Interface>"));

        // An empty name resets every count; naming PaperCutCount afterwards returns only that
        // entry, now zero.
        printer.resetStatistics("");
        stats[0] = "PaperCutCount";
        printer.retrieveStatistics(stats);
        assertTrue(stats[1].contains("<Name>PaperCutCount</Name><Value>0</Value>"));
        assertFalse(stats[1].contains("CharacterPrintedCount"));
        assertThrows(JposException.class, () -> printer.resetStatistics("NoSuchCount"));
    }

    @Test
    void pollingFollowsTheDeviceStatus() throws Exception {
        // While this status is set the cover is reported open, and printing then fails with
        // JPOS_EPTR_COVER_OPEN.
        System.setProperty("javax.comm.status.2", "0x16");
        StandIn.until(printer::getCoverOpen);
        JposException e = assertThrows(JposException.class, () -> printer.printNormal(REC, "x"));
        assertEquals(POSPrinterConst.JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
        System.clearProperty("javax.comm.status.2");
        StandIn.until(() -> !printer.getCoverOpen());

        System.setProperty("javax.comm.status.4", "0x1E");
        StandIn.until(printer::getRecNearEnd);
        // A near-end paper state must not also count as empty.
        assertFalse(printer.getRecEmpty());
        System.clearProperty("javax.comm.status.4");
        StandIn.until(() -> !printer.getRecNearEnd());

        JposEntry entry = StandIn.entry(StandIn.PRINTER);
        entry.modifyPropertyValue("capRecCartridgeSensor", "4");
        reopen(entry);
        System.setProperty("javax.comm.status.7", "0x16");
        StandIn.until(() -> printer.getRecCartridgeState() == POSPrinterConst.PTR_CART_NEAREND);
        // Clearing the property must bring the cartridge state back from near end to OK.
        System.clearProperty("javax.comm.status.7");
        StandIn.until(() -> printer.getRecCartridgeState() == POSPrinterConst.PTR_CART_OK);

        // As with the drawer, this status value disables the printer and leaves a power state that
        // is neither unknown nor online.
        System.setProperty("javax.comm.status.1", "0xFF");
        StandIn.until(() -> !printer.getDeviceEnabled());
        assertNotEquals(JposConst.JPOS_PS_UNKNOWN, printer.getPowerState());
        assertNotEquals(JposConst.JPOS_PS_ONLINE, printer.getPowerState());
    }

    @Test
    void checkHealthPrintsTheTestPage() throws Exception {
        printer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        printer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        // The internal and the external check each send the test-page command, so it is counted
        // twice.
        assertEquals(2, StandIn.count(StandIn.sent(port), bytes(GS, '(', 'A', 2, 0, 0, 2)));
        JposException e = assertThrows(JposException.class, () -> printer.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
        assertEquals("Interactive Test is not supported!", e.getMessage());
        assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class, () -> printer.checkHealth(4)).getErrorCode());
    }

    @Test
    void disabledAndUnclaimedPrinterIsRefused() throws Exception {
        // Each step is refused for its own reason: when disabled, printing gives JPOS_E_DISABLED;
        // when released, enabling gives JPOS_E_NOTCLAIMED; when claimed with printer.sp.serialPort
        // closed, enabling gives JPOS_E_FAILURE and the device stays disabled.
        printer.setDeviceEnabled(false);
        assertEquals(JposConst.JPOS_E_DISABLED,
                assertThrows(JposException.class, () -> printer.printNormal(REC, "x")).getErrorCode());
        printer.release();
        assertEquals(JposConst.JPOS_E_NOTCLAIMED,
                assertThrows(JposException.class, () -> printer.setDeviceEnabled(true)).getErrorCode());
        printer.claim(1000);
        printer.sp.serialPort.close();
        assertEquals(JposConst.JPOS_E_FAILURE,
                assertThrows(JposException.class, () -> printer.setDeviceEnabled(true)).getErrorCode());
        assertFalse(printer.getDeviceEnabled());
    }

    @Test
    void unknownStationIsRefused() throws Exception {
        assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class,
                () -> printer.printBarCode(POSPrinterConst.PTR_S_JOURNAL, "123", POSPrinterConst.PTR_BCS_UPCA, 50, 2,
                        POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW)).getErrorCode());
        assertEquals(JposConst.JPOS_E_ILLEGAL,
                assertThrows(JposException.class, () -> printer.validateData(3, "x")).getErrorCode());
    }

    @Test
    void unsupportedEscapeSequenceIsRefused() throws Exception {
        // Unlike the sequences in the next test, these fail with JPOS_E_FAILURE instead of being
        // printed as text.
        assertEquals(JposConst.JPOS_E_FAILURE,
                assertThrows(JposException.class, () -> printer.printNormal(REC, "\u001b|sL")).getErrorCode());
        assertEquals(JposConst.JPOS_E_FAILURE,
                assertThrows(JposException.class, () -> printer.validateData(REC, "\u001b|rF")).getErrorCode());
    }

    @Test
    void sequencesNotHandledEndAsText() throws Exception {
        // These sequences pass validation and are printed unchanged as text after ESC c 0 2,
        // ending with a newline; the timeouts make a parser that gets stuck on them fail.
        for (String data : new String[] {"A\u001b|3uCB", "A\u001b|50sCB", "A\u001b|2rCB", "A\u001b|12fTB"}) {
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.validateData(REC, data));
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.printNormal(REC, data));
            assertTrue(StandIn.sent(port).endsWith(bytes(ESC, 'c', '0', 2) + data + "\n"));
        }
        String data = "\u001b|3uCA\u001b|bCB";
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.validateData(REC, data));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.printNormal(REC, data));
        // A sequence that is handled still works after one that is not: the unhandled part and A
        // print as their own text, then the bold B, each ending with a newline and a form feed.
        assertTrue(StandIn.sent(port).endsWith("\u001b|3uCA\n\f" + bytes(ESC, '@', ESC, 'E', 1) + "B\n\f"
                + bytes(ESC, '@', '\n', '\f')));
    }

    @Test
    void capabilitiesComeFromTheirOwnEntries() throws Exception {
        assertTrue(printer.getCapMapCharacterSet());
        assertFalse(printer.getMapCharacterSet());

        JposEntry entry = StandIn.entry(StandIn.PRINTER);
        // The same entry object is changed and reused, so the second reopen sees capRecBarCode
        // back at true and capRecBitmap false; a barcode flag of false does not stop bitmap
        // printing.
        entry.modifyPropertyValue("capRecBarCode", "false");
        reopen(entry).printBitmap(REC, png(64, 8).toString(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT);
        assertTrue(StandIn.sent(port).endsWith(bytes(GS, '(', 'L', 6, 0, 0x30, 'E', '1', '0', 1, 1)));

        entry.modifyPropertyValue("capRecBarCode", "true");
        entry.modifyPropertyValue("capRecBitmap", "false");
        Path file = png(64, 8);
        assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class, () -> reopen(entry)
                .printBitmap(REC, file.toString(), POSPrinterConst.PTR_BM_ASIS, POSPrinterConst.PTR_BM_LEFT)).getErrorCode());
    }

    @Test
    void rotateSpecialTurnsTheNextBarcode() throws Exception {
        printer.setRotateSpecial(POSPrinterConst.PTR_RP_RIGHT90);
        assertEquals(POSPrinterConst.PTR_RP_RIGHT90, printer.getRotateSpecial());
        printer.printBarCode(REC, "123", POSPrinterConst.PTR_BCS_UPCA, 50, 2, POSPrinterConst.PTR_BC_CENTER,
                POSPrinterConst.PTR_BC_TEXT_BELOW);
        // The rotation set with setRotateSpecial applies to the next barcode, which is preceded by
        // ESC V 0 and ESC V 1.
        assertTrue(StandIn.sent(port).contains(bytes(ESC, 'V', 0, ESC, 'V', 1, GS, 'k', 0) + "123"));
    }
}
