/*
 * Opens and configures a javax.comm serial port from SerialPortSettings. createPort first turns
 * the settings into ints through JavaXCommSerialPortBeanBuilder, then looks up the port named COM
 * plus the number and opens it. It then applies the line parameters, flow control, DTR, RTS and a
 * receive timeout, and hands the open port to the caller, who owns closing it.
 */
package nts.infrastructure.device.escpos;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.naming.ConfigurationException;

import nts.basic.config.SerialPortSettings;

public class JavaXSerialPortCreator {
	public static SerialPort createPort(SerialPortSettings settings) throws NoSuchPortException, UnsupportedCommOperationException, ConfigurationException, PortInUseException {
		JavaXCommSerialPortBeanBuilder builder = new JavaXCommSerialPortBeanBuilder();
		JavaXCommSerialPortBean serialPortBean = builder.build(settings);

		int comPort = serialPortBean.getComPort();
		int baudrate = serialPortBean.getBaudRate();
		int dataBits = serialPortBean.getDataBits();
		int stopBits = serialPortBean.getStopBits();
		int parity = serialPortBean.getParity();
		int flowControl = serialPortBean.getFlowControl();

		// With comPort 3 the lookup name is COM3; an unknown name throws NoSuchPortException
		// before any port is opened.
		CommPortIdentifier p = CommPortIdentifier.getPortIdentifier("COM" + comPort);
		// The owner name passed is SerialConnectionClass's class name. open waits up to 10000 ms
		// for the port and throws PortInUseException if it is still held.
		SerialPort serialPort = (SerialPort) p.open(SerialConnectionClass.class.getName(), 10000);
		try {
			serialPort.setSerialPortParams(baudrate, dataBits, stopBits, parity);
			serialPort.setFlowControlMode(flowControl);
			serialPort.setDTR(true);
			serialPort.setRTS(true);
			// Reads on the returned port then block for at most 3000 ms.
			serialPort.enableReceiveTimeout(3000);
		} catch (UnsupportedCommOperationException e) {
			// A port that cannot take the settings is closed again, so it is not left in use.
			serialPort.close();
			throw e;
		}
		return serialPort;
	}
}
