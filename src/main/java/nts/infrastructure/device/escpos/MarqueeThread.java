package nts.infrastructure.device.escpos;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable that owns its own thread. The constructor starts that thread, so output begins right
 * away and keeps going until setEnd(false) is called or an exception stops the loop. A marqueeType
 * other than 1 to 4, or a marqueeFormat other than 0 or 1, sends nothing and the thread ends at
 * once.
 */
public class MarqueeThread implements Runnable {
	private static final Logger LOGGER = LoggerFactory.getLogger(MarqueeThread.class);
	private Thread t;
	/* ..marqueeType.. tells what style will be used to print the string: <br>
	 * 1, 2 = line feed marquee <br>
	 * 3 = left marquee <br>
	 * 4 = right marquee */
	private int marqueeType;
	/*..marqueeFormat.. gives the basic direction of the string (0 or 1) */
	private int marqueeFormat;
	/** ..marqueeRepeatWait.. is the delay between repetitions in ms */
	private int marqueeRepeatWait;
	/** ..marqueeUnitWait.. is the delay between moves in ms */
	private int marqueeUnitWait;
	private SerialConnectionClass sp;
	/**
	 * The loops test this flag only once per full pass. setEnd(false) takes effect only after the
	 * current pass and its repeat wait have finished.
	 */
	private volatile boolean end = true;
	private String data;

	/** Constructor for the MarqueeThread class. Starts the thread immediately.
	 *
	 * @param sp Serial port, which connects to the printer
	 * @param marqueeType Marquee type
	 * @param marqueeFormat Marquee format
	 * @param marqueeRepeatWait Repetition delay
	 * @param marqueeUnitWait Unit wait time
	 * @param data that sent to printer
	 */
	public MarqueeThread(SerialConnectionClass sp, int marqueeType,
			int marqueeFormat, int marqueeRepeatWait, int marqueeUnitWait, String data)
                    throws IOException {
		this.sp = sp;
		this.marqueeFormat = marqueeFormat;
		this.marqueeRepeatWait = marqueeRepeatWait;
		this.marqueeType = marqueeType;
		this.marqueeUnitWait = marqueeUnitWait;
		this.data = data;

		t = new Thread(this);

		t.start();
	}

	/**
	 * Does the repetition and prints the text on the display
	 *
	 */
	@Override
	public void run() {
		try {
			// Holds the monitor of the shared connection for the whole marquee. Other code that
			// locks on the same object waits until this loop ends. putByte and putString lock a
			// different object, so those calls can still interleave bytes with this loop.
			synchronized (sp) {
				// 4 = right marquee
				if (marqueeType == LineDisplayConst.DISP_MT_RIGHT) {
					if (marqueeFormat == LineDisplayConst.DISP_MF_PLACE) {
						char[] arr = data.toCharArray();
						sp.putByte((byte) (0x1F));
						sp.putByte((byte) (0x0D));
						while (end) {
							for (int i = 0; i < arr.length; i++) {
								sp.putByte((byte) (0x1F));
								sp.putByte((byte) (0x0D));
								// Pass i sends i+1 of these bytes and then the first i+1
								// characters. For "ABC", pass i=1 sends two 0x08 bytes and then
								// "AB".
								for (int j = 0; j <= i; j++) {
									sp.putByte((byte) (0x08));
								}
								for (int k = 0; k <= i; k++) {
									sp.putString(arr[k] + "");
								}
								Thread.sleep(marqueeUnitWait);
							}
							Thread.sleep(marqueeRepeatWait);
							clearText();
						}
					}
					if (marqueeFormat == LineDisplayConst.DISP_MF_WALK) {

						char[] arr = data.toCharArray();

						while (end) {
							for (int i = arr.length - 1; i >= 0; i--) {
								sp.putByte((byte) (0x0B));
								for (int k = arr.length - 1; k >= i; k--) {

									// The index (i - k) + length - 1 walks from arr[i] up to the
									// last character. For "ABC", i=1 sends "BC" and i=0 sends "ABC".
									sp.putString((arr[(i - k)
											+ arr.length - 1])
											+ "");
								}
								Thread.sleep(marqueeUnitWait);
							}
							Thread.sleep(marqueeRepeatWait);
							clearText();
						}
					}
				}
				// 3 = left marquee
				if (marqueeType == LineDisplayConst.DISP_MT_LEFT) {
					if (marqueeFormat == LineDisplayConst.DISP_MF_WALK) {
						char[] arr = data.toCharArray();
						sp.putByte((byte) (0x0D));
						while (end) {
							for (int i = 0; i < arr.length; i++) {
								sp.putByte((byte) (0x1F));
								sp.putByte((byte) (0x0D));
								for (int j = 0; j <= i; j++) {
									sp.putByte((byte) (0x08));
								}
								for (int k = 0; k <= i; k++) {
									sp.putString(arr[k] + "");
								}
								Thread.sleep(marqueeUnitWait);
							}
							Thread.sleep(marqueeRepeatWait);
							clearText();
						}
					}
					if (marqueeFormat == LineDisplayConst.DISP_MF_PLACE) {

						char[] arr = data.toCharArray();
						while (end) {
							for (int i = arr.length - 1; i >= 0; i--) {
								sp.putByte((byte) (0x0B));
								for (int k = arr.length - 1; k >= i; k--) {

									sp.putString((arr[(i - k)
											+ arr.length - 1])
											+ "");
								}
								Thread.sleep(marqueeUnitWait);
							}
							Thread.sleep(marqueeRepeatWait);
							clearText();
						}
					}
				}
				if (marqueeType == LineDisplayConst.DISP_MT_UP) {
					int i = 0;
					while (end) {
						sp.putByte((byte) (0x1F));
						sp.putByte((byte) (0x0A));
						sp.putByte((byte) (0x0D));
						// i cycles through 0..9. On even passes the three-byte sequence is sent
						// twice. Because 10 is even, resetting i to 0 keeps the even/odd
						// alternation unbroken.
						if (i % 2 == 0) {
							sp.putByte((byte) (0x1F));
							sp.putByte((byte) (0x0A));
							sp.putByte((byte) (0x0D));
						}
						i++;
						if (i == 10) {
							i = 0;
						}
						sp.putString(data);
						Thread.sleep(marqueeRepeatWait);
						clearText();
					}

				}
				if (marqueeType == LineDisplayConst.DISP_MT_DOWN) {
					int i = 0;
					while (end) {
						sp.putByte((byte) (0x0A));
						sp.putByte((byte) (0x0D));
						// every second pass feeds an extra line
						if (i % 2 == 0) {
							sp.putByte((byte) (0x0A));
							sp.putByte((byte) (0x0D));
						}
						i++;
						if (i == 10) {
							i = 0;
						}
						sp.putString(data);
						Thread.sleep(marqueeRepeatWait);
						clearText();
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the marquee, including an interrupt during sleep and a
			// JposException from clearText. Only the message is logged.
			LOGGER.error(e.getMessage());
			end = false;
		}
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	/**
	 * clearText sends a single byte and wraps any IOException so that run() handles it in its
	 * single catch.
	 */
	private void clearText() throws JposException {
		try {
			sp.putByte((byte) 0x0C);
		} catch (IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE,
					"Exception when sending data", e);
		}
	}
}
