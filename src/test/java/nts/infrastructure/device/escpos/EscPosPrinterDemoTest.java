/*
 * Runs the EscPosPrinterDemo entry points on a fresh StandIn port and checks what they print to
 * the console and which bytes reach the port.
 */
package nts.infrastructure.device.escpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EscPosPrinterDemoTest {

    @Test
    void mainOpensTheDrawerAndWaitsUntilItIsShut() throws Exception {
        Path port = StandIn.port();
        System.setProperty("javax.comm.drawerOpenMillis", "2500");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output goes to a buffer so the one line main prints can be compared; the
        // finally block restores it and clears the property even if main throws, since both are
        // JVM-wide.
        System.setOut(new PrintStream(printed, true));
        try {
            EscPosPrinterDemo.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("javax.comm.drawerOpenMillis");
        }
        assertEquals("true", printed.toString().trim());
        String sent = StandIn.sent(port);
        assertTrue(sent.contains(StandIn.bytes(0x1B, 'p', 0, 25, 250)));
        // The drawer was polled after it was opened: the wait ended on the stand-in's closed reply.
        assertTrue(sent.indexOf(StandIn.bytes(0x10, 4, 1), sent.indexOf(StandIn.bytes(0x1B, 'p'))) > 0);
    }

    @Test
    void printNormalPrintsThroughThePosPrinterControl() throws Exception {
        Path port = StandIn.port();
        EscPosPrinterDemo demo = new EscPosPrinterDemo();
        demo.setUpClass();
        demo.printNormal();
        // The expected folder is built with File.separator so the check holds on every platform.
        assertTrue(System.getProperty("java.library.path").contains("driver" + java.io.File.separator + "nts"));
        assertTrue(StandIn.sent(port).contains(StandIn.bytes(0x1B, 'c', '0', 2) + "HelloWorld\n"));
    }

    @Test
    void testOldDrivesTheDisplayAndThePrinter() throws Exception {
        Path port = StandIn.port();
        new EscPosPrinterDemo().testOld();
        // Every expected piece is looked up in the one sent string for this port.
        String sent = StandIn.sent(port);
        assertTrue(sent.contains("ABCDEFGHI"));
        assertTrue(sent.contains("UIO"));
        assertTrue(sent.contains("HJKLUJIKJKLM"));
        assertTrue(sent.contains("---------------------------\n"));
        assertTrue(sent.contains("ABC\n"));
    }

    @Test
    void unknownLogicalNameIsRefused() {
        // A logical name the configuration does not list must be rejected with exactly this
        // message.
        Exception e = assertThrows(Exception.class, () -> new EscPosPrinterDemo().getJposEntry("no such device"));
        assertEquals("logicalName couldn't be found in jpos.xml", e.getMessage());
    }
}
