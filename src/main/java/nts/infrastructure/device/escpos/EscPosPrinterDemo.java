/*
 * Drives ESC/POS devices through JavaPOS in two ways: printNormal opens a standard POSPrinter by
 * logical name, while main and testOld build cash drawer, line display and printer services
 * directly from EscPosServiceInstanceFactory. getJposEntry reads the registry XML and leaves the
 * matching entry in je, and je is then handed to createInstance, so a lookup must come before each
 * service is created. setUpClass points the JavaPOS configuration at that same XML file and turns
 * on tracing. Every device goes through open, claim, enable, use, disable, release and close.
 */
package nts.infrastructure.device.escpos;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.config.simple.xml.SimpleXmlRegPopulator;
import jpos.util.tracing.TracerFactory;

import nts.util.vm.LibraryPathUtils;

public class EscPosPrinterDemo {

	/**
	 * Null until getJposEntry runs; after a failed lookup it holds the last entry examined, not a
	 * match, or keeps its earlier value if the file has no entries.
	 */
	private JposEntry je = null;

	public void setUpClass() throws SecurityException, IllegalArgumentException,
			MalformedURLException, NoSuchFieldException,
			IllegalAccessException, URISyntaxException, NoSuchMethodException,
			InvocationTargetException {

		// Load driver files
		File jspRootFolder =  new File("driver/nts");	

		// The relative folder resolves against the working directory, so the demo has to start
		// from the directory that contains driver/nts.
		LibraryPathUtils.loadPaths(new URL[] {
				jspRootFolder.toURI().toURL()
			});

		// Logs how the registry is populated and how the service manager finds services, which
		// helps when a logical name fails to resolve.
		TracerFactory.getInstance().createTracer("AbstractRegPopulator").setOn(
				true);
		TracerFactory.getInstance().createTracer("SimpleRegPopulator").setOn(
				true);
		TracerFactory.getInstance().createTracer("SimpleServiceManager")
				.setOn(true);

		// Names the same registry file that getJposEntry parses, so both paths see the same device
		// entries.
		System.setProperty("jpos.config.populatorFile",
				"driver/nts/jpos_esc_pos.xml");
		System.setProperty("jpos.config.regPopulatorClass",
				"jpos.config.simple.xml.SimpleXmlRegPopulator");

	}

	public void printNormal() throws JposException {

		POSPrinter posp = new POSPrinter();
		// Open, claim and enable must come in this order, and teardown reverses it. If a call
		// throws, close still runs; it disables and releases the device and frees the port.
		posp.open("COM1");
		try {
			// Waits up to 100 ms for exclusive access before throwing.
			posp.claim(100);
			posp.setDeviceEnabled(true);
			posp.printNormal(POSPrinterConst.PTR_S_RECEIPT, "HelloWorld");

			posp.setDeviceEnabled(false);
			posp.release();
		} finally {
			posp.close();
		}

	}

	/**
	 * Looks up the entry with the given logical name in the registry file
	 * and keeps it in {@code je}.
	 * 
	 * @throws Exception if no entry has that logical name
	 */
	public void getJposEntry(String logicalName) throws Exception {

		// Parses the file itself and does not use the system properties, so this lookup works even
		// if setUpClass was never called.
		SimpleXmlRegPopulator pop = new SimpleXmlRegPopulator();
		pop.load("driver/nts/jpos_esc_pos.xml");

		Enumeration<JposEntry> enu = pop.getEntries();
		boolean found = false;
		// Stops at the first entry whose logical name matches exactly, so with duplicate names the
		// one enumerated earlier wins.
		while (enu.hasMoreElements()) {

			je = enu.nextElement();
			if (je.getLogicalName().equals(logicalName)) {
				found = true;
				break;
			}

		}
		if (!found)
			throw new Exception("logicalName couldn't be found in jpos.xml");
	}

	public static void main(String[] args) throws Exception{

		EscPosPrinterDemo demo = new EscPosPrinterDemo();
		// The name must match the one passed to createInstance, because the factory receives
		// whatever demo.je holds.
		demo.getJposEntry("ESC/POS DigiPOS Solenoid EC410");

		EscPosServiceInstanceFactory factory = new EscPosServiceInstanceFactory();
		CashDrawerService cds = (CashDrawerService) factory
				.createInstance("ESC/POS DigiPOS Solenoid EC410", demo.je);

		cds.open("ESC/POS DigiPOS Solenoid EC410", null);
		try {
			cds.claim(1000);
			cds.setDeviceEnabled(true);

			cds.openDrawer();
			System.out.println(cds.getDrawerOpened());

			// Per the JavaPOS signature, this waits 1000 ms, then beeps at 440 Hz for 2000 ms with
			// 1000 ms pauses until the drawer is closed.
			cds.waitForDrawerClose(1000, 440, 2000, 1000);

			cds.setDeviceEnabled(false);
			cds.release();
		} finally {
			// Runs also when a call above throws, so the drawer is not left claimed.
			cds.close();
		}

	}

