/*
 * Converts a SerialPortSettings into a JavaXCommSerialPortBean that holds the plain int values
 * javax.comm works with. build reads each enum from the settings and passes it through the map
 * overload for its type. It then copies the results, plus the unchanged com port number, into a
 * new bean. Any enum value without a case makes its map throw ConfigurationException, so build
 * either returns a fully filled bean or throws.
 */
package nts.infrastructure.device.escpos;

import javax.comm.SerialPort;
import javax.naming.ConfigurationException;

import nts.basic.config.SerialPortSettings;
import nts.basic.config.SerialPortSettings.BaudRate;
import nts.basic.config.SerialPortSettings.DataBits;
import nts.basic.config.SerialPortSettings.FlowControl;
import nts.basic.config.SerialPortSettings.Parity;
import nts.basic.config.SerialPortSettings.StopBits;

public class JavaXCommSerialPortBeanBuilder {
	public JavaXCommSerialPortBean build(SerialPortSettings settings) throws ConfigurationException {
		BaudRate baudRate = settings.getBaudRate();
		int comPort = settings.getComPort();
		DataBits dataBits = settings.getDataBits();
		FlowControl flowControl = settings.getFlowControl();
		Parity parity = settings.getParity();
		StopBits stopBits = settings.getStopBits();

		// All five conversions run before the bean is created, so a failing one leaves no
		// half-filled bean behind. A null enum from the settings makes its switch throw
		// NullPointerException rather than ConfigurationException.
		int javaXBaud = map(baudRate);
		int javaXDataBits = map(dataBits);
		int javaXFlowControl = map(flowControl);
		int javaXParity = map(parity);
		int javaXStopBits = map(stopBits);

		JavaXCommSerialPortBean bean = new JavaXCommSerialPortBean();
		bean.setBaudRate(javaXBaud);
		// The com port number needs no mapping and is copied as the same int.
		bean.setComPort(comPort);
		bean.setDataBits(javaXDataBits);
		bean.setFlowControl(javaXFlowControl);
		bean.setParity(javaXParity);
		bean.setStopBits(javaXStopBits);
		return bean;
	}

	/**
	 * javax.comm takes the baud rate as a plain int, not a constant, so each case returns the
	 * number in its name: BITS_9600 gives 9600.
	 */
	private int map(BaudRate baudRate) throws ConfigurationException {
		switch(baudRate) {
			case BITS_1200: return 1200;
			case BITS_2400: return 2400;
			case BITS_4800: return 4800;
			case BITS_9600: return 9600;
			case BITS_19200: return 19200;
			case BITS_38400: return 38400;
			case BITS_57600: return 57600;
			case BITS_115200: return 115200;
			// Only a BaudRate value with no case above reaches this default, and its name goes
			// into the exception message.
			default: throw new ConfigurationException("Don't know baud " + baudRate);
		}
	}

	private int map(DataBits dataBits) throws ConfigurationException {
		switch(dataBits) {
			case DATA_BITS_5: return SerialPort.DATABITS_5;
			case DATA_BITS_6: return SerialPort.DATABITS_6;
			case DATA_BITS_7: return SerialPort.DATABITS_7;
			case DATA_BITS_8: return SerialPort.DATABITS_8;
			default: throw new ConfigurationException("Don't know dataBits " + dataBits);
		}
	}

	private int map(FlowControl flowControl) throws ConfigurationException {
		switch(flowControl) {
			// setFlowControlMode takes a bit mask, so the IN and OUT flags are OR-ed to turn on
			// flow control in both directions.
			case XON_XOFF: return SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
			case RTS_CTS: return SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
			case NONE: return SerialPort.FLOWCONTROL_NONE;
			default: throw new ConfigurationException("Don't know flowControl " + flowControl);
		}
	}

	private int map(Parity parity) throws ConfigurationException {
		switch(parity) {
			case EVEN: return SerialPort.PARITY_EVEN;
			case ODD: return SerialPort.PARITY_ODD;
			case NONE: return SerialPort.PARITY_NONE;
			case MARK: return SerialPort.PARITY_MARK;
			case SPACE: return SerialPort.PARITY_SPACE;
			default: throw new ConfigurationException("Don't know parity " + parity);
		}
	}

	private int map(StopBits stopBits) throws ConfigurationException {
		switch(stopBits) {
			case STOP_BITS_1: return SerialPort.STOPBITS_1;
			// STOP_BITS_1_5 maps to the javax.comm constant rather than a count, since 1.5 cannot
			// be held in an int.
			case STOP_BITS_1_5: return SerialPort.STOPBITS_1_5;
			case STOP_BITS_2: return SerialPort.STOPBITS_2;
			default: throw new ConfigurationException("Don't know stopBits " + stopBits);
		}
	}
}
