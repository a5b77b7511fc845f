/*
 * Drives LineDisplayService on a fresh port and compares the tail or parts of the sent text with
 * the expected display commands. The constants describe a screen of two rows of 20 characters:
 * ROWS fills both rows and SPACES is one empty row, so most expectations are a command prefix
 * followed by a full redraw of 40 characters. Tests that need a capability switched off reopen the
 * service from a changed registry entry.
 */
package nts.infrastructure.device.escpos;

import static nts.infrastructure.device.escpos.StandIn.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LineDisplayTest {

    private static final int ESC = 0x1B;
    private static final int US = 0x1F;
    /**
     * The first 20 characters form the upper row and the last 20 the lower row, so scroll results
     * can be read row by row.
     */
    private static final String ROWS = "ABCDEFGHIJKLMNOPQRSTabcdefghijklmnopqrst";
    private static final String SPACES = "                    ";

    private Path port;
    private LineDisplayService display;

    @BeforeEach
    void openDisplay() throws Exception {
        port = StandIn.port();
        display = StandIn.enabled(StandIn.service(StandIn.DISPLAY), StandIn.DISPLAY);
    }

    @AfterEach
    void closeDisplay() throws Exception {
        display.close();
    }

    private void assertEndsWith(String end) throws Exception {
        String sent = StandIn.sent(port);
        // The failure message shows only the last 60 sent characters, and its supplier is
        // evaluated only when the check fails.
        assertTrue(sent.endsWith(end), () -> "sent ends with " + sent.substring(Math.max(0, sent.length() - 60)));
    }

    private static JposException refused(org.junit.jupiter.api.function.Executable call) {
        return assertThrows(JposException.class, call);
    }

    @Test
    void displaysTextWithAttributes() throws Exception {
        display.setBlinkRate(500);
        // In these tests the blink byte after US E is the rate divided by 50: 500 gives 10 here
        // and 250 gives 5 in the escape-sequence test.
        display.displayText("AB", LineDisplayConst.DISP_DT_BLINK);
        assertTrue(StandIn.sent(port).contains(bytes(US, 'E', 10) + "AB"));
        display.displayTextAt(1, 3, "XY", LineDisplayConst.DISP_DT_REVERSE);
        // Writing at row 1, column 3 redraws the whole screen: row 0 keeps AB padded to 20
        // characters, and row 1 gets three spaces, XY and 15 spaces.
        assertEndsWith(bytes(US, 'r', 1, 0x0C) + "AB" + SPACES.substring(2) + "   XY" + SPACES.substring(5));
        display.displayText("!", LineDisplayConst.DISP_DT_NORMAL);
        // Normal text switches blink and reverse off, redraws, and continues after AB on the upper
        // row.
        assertTrue(StandIn.sent(port).contains(bytes(US, 'E', 0, US, 'r', 0, 0x0C) + "AB!"));
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.displayText("x", 4)).getErrorCode());

        JposEntry entry = StandIn.entry(StandIn.DISPLAY);
        entry.modifyPropertyValue("capBlink", "0");
        display.close();
        display = StandIn.enabled(StandIn.service(entry), StandIn.DISPLAY);
        display.displayText("CD", LineDisplayConst.DISP_DT_REVERSE);
        assertTrue(StandIn.sent(port).endsWith(bytes(US, 'r', 1) + "CD" + SPACES.substring(2) + SPACES));
    }

    @Test
    void displaysTextWithEscapeSequences() throws Exception {
        display.setBlinkRate(250);
        // The timeouts make a parser that loops on an escape sequence fail instead of hang; the
        // reverse sequence puts US r 1 before CD, and the last sequence gives the same US E 5 as
        // blink at rate 250.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> display.displayText("\u001b|NAB\u001b|rvCCD\u001b|kCE", LineDisplayConst.DISP_DT_NORMAL));
        assertTrue(StandIn.sent(port).contains(bytes(US, 'E', 0, US, 'r', 0) + "AB" + bytes(US, 'r', 1) + "CD"
                + bytes(US, 'E', 5) + "E"));
        display.clearText();
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> display.displayTextAt(0, 0, "AB\u001b|rvCCD", LineDisplayConst.DISP_DT_NORMAL));
        assertTrue(StandIn.sent(port).contains("AB" + bytes(US, 'r', 1) + "CD"));
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> display.displayTextAt(1, 0, "\u001b|xZ", LineDisplayConst.DISP_DT_NORMAL));
    }

    @Test
    void clearsText() throws Exception {
        display.displayText("AB", LineDisplayConst.DISP_DT_NORMAL);
        display.clearText();
        assertEndsWith(bytes(0x0C));
        display.displayText("CD", LineDisplayConst.DISP_DT_NORMAL);
        // After clearText the next text is drawn on a cleared screen: CD, 18 spaces and an empty
        // lower row.
        assertEndsWith(bytes(0x0C) + "CD" + SPACES.substring(2) + SPACES);
    }

    @Test
    void managesWindows() throws Exception {
        display.createWindow(0, 0, 2, 10, 2, 20);
        // The window command ends with the viewport width 10 and height 2 from createWindow, while
        // getColumns reports the 20 window columns.
        assertEndsWith(bytes(ESC, '@', ESC, 'W', 1, 1, 1, 1, 10, 2));
        assertEquals(1, display.getCurrentWindow());
        assertEquals(20, display.getColumns());
        display.displayText("HELLO", LineDisplayConst.DISP_DT_NORMAL);
        // Only the 2 by 10 viewport is redrawn: HELLO and 15 spaces fill its 20 characters.
        assertEndsWith("HELLO" + SPACES.substring(15) + SPACES.substring(10));
        display.createWindow(1, 0, 1, 20, 1, 20);
        assertEquals(2, display.getCurrentWindow());
        display.setCurrentWindow(1);
        display.refreshWindow(1);
        assertEquals(1, display.getCurrentWindow());
        assertEndsWith(bytes(0x0C, ESC, '@', ESC, 'W', 1, 1, 1, 1, 10, 2) + "HELLO" + SPACES.substring(5));
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setCurrentWindow(7)).getErrorCode());

        display.destroyWindow();
        // Destroying the window returns to window 0 and redraws the full 40-character device
        // screen.
        assertEndsWith(bytes(ESC, 'W', 1, 0, 0x0C) + SPACES + SPACES);
        assertEquals(0, display.getCurrentWindow());
        display.setCurrentWindow(1);
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setCurrentWindow(0)).getErrorCode());
    }

    @Test
    void enableStartsAgainOnTheDeviceWindow() throws Exception {
        display.createWindow(0, 0, 1, 5, 1, 5);
        display.setDeviceEnabled(false);
        display.setDeviceEnabled(true);
        // Disabling and enabling drops the window made before, so the two-row device window is
        // current again.
        assertEquals(0, display.getCurrentWindow());
        assertEquals(2, display.getRows());
        display.displayText("AB", LineDisplayConst.DISP_DT_NORMAL);
        assertEndsWith("AB" + SPACES.substring(2) + SPACES);
    }

    @Test
    void scrollsTextInEachDirection() throws Exception {
        display.displayText(ROWS, LineDisplayConst.DISP_DT_NORMAL);
        display.scrollText(LineDisplayConst.DISP_ST_LEFT, 2);
        // Scrolling left by 2 drops the first two characters of each row and pads it with two
        // spaces.
        assertEndsWith(bytes(0x0C) + "CDEFGHIJKLMNOPQRST  cdefghijklmnopqrst  ");
        display.scrollText(LineDisplayConst.DISP_ST_RIGHT, 2);
        // Each expected result here is ROWS moved by the given amount: right 2 puts two spaces
        // before each row, up 1 shows the lower row on top, and down 1 shows the upper row below.
        assertEndsWith(bytes(0x0C) + "  ABCDEFGHIJKLMNOPQR  abcdefghijklmnopqr");
        display.scrollText(LineDisplayConst.DISP_ST_UP, 1);
        assertEndsWith(bytes(0x0C) + "abcdefghijklmnopqrst" + SPACES);
        display.scrollText(LineDisplayConst.DISP_ST_DOWN, 1);
        assertEndsWith(bytes(0x0C) + SPACES + "ABCDEFGHIJKLMNOPQRST");
        display.setInterCharacterWait(1);
        assertEquals(JposConst.JPOS_E_ILLEGAL,
                refused(() -> display.scrollText(LineDisplayConst.DISP_ST_UP, 1)).getErrorCode());
    }

    @Test
    void runsAndStopsAMarquee() throws Exception {
        // DISP_MT_INIT is refused on the device window and accepted after createWindow.
        assertEquals(JposConst.JPOS_E_ILLEGAL,
                refused(() -> display.setMarqueeType(LineDisplayConst.DISP_MT_INIT)).getErrorCode());
        display.createWindow(0, 0, 1, 20, 1, 20);
        display.setMarqueeType(LineDisplayConst.DISP_MT_INIT);
        display.setMarqueeText("MARQUEE");
        display.setMarqueeUnitWait(10);
        display.setMarqueeRepeatWait(50);
        display.setMarqueeType(LineDisplayConst.DISP_MT_LEFT);
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setInterCharacterWait(10)).getErrorCode());
        StandIn.until(() -> StandIn.sent(port).contains(bytes(US, 0x0D, 8, 8, 8) + "MAR"));

        display.setMarqueeType(LineDisplayConst.DISP_MT_NONE);
        // The first pause lets a step already under way finish; the port size must then stay the
        // same across the second pause, showing that no further steps are written.
        Thread.sleep(300);
        long size = Files.size(port);
        Thread.sleep(300);
        assertEquals(size, Files.size(port));
    }

    @Test
    void setsBrightnessBlinkRateAndCharacterWait() throws Exception {
        display.setDeviceBrightness(0);
        display.setDeviceBrightness(45);
        display.setDeviceBrightness(70);
        display.setDeviceBrightness(85);
        // Each brightness level sends its own command, and these four are expected in this order.
        assertEndsWith(bytes(US, 'E', 0xFF, US, 'X', 2, US, 'X', 3, US, 'X', 4));
        assertEquals(85, display.getDeviceBrightness());
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setDeviceBrightness(101)).getErrorCode());

        display.setBlinkRate(150);
        assertEquals(150, display.getBlinkRate());
        display.setInterCharacterWait(30);
        long start = System.currentTimeMillis();
        display.displayText("ABCD", LineDisplayConst.DISP_DT_NORMAL);
        // Four characters with a 30 ms wait each must take at least 4 × 30 = 120 ms.
        assertTrue(System.currentTimeMillis() - start >= 120);
    }

    @Test
    void movesTheCursor() throws Exception {
        display.setCursorColumn(5);
        display.setCursorRow(2);
        // The cursor command carries the column and then the row, so after both setters it holds 5
        // and 2.
        assertEndsWith(bytes(US, '$', 5, 1, US, '$', 5, 2));
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setCursorColumn(0)).getErrorCode());
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setCursorRow(3)).getErrorCode());
    }

    @Test
    void setsTheScreenModeWhileDisabled() throws Exception {
        // Screen mode is refused while enabled; when disabled, mode 0 keeps 2 rows, 20 columns and
        // MaximumX 100, and mode 1 is refused.
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setScreenMode(0)).getErrorCode());
        display.setDeviceEnabled(false);
        display.setScreenMode(0);
        assertEquals(2, display.getDeviceRows());
        assertEquals(20, display.getDeviceColumns());
        assertEquals(100, display.getMaximumX());
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.setScreenMode(1)).getErrorCode());
    }

    @Test
    void checkHealthRunsTheSelfTest() throws Exception {
        display.checkHealth(JposConst.JPOS_CH_INTERNAL);
        display.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        // The internal and the external check each send the self-test command, so two of them end
        // the sent text.
        assertEndsWith(bytes(US, '@', US, '@'));
        assertEquals("Interactive Test is not supported!",
                refused(() -> display.checkHealth(JposConst.JPOS_CH_INTERACTIVE)).getMessage());
        assertEquals(JposConst.JPOS_E_ILLEGAL, refused(() -> display.checkHealth(0)).getErrorCode());
    }
}
