/*
 * Drives CashDrawerService against a fresh StandIn port and checks its behaviour by counting byte
 * strings in the text StandIn.sent returns for that port. Each test starts from the port and the
 * enabled drawer made in the setup. Some tests set javax.comm.* system properties to steer the
 * drawer's timing and status, so the teardown clears them before it closes the drawer.
 */
package nts.infrastructure.device.escpos;

import static nts.infrastructure.device.escpos.StandIn.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CashDrawerTest {

    /**
     * Byte strings counted in the sent text; they must match exactly what the service writes, or
     * the counts drop to zero.
     */
    private static final String OPEN = bytes(0x1B, 'p', 0, 25, 250);
    private static final String STATUS_REQUEST = bytes(0x10, 4, 1);

    private Path port;
    private CashDrawerService drawer;

    @BeforeEach
    void openDrawerService() throws Exception {
        port = StandIn.port();
        drawer = StandIn.enabled(StandIn.service(StandIn.DRAWER), StandIn.DRAWER);
    }

    /**
     * System properties are shared by the whole JVM, so a value set by one test would reach every
     * later test unless it is cleared here, even after a failure.
     */
    @AfterEach
    void closeDrawerService() throws Exception {
        System.clearProperty("javax.comm.status.1");
        System.clearProperty("javax.comm.drawerOpenMillis");
        drawer.close();
    }

    @Test
    void opensTheDrawerAndWaitsUntilItIsShut() throws Exception {
        System.setProperty("javax.comm.drawerOpenMillis", "1500");
        drawer.openDrawer();
        assertTrue(drawer.getDrawerOpened());
        // A second openDrawer while the drawer is still reported open must not send the open
        // command again, so exactly one is counted.
        drawer.openDrawer();
        assertEquals(1, StandIn.count(StandIn.sent(port), OPEN));

        long start = System.currentTimeMillis();
        // The preemptive timeout makes a wait that never ends fail after 15 seconds instead of
        // blocking the run; the next check expects the wait to last at least 1000 ms.
        assertTimeoutPreemptively(Duration.ofSeconds(15), () -> drawer.waitForDrawerClose(100, 440, 1000, 100));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertFalse(drawer.getDrawerOpened());
    }

    @Test
    void pollingFollowsTheDrawerAndThePower() throws Exception {
        // After 1.6 seconds at most five status requests may have been sent, which bounds how
        // often the drawer is polled.
        Thread.sleep(1600);
        assertTrue(StandIn.count(StandIn.sent(port), STATUS_REQUEST) <= 5);

        System.setProperty("javax.comm.status.1", "0x12");
        StandIn.until(drawer::getDrawerOpened);
        System.setProperty("javax.comm.status.1", "0x16");
        StandIn.until(() -> !drawer.getDrawerOpened());

        // After this status value the service must disable itself and report a power state that is
        // neither unknown nor online.
        System.setProperty("javax.comm.status.1", "0xFF");
        StandIn.until(() -> !drawer.getDeviceEnabled());
        assertNotEquals(JposConst.JPOS_PS_UNKNOWN, drawer.getPowerState());
        assertNotEquals(JposConst.JPOS_PS_ONLINE, drawer.getPowerState());
    }

    @Test
    void checkHealthRunsTheSelfTest() throws Exception {
        drawer.checkHealth(JposConst.JPOS_CH_INTERNAL);
        drawer.checkHealth(JposConst.JPOS_CH_EXTERNAL);
        assertEquals(2, StandIn.count(StandIn.sent(port), bytes(0x1F, '@')));
        JposException e = assertThrows(JposException.class, () -> drawer.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
        assertEquals("Interactive Test is not supported!", e.getMessage());
        assertEquals(JposConst.JPOS_E_ILLEGAL,
                assertThrows(JposException.class, () -> drawer.checkHealth(0)).getErrorCode());
    }

    /**
     * With capStatus set to false in the entry, the wait must return within 500 ms, and the drawer
     * is still reported open afterwards.
     */
    @Test
    void withoutStatusTheWaitEndsAtOnce() throws Exception {
        JposEntry entry = StandIn.entry(StandIn.DRAWER);
        entry.modifyPropertyValue("capStatus", "false");
        drawer.close();
        drawer = StandIn.enabled(StandIn.service(entry), StandIn.DRAWER);
        drawer.openDrawer();
        assertTimeoutPreemptively(Duration.ofMillis(500), () -> drawer.waitForDrawerClose(100, 440, 1000, 100));
        assertTrue(drawer.getDrawerOpened());
    }
}