	public void testOld() throws Exception {
		EscPosServiceInstanceFactory factory = new EscPosServiceInstanceFactory();
		getJposEntry("ESC/POS Epson-DM-110-111");
		LineDisplayService lds = (LineDisplayService) factory.createInstance("ESC/POS Epson-DM-110-111", je);

		lds.open("ESC/POS Epson-DM-110-111", null);
		lds.claim(1000);
		lds.setDeviceEnabled(true);

		lds.clearText();
		// The gap between characters is 50 ms here, rises to 100 ms before the first text and
		// drops to 0 after the third, so later output appears at once.
		lds.setInterCharacterWait(50);
		// In JavaPOS argument order this makes a 2-row by 15-column window seen through a 2 by 11
		// viewport at the top-left, so anything past column 11 needs scrolling.
		lds.createWindow(0, 0, 2, 11, 2, 15);

		lds.setInterCharacterWait(100);
		lds.displayText("ABCDEFGHI", LineDisplayConst.DISP_DT_NORMAL);

		// Each pause keeps the display state visible long enough to watch.
		Thread.sleep(1000);

		lds.displayText("ZYX", LineDisplayConst.DISP_DT_NORMAL);

		Thread.sleep(1000);

		lds.displayTextAt(1, 1, "UIO", LineDisplayConst.DISP_DT_NORMAL);
		lds.setInterCharacterWait(0);

		Thread.sleep(1000);

		lds.scrollText(3, 2);

		Thread.sleep(1000);

		lds.displayText("ABC", LineDisplayConst.DISP_DT_NORMAL);

		Thread.sleep(1000);

		// The viewport widens to 12 columns, and the 16-character text on the next line is still
		// longer than the 15-column window.
		lds.createWindow(0, 0, 2, 12, 2, 15);
		lds.displayText("HJKLUJIKJKLMNBHU", LineDisplayConst.DISP_DT_NORMAL);

		Thread.sleep(1000);

		lds.refreshWindow(1);

		Thread.sleep(5000);

		lds.scrollText(4, 2);

		Thread.sleep(1000);

		lds.refreshWindow(2);

		Thread.sleep(1000);

		lds.refreshWindow(1);

		lds.scrollText(4, 2);

		lds.setDeviceEnabled(false);
		lds.release();
		lds.close();

		getJposEntry("ESC/POS Epson-TM-T88V");
		EscPosPrinterService posp = (EscPosPrinterService) factory.createInstance("ESC/POS Epson-TM-T88V", je);

		String data = "---------------------------";
		posp.open("ESC/POS Epson-TM-T88V", null);
		posp.claim(100);
		posp.setDeviceEnabled(true);

		Thread.sleep(1000);

		posp.setLogo(2, "BottomLogo");
		posp.setLogo(1, "TopLogo");

		// Only this print is guarded, so if it fails the trace is printed and the second print and
		// teardown still run.
		try {
			posp.printNormal(POSPrinterConst.PTR_S_RECEIPT, data);
		} catch (JposException e) {
			e.printStackTrace();
		}
		posp.printNormal(POSPrinterConst.PTR_S_RECEIPT, "ABC");
		posp.setDeviceEnabled(false);
		posp.release();
		posp.close();

	}

	/**
	 * Flips the image passed in vertically and scales it to the given size
	 * @param img - The image to be flipped
	 * @return The flipped image
	 */
	private static BufferedImage horizontalflip(BufferedImage img, int newWidth, int newHeight) {
		// The source corners run from (0,h) to (w,0), so rows are drawn bottom-up. The result is
		// mirrored top-to-bottom and stretched, for example a 100x50 image drawn at 200x100 puts
		// source row 49 at the top.
		int w = img.getWidth();
		int h = img.getHeight();
		// Keeps the source image type so the copy has the same pixel format.
		BufferedImage dimg = new BufferedImage(newWidth, newHeight,
				img.getType());
		Graphics2D g = dimg.createGraphics();
		g.drawImage(img, 0, 0, newWidth, newHeight, 0, h, w, 0, null);
		g.dispose();
		return dimg;
	}

}
