package nts.infrastructure.device.escpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

import jpos.JposConst;
import jpos.JposException;

import nts.basic.config.SerialPortSettings;

import org.junit.jupiter.api.Test;

class SerialConnectionTest {

    @Test
    void servicesOnOneBeanShareThePortUntilTheLastClose() throws Exception {
        Path port = StandIn.port();
        PosPrinterBean bean = new PosPrinterBean();
        // Both services are built on this one configured bean, so opening the second one must
        // reuse the first one's connection.
        new EscPosServiceInstanceFactory().setUpPrinterBean(bean, StandIn.entry(StandIn.PRINTER));
        EscPosPrinterService first = new EscPosPrinterService(bean);
        EscPosPrinterService second = new EscPosPrinterService(bean);
        first.open(StandIn.PRINTER, null);
        second.open(StandIn.PRINTER, null);
        assertSame(first.sp, second.sp);

        first.close();
        assertThrows(PortInUseException.class, () -> CommPortIdentifier.getPortIdentifier("COM1").open("test", 0));
        second.sp.putString("still open");
        // The port file is only appended to, so text written through the remaining connection
        // lands at its end.
        assertTrue(StandIn.sent(port).endsWith("still open"));

        SerialConnectionClass closed = second.sp;
        second.close();
        // After the last close the name is freed, so a direct open succeeds; closing it at once
        // leaves COM1 free for getInstance.
        CommPortIdentifier.getPortIdentifier("COM1").open("test", 0).close();
        SerialConnectionClass reopened = SerialConnectionClass.getInstance(bean);
        assertNotSame(closed, reopened);
        // Gives back the connection taken by getInstance, so COM1 is not left held.
        SerialConnectionClass.releaseInstance(bean);
    }

    @Test
    void builderMapsEverySetting() throws Exception {
        JavaXCommSerialPortBeanBuilder builder = new JavaXCommSerialPortBeanBuilder();
        SerialPortSettings settings = new SerialPortSettings();
        settings.setComPort(3);
        settings.setDataBits(SerialPortSettings.DataBits.DATA_BITS_8);
        settings.setStopBits(SerialPortSettings.StopBits.STOP_BITS_1);
        settings.setParity(SerialPortSettings.Parity.NONE);
        settings.setFlowControl(SerialPortSettings.FlowControl.NONE);

        // Each expected array follows its enum's declaration order, so for example the fourth
        // BaudRate (ordinal 3) must map to 9600.
        int[] bauds = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200};
        for (SerialPortSettings.BaudRate baud : SerialPortSettings.BaudRate.values()) {
            settings.setBaudRate(baud);
            assertEquals(bauds[baud.ordinal()], builder.build(settings).getBaudRate());
        }
        int[] dataBits = {SerialPort.DATABITS_5, SerialPort.DATABITS_6, SerialPort.DATABITS_7, SerialPort.DATABITS_8};
        for (SerialPortSettings.DataBits value : SerialPortSettings.DataBits.values()) {
            settings.setDataBits(value);
            assertEquals(dataBits[value.ordinal()], builder.build(settings).getDataBits());
        }
        int[] stopBits = {SerialPort.STOPBITS_1, SerialPort.STOPBITS_1_5, SerialPort.STOPBITS_2};
        for (SerialPortSettings.StopBits value : SerialPortSettings.StopBits.values()) {
            settings.setStopBits(value);
            assertEquals(stopBits[value.ordinal()], builder.build(settings).getStopBits());
        }
        // The first Parity value maps to PARITY_EVEN, which is 2, not to PARITY_NONE.
        int[] parity = {SerialPort.PARITY_EVEN, SerialPort.PARITY_ODD, SerialPort.PARITY_NONE, SerialPort.PARITY_MARK,
                SerialPort.PARITY_SPACE};
        for (SerialPortSettings.Parity value : SerialPortSettings.Parity.values()) {
            settings.setParity(value);
            assertEquals(parity[value.ordinal()], builder.build(settings).getParity());
        }
        // One flow control setting turns on both directions, e.g. XON/XOFF in and out give 4 | 8 =
        // 12.
        int[] flow = {SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT,
                SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT, SerialPort.FLOWCONTROL_NONE};
        for (SerialPortSettings.FlowControl value : SerialPortSettings.FlowControl.values()) {
            settings.setFlowControl(value);
            assertEquals(flow[value.ordinal()], builder.build(settings).getFlowControl());
        }
        assertEquals(3, builder.build(settings).getComPort());

        // A missing setting is not replaced by a default: build must throw.
        settings.setParity(null);
        assertThrows(NullPointerException.class, () -> builder.build(settings));
    }

    @Test
    void unconfiguredPortEndsOpenInJposException() throws Exception {
        // With no property, getPortIdentifier throws NoSuchPortException, which open must report
        // as a JposException.
        System.clearProperty("javax.comm.COM1");
        EscPosPrinterService printer = StandIn.service(StandIn.PRINTER);
        JposException e = assertThrows(JposException.class, () -> printer.open(StandIn.PRINTER, null));
        assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
    }
}
