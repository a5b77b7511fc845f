/*
 * Checks JavaPOS rules that the drawer, display and printer services share: the order of open,
 * claim, enable, release and close, when power notification may change, and which capabilities are
 * read from the registry entry. Property methods are declared on each service's own interface
 * rather than on POSDevice, so call finds them by name and argument count through reflection.
 */
package nts.infrastructure.device.escpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.comm.CommPortIdentifier;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

import org.junit.jupiter.api.Test;

class DeviceLifecycleTest {

    private static final String[] DEVICES = {StandIn.DRAWER, StandIn.DISPLAY, StandIn.PRINTER};

    /** Calls a property method that each service declares on its own JavaPOS interface. */
    private static Object call(POSDevice device, String method, Object... args) throws Exception {
        // getMethods returns public methods in no fixed order, so the first match on name and
        // count is used; each name is called here with a single argument count.
        for (Method m : device.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(device, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping the cause lets assertThrows see the JposException itself instead
                    // of an InvocationTargetException.
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    void claimEnableReleaseAndCloseKeepTheirOrder() throws Exception {
        StandIn.port();
        CashDrawerService drawer = StandIn.service(StandIn.DRAWER);
        drawer.open(StandIn.DRAWER, null);
        assertEquals(JposConst.JPOS_S_IDLE, drawer.getState());
        assertEquals(JposConst.JPOS_E_NOTCLAIMED,
                assertThrows(JposException.class, () -> drawer.setDeviceEnabled(true)).getErrorCode());
        drawer.claim(1000);
        assertTrue(drawer.getClaimed());
        drawer.setDeviceEnabled(true);
        assertTrue(drawer.getDeviceEnabled());
        drawer.setDeviceEnabled(false);
        drawer.setDeviceEnabled(true);
        // release must also disable the device, so both flags read false afterwards and enabling
        // again is refused.
        drawer.release();
        assertFalse(drawer.getDeviceEnabled());
        assertFalse(drawer.getClaimed());
        assertThrows(JposException.class, () -> drawer.setDeviceEnabled(true));
        drawer.close();
        assertEquals(JposConst.JPOS_S_CLOSED, drawer.getState());
        assertEquals("CLOSED", drawer.getCheckHealthText());
        // Opening COM1 with a zero timeout throws if the port is still owned, so this line passes
        // only when close gave the port up.
        CommPortIdentifier.getPortIdentifier("COM1").open("test", 0).close();

        // A service that was never opened can still be claimed, and its close must free COM1 as
        // well.
        CashDrawerService unopened = StandIn.service(StandIn.DRAWER);
        unopened.claim(0);
        assertTrue(unopened.getClaimed());
        unopened.close();
        CommPortIdentifier.getPortIdentifier("COM1").open("test", 0).close();
    }

    @Test
    void powerNotifyChangesOnlyWhileDisabled() throws Exception {
        StandIn.port();
        for (String name : DEVICES) {
            POSDevice device = StandIn.enabled(StandIn.<POSDevice>service(name), name);
            assertEquals(JposConst.JPOS_E_ILLEGAL,
                    assertThrows(JposException.class, () -> call(device, "setPowerNotify", JposConst.JPOS_PN_ENABLED))
                            .getErrorCode());
            device.setDeviceEnabled(false);
            // The value 2 is refused even while disabled; JPOS_PN_ENABLED is then accepted and
            // read back.
            assertEquals(JposConst.JPOS_E_ILLEGAL,
                    assertThrows(JposException.class, () -> call(device, "setPowerNotify", 2)).getErrorCode());
            call(device, "setPowerNotify", JposConst.JPOS_PN_ENABLED);
            assertEquals(JposConst.JPOS_PN_ENABLED, call(device, "getPowerNotify"));
            device.close();
        }
    }

    @Test
    void capabilitiesComeFromTheRegistryEntry() throws Exception {
        StandIn.port();
        for (String name : DEVICES) {
            JposEntry entry = StandIn.entry(name);
            entry.modifyPropertyValue("capUpdateFirmware", "true");
            POSDevice device = StandIn.service(entry);
            device.open(name, null);
            // The capability set in the entry is read back for each device; statistics reporting
            // must be true for the printer alone, and firmware comparison false for all three.
            assertEquals(true, call(device, "getCapUpdateFirmware"), name);
            assertEquals(JposConst.JPOS_PR_STANDARD, call(device, "getCapPowerReporting"));
            assertEquals(name.equals(StandIn.PRINTER), call(device, "getCapStatisticsReporting"));
            assertEquals(false, call(device, "getCapCompareFirmwareVersion"));
            assertEquals(entry.getPropertyValue("physicalDeviceName"), device.getPhysicalDeviceName());
            assertEquals(entry.getPropertyValue("deviceServiceDescription"), device.getDeviceServiceDescription());
            device.close();
        }
    }
}
