package nts.infrastructure.device.escpos;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.simple.xml.SimpleXmlRegPopulator;

/**
 * Test helper: points COM1 of the javax.comm stand-in at a fresh file, loads entries from the
 * registry file and builds services through EscPosServiceInstanceFactory, as the program does.
 */
final class StandIn {

    static final String REGISTRY = "driver/nts/jpos_esc_pos.xml";
    static final String DRAWER = "ESC/POS DigiPOS Solenoid EC410";
    static final String DISPLAY = "ESC/POS Epson-DM-110-111";
    static final String PRINTER = "ESC/POS Epson-TM-T88V";

    private StandIn() {
    }

    /** Makes COM1 write to a new file and returns that file. */
    static Path port() throws IOException {
        Path file = Files.createTempFile("COM1", ".bin");
        System.setProperty("javax.comm.COM1", file.toString());
        return file;
    }

    static JposEntry entry(String logicalName) {
        SimpleXmlRegPopulator pop = new SimpleXmlRegPopulator();
        pop.load(REGISTRY);
        Enumeration<?> entries = pop.getEntries();
        while (entries.hasMoreElements()) {
            JposEntry entry = (JposEntry) entries.nextElement();
            if (entry.getLogicalName().equals(logicalName)) {
                return entry;
            }
        }
        throw new IllegalArgumentException(logicalName);
    }

    @SuppressWarnings("unchecked")
    static <T> T service(JposEntry entry) throws JposException {
        return (T) new EscPosServiceInstanceFactory().createInstance(entry.getLogicalName(), entry);
    }

    static <T> T service(String logicalName) throws JposException {
        return service(entry(logicalName));
    }

    /** Opens, claims and enables a service. */
    static <T extends POSDevice> T enabled(T device, String logicalName) throws JposException {
        device.open(logicalName, null);
        device.claim(1000);
        device.setDeviceEnabled(true);
        return device;
    }

    /** A condition that a test waits for. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 5 s for the polling thread to bring about the condition. */
    static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 5 s");
            }
            Thread.sleep(50);
        }
    }

    /** What reached the port, as ISO-8859-1 text so that each byte is one char. */
    static String sent(Path port) throws IOException {
        return new String(Files.readAllBytes(port), StandardCharsets.ISO_8859_1);
    }

    /** How often part occurs in text. */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The given bytes as ISO-8859-1 text, to search in {@link #sent(Path)}. */
    static String bytes(int... values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            text.append((char) (value & 0xFF));
        }
        return text.toString();
    }
}
