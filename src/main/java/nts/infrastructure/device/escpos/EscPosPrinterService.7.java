package nts.infrastructure.device.escpos;
import java.io.IOException;

import jpos.JposException;
import jpos.services.POSPrinterService113;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaPOS printer service for ESC/POS printers. Escape sequences embedded in a
 * print string are turned into the matching printer commands, or logged when
 * the sequence is not supported.
 */
public class EscPosPrinterService extends POSDevice implements POSPrinterService113 {

  private static final Logger LOGGER = LoggerFactory.getLogger(EscPosPrinterService.class);

  /**
   * Data printed for the top and bottom logo escape sequences. Default is
   * empty String, meaning no logo has been set.
   */
  private String topLogo = "";
  private String bottomLogo = "";

  /**
   * Whether the stamp escape sequence is accepted.
   */
  private boolean capRecStamp;

  /**
   * Station used when a ruled line is drawn from an escape sequence.
   */
  private int pageModeStation;

  /*
   * #################################################################################
   * ############# PRIVATE OR PROTECTED METHODS
   * #################################################################################
   */
  /**
   * Writes data to the channel "sp" and analyse data for escape sequences.
   * Different sequences are possible, even combined to one another.
   *
   * @param station station to print on
   * @param printString string to print
   * @throws IOException see method {@link #printNormal(int, String)}
   * @throws JposException if sequence is wrong or printer doesn't support it
   */
  private void printString(int station, String printString)
      throws IOException, JposException {
    // An empty string writes nothing: no station change and no line feed.
    if (printString.equals("")) {
      return;
    }
    chooseStation(station);
    int endIndex;
    int beginIndex = 0;
    // Holding the sp lock keeps one call's bytes together against other writers that also lock sp.
    // The recursive logo calls re-enter the same lock, which Java monitors allow.
    synchronized (sp) {
      // Text without sequences ends with one line feed only. The escaped path also ends with bytes
      // 10 and 12 after the last segment.
      if (!containsEscSequence(printString)) {
        // no escape sequences are in the string
        sp.putString(printString);
        sp.putByte((byte) 10);
        return;
      } else {
        String help = printString.substring(0);
        while (containsEscSequence(help)) {
          // parse the successful sequences
          if (help.matches("^(\\e[|]{1}sL)[\\s\\S]*")) {
            // stamp
            if (!capRecStamp) {
              // Code 111 is raised only when capRecStamp is false. When it is true, the four
              // characters are skipped and nothing is printed.
              throw new JposException(111,
                  "Stamp Escape Sequence is not supported!");
            } else {
              LOGGER.error("Stamp Escape Sequence is not supported!");
              // "\033|sL" is four characters, like every two-letter sequence without digits.
              beginIndex = 4;
            }
          }
          if (help.matches("^(\\e[|]{1}tL)[\\s\\S]*")) {
            // recall of top logo
            if (topLogo.equals("")) {
              throw new JposException(111, "Top Logo has not been set");
            } else {
              // The logo goes through this method again, so it may hold its own sequences. It is
              // written, with its own trailing line feed, before the rest of this string.
              printString(station, topLogo);
              beginIndex = 4;
            }
          }
          if (help.matches("^(\\e[|]{1}bL)[\\s\\S]*")) {
            // recall of bottom logo
            if (bottomLogo.equals("")) {
              throw new JposException(111, "Bottom Logo has not been set");
            } else {
              printString(station, bottomLogo);
              beginIndex = 4;
            }
          }
          if (help.matches("^(\\e[|]{1}cA)[\\s\\S]*")) {
            // centers current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 1);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}rA)[\\s\\S]*")) {
            // right justifies the current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 2);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}lA)[\\s\\S]*")) {
            // left justifies current line
            sp.putByte((byte) 27);
            sp.putByte((byte) 97);
            sp.putByte((byte) 0);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}1C)[\\s\\S]*")) {
            // normal character size (GS !)
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 0);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}2C)[\\s\\S]*")) {
            // double wide characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 16);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}3C)[\\s\\S]*")) {
            // double high characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            sp.putByte((byte) 1);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}4C)[\\s\\S]*")) {
            // double wide and double high characters
            sp.putByte((byte) 29);
            sp.putByte((byte) 33);
            // GS ! holds width in the high nibble and height in the low one. 16 doubles width, 1
            // doubles height, and 17 = 16 + 1 doubles both.
            sp.putByte((byte) 17);
            beginIndex = 4;
          }
          if (help.matches("^(\\e[|]{1}N)[\\s\\S]*")) {
            // Disable settings and turn back to default values
            escInit();
            // "\033|N" is three characters long.
            beginIndex = 3;
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,4}rP)[\\s\\S]*")) {
            // rotate printing
            int rotation = Integer.parseInt(
                help.substring(2, help.indexOf('r')));
            rotatePrint(station, rotation);
            // The length is ESC, '|', the digits, 'r' and 'P': "\033|90rP" gives 4 + 2 = 6.
            beginIndex = 4 + String.valueOf(rotation).length();
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}P)[\\s\\S]*")) {
            // cut paper
            if (help.matches("^(\\e[|]{1}P)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 3;
              cutPaper(100);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}P)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 4;
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}P)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 5;
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}P)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 6;
              int percent = Integer.parseInt(help.substring(2, 5));
              // Only the three-digit form can exceed 100; one or two digits top out at 99.
              if (percent > 100) {
                throw new JposException(106,
                    "Cut percentage is over 100");
              }
              cutPaper(percent);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}fP)[\\s\\S]*")) {
            // feed and cut paper
            if (help.matches("^(\\e[|]{1}fP)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 4;
              // The line feed prints the pending line before the cut.
              sp.putByte((byte) 10);
              cutPaper(100);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}fP)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 5;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}fP)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 6;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}fP)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 7;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 5));
              if (percent > 100) {
                throw new JposException(106,
                    "Cut percentage is over 100");
              }
              cutPaper(percent);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}sP)[\\s\\S]*")) {
            // cut paper and print stamp; the stamp is not printed
            LOGGER.error("Stamp Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}sP)[\\s\\S]*")) {
              // no percentage given (set to 100%)
              beginIndex = 4;
              sp.putByte((byte) 10);
              cutPaper(100);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}sP)[\\s\\S]*")) {
              // percentage on place 2
              beginIndex = 5;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 3));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}sP)[\\s\\S]*")) {
              // percentage on place 2,3
              beginIndex = 6;
              sp.putByte((byte) 10);
              int percent = Integer.parseInt(help.substring(2, 4));
              cutPaper(percent);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}sP)[\\s\\S]*")) {
              // percentage on place 2,3,4, up to 100
              beginIndex = 7;
              // The range check comes before the line feed, so a rejected value writes nothing for
              // this sequence.
              int percent = Integer.parseInt(help.substring(2, 5));
              if (percent > 100) {
                throw new JposException(106,
                    "Cut percentage is over 100");
              }
              sp.putByte((byte) 10);
              cutPaper(percent);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")) {
            // print a stored graphic: GS ( L pL pH m fn, key code, scale
            sp.putByte((byte) 29);
            sp.putByte((byte) 40);
            sp.putByte((byte) 76);
            // pL and pH give the number of bytes that follow them, low byte first: 6 + 0 * 256.
            sp.putByte((byte) 6); // pL
            sp.putByte((byte) 0); // pH
            sp.putByte((byte) 48);
            sp.putByte((byte) 69);
            if (help.matches("^(\\e[|]{1}[0-9]{1}B)[\\s\\S]*")) {
              beginIndex = 4;
              String data = help.substring(2, 3);
              sp.putString(data);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}B)[\\s\\S]*")) {
              beginIndex = 5;
              String data = help.substring(2, 4);
              sp.putString(data);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}B)[\\s\\S]*")) {
              beginIndex = 6;
              String data = help.substring(2, 3);
              sp.putString(data);
            }
            // Horizontal scale, then vertical scale, both 1.
            sp.putByte((byte) 1);
            sp.putByte((byte) 1);
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}lF)[\\s\\S]*")) {
            // feed lines (ESC d)
            sp.putByte((byte) 27);
            sp.putByte((byte) 100);
            if (help.matches("^(\\e[|]{1}lF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}lF)[\\s\\S]*")) {
              beginIndex = 5;
              int feedlines = Integer.parseInt(help.substring(2, 3));
              // The cast keeps the low 8 bits, so a count above 255 wraps: "\033|300lF" feeds 44
              // lines.
              sp.putByte((byte) feedlines);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}lF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedlines = Integer.parseInt(help.substring(2, 4));
              sp.putByte((byte) feedlines);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}lF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedlines = Integer.parseInt(help.substring(2, 5));
              sp.putByte((byte) feedlines);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}uF)[\\s\\S]*")) {
            // horizontal feed, printed as spaces
            if (help.matches("^(\\e[|]{1}uF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putString(" ");
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}uF)[\\s\\S]*")) {
              beginIndex = 5;
              int feedunits = Integer.parseInt(help.substring(2, 3));
              // One space per unit: "\033|0uF" writes none and "\033|uF" writes one.
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}uF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedunits = Integer.parseInt(help.substring(2, 4));
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}uF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedunits = Integer.parseInt(help.substring(2, 5));
              for (int j = 0; j < feedunits; j++) {
                sp.putString(" ");
              }
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,3}rF)[\\s\\S]*")) {
            // reverse feed (ESC K), 30 units per line
            sp.putByte((byte) 27);
            sp.putByte((byte) 75);
            if (help.matches("^(\\e[|]{1}rF)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 30);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}rF)[\\s\\S]*")) {
              beginIndex = 5;
              // One line is 30 units, so "\033|2rF" sends 60. The cast keeps the low 8 bits, so 9
              // or more lines wrap: 9 lines give 270, which is sent as 14.
              int feedunits = Integer.parseInt(help.substring(2, 3)) * 30;
              sp.putByte((byte) feedunits);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}rF)[\\s\\S]*")) {
              beginIndex = 6;
              int feedunits = Integer.parseInt(help.substring(2, 4)) * 30;
              sp.putByte((byte) feedunits);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{3}rF)[\\s\\S]*")) {
              beginIndex = 7;
              int feedunits = Integer.parseInt(help.substring(2, 5)) * 30;
              sp.putByte((byte) feedunits);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")) {
            // select a print font
            sp.putByte((byte) 27);
            sp.putByte((byte) 77);
            if (help.matches("^(\\e[|]{1}fT)[\\s\\S]*")) {
              beginIndex = 4;
              // Without a digit, font 0 is selected.
              sp.putByte((byte) 0);
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}fT)[\\s\\S]*")) {
              beginIndex = 5;
              int fontNr = Integer.parseInt(help.substring(2, 3));
              sp.putByte((byte) fontNr);
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*")) {
            // toggle bold on/off (ESC E)
            sp.putByte((byte) 27);
            sp.putByte((byte) 69);
            if (help.matches("^(\\e[|]{1}bC)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            if (help.matches("^(\\e[|]{1}[!]{1}bC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 0);
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")) {
            // underline on/off or thickness (ESC -)
            sp.putByte((byte) 27);
            sp.putByte((byte) 45);
            if (help.matches("^(\\e[|]{1}uC)[\\s\\S]*")) {
              beginIndex = 4;
              sp.putByte((byte) 1);
            }
            // With '!' the thickness digit is ignored and 0 (off) is sent.
            if (help.matches("^(\\e[|]{1}![0-2]{1}uC)[\\s\\S]*")) {
              beginIndex = 6;
              sp.putByte((byte) 0);
            }
            if (help.matches("^(\\e[|]{1}[0-2]{1}uC)[\\s\\S]*")) {
              beginIndex = 5;
              int helpInt = Integer.parseInt(help.substring(2, 3));
              sp.putByte((byte) helpInt);
            }
            if (help.matches("^(\\e[|]{1}!uC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 0);
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")) {
            // italics, only skipped
            LOGGER.error("Italics Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}iC)[\\s\\S]*")) {
              beginIndex = 4;
            } else {
              beginIndex = 5;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")) {
            // select print color (ESC r)
            sp.putByte((byte) 27);
            sp.putByte((byte) 114);
            if (help.matches("^(\\e[|]{1}rC)[\\s\\S]*")) {
              // Without a digit, 1 is sent, the same as "1rC".
              sp.putByte((byte) 1);
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}0rC)[\\s\\S]*")) {
              sp.putByte((byte) 0);
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}1rC)[\\s\\S]*")) {
              sp.putByte((byte) 1);
              beginIndex = 5;
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")) {
            // toggle reverse video on/off (GS B)
            sp.putByte((byte) 29);
            sp.putByte((byte) 66);
            if (help.matches("^(\\e[|]{1}rvC)[\\s\\S]*")) {
              beginIndex = 5;
              sp.putByte((byte) 1);
            } else {
              // !rv
              beginIndex = 6;
              sp.putByte((byte) 0);
            }
          }
          if (help.matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")) {
            // shading (GS ( N)
            sp.putByte((byte) 29);
            sp.putByte((byte) 40);
            sp.putByte((byte) 78);
            sp.putByte((byte) 3);
            sp.putByte((byte) 0);
            sp.putByte((byte) 50);
            sp.putByte((byte) 0);
            // "sC" and "1sC" send 48, while "0sC" sends 49.
            if (help.matches("^(\\e[|]{1}sC)[\\s\\S]*")) {
              sp.putByte((byte) 48);
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}0sC)[\\s\\S]*")) {
              sp.putByte((byte) 49);
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}1sC)[\\s\\S]*")) {
              sp.putByte((byte) 48);
              beginIndex = 5;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")) {
            // horizontal scaling, only skipped
            LOGGER.error("Scale Horizontally Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}hC)[\\s\\S]*")) {
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}hC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}hC)[\\s\\S]*")) {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")) {
            // vertical scaling, only skipped
            LOGGER.error("Scale Vertically Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}vC)[\\s\\S]*")) {
              beginIndex = 4;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}vC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{2}vC)[\\s\\S]*")) {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")) {
            // select rgb color (nine digits rgb value with leading zeroes), only skipped
            LOGGER.error("Select RGB Color Escape Sequence is not supported!");
            // Only no digits or exactly nine digits are accepted; one to eight digits raise code
            // 106.
            if (help.matches("^(\\e[|]{1}[0-9]{9}fC)[\\s\\S]*")) {
              beginIndex = 13;
            } else if (help.matches("^(\\e[|]fC)[\\s\\S]*")) {
              beginIndex = 4;
            } else {
              throw new JposException(106, "ESC-Command false; couldn't detect RGB color");
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")) {
            // enables/disables subscript characters, only skipped
            LOGGER.error("SubScript Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}tbC)[\\s\\S]*")) {
              beginIndex = 5;
            } else {
              beginIndex = 6;
            }
          }
          if (help.matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")) {
            // enables/disables superscript characters, only skipped
            LOGGER.error("SuperScript Escape Sequence is not supported!");
            if (help.matches("^(\\e[|]{1}tpC)[\\s\\S]*")) {
              beginIndex = 5;
            } else {
              beginIndex = 6;
            }
          }
          if (help
              .matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")) {
            // enables/disables strike-through characters, only skipped
            LOGGER.error("Strike-through Escape Sequence is not supported!");
            // Lengths are 5 for "stC", 6 for "!stC", 6 for a digit plus "stC", and 7 for '!' plus
            // a digit plus "stC".
            if (help.matches("^(\\e[|]{1}stC)[\\s\\S]*")) {
              beginIndex = 5;
            }
            if (help.matches("^(\\e[|]{1}!stC)[\\s\\S]*")) {
              beginIndex = 6;
            }
            if (help.matches("^(\\e[|]{1}[0-9]{1}stC)[\\s\\S]*")) {
              beginIndex = 6;
            }
            if (help.matches("^(\\e[|]{1}![0-9]{1}stC)[\\s\\S]*")) {
              beginIndex = 7;
            }
          }
          if (help
              .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")) {
            // |*<length>E - Print through embedded data, only skipped
            LOGGER.error("Print through embedded data Escape Sequence is not supported!");
            int helpInt;
            if (help.matches("^(\\e[|]{1}[0-9]+E)[\\s\\S]*") ||
                help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+E)[\\s\\S]*")) {
              helpInt = help.indexOf("E");
              beginIndex = helpInt + 1;
            }
          }
          if (help.matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")) {
            // |*<length>R<attributes> - Print barcode
            int helpInt;
            int len;
            String attributs = "";
            if (help.matches("^(\\e[|]{1}[0-9]+R)[\\s\\S]*")) {
              // without set permanently attributes
              helpInt = help.indexOf("R");
              // Example: "\033|17Rs1h80w2a1t2d1234e" has R at index 4 and len 17, so beginIndex is
              // 4 + 1 + 17 = 22, the whole sequence. A len that runs past the end of the string
              // makes substring throw StringIndexOutOfBoundsException.
              len = Integer.parseInt(help.substring(2, helpInt));
              attributs = help.substring(helpInt + 1, helpInt + len + 1);
              beginIndex = helpInt + 1 + len;
            }
            if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+R)[\\s\\S]*")) {
              // with set permanently attributes
              helpInt = help.indexOf("R");
              len = Integer.parseInt(help.substring(3, helpInt));
              attributs = help.substring(helpInt + 1, helpInt + len + 1);
              beginIndex = helpInt + 1 + len;
            }

            // Attributes must start with s and hold h, w, a, t, d and e in that order. Each field
            // runs from its letter to the first occurrence of the next letter. For the example
            // above: s=1, h=80, w=2, a=1, t=2 and data "1234".
            if (!attributs.matches("^(s).*h.*w.*a.*t.*d.*e[\\s\\S]*")) {
              throw new JposException(106, "Attributes are false");
            } else {
              int s = Integer.parseInt(attributs.substring(attributs.indexOf("s") + 1,
                  attributs.indexOf("h")));
              int h = Integer.parseInt(attributs.substring(attributs.indexOf("h") + 1,
                  attributs.indexOf("w")));
              int w = Integer.parseInt(attributs.substring(attributs.indexOf("w") + 1,
                  attributs.indexOf("a")));
              int a = Integer.parseInt(attributs.substring(attributs.indexOf("a") + 1,
                  attributs.indexOf("t")));
              int t = Integer.parseInt(attributs.substring(attributs.indexOf("t") + 1,
                  attributs.indexOf("d")));
              // Data ends at the first 'e', so an 'e' inside the data cuts it short.
              String data = attributs.substring(attributs.indexOf("d") + 1, attributs
                  .indexOf("e"));

              printBarCode(station, data, s, h, w, a, t);
            }
          }
          if (help.matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")) {
            // |*<length>dL<attributes> - Print line
            int helpInt;
            int len;
            String p;
            int d;
            int w;
            int s;
            int c;
            String attributs;
            helpInt = help.indexOf("dL");
            // The star sits at index 2, so the length digits start at index 3. The attributes
            // begin after the two characters "dL".
            len = Integer.parseInt(help.substring(3, helpInt));
            attributs = help.substring(helpInt + 2,
                helpInt + len + 2);
            if (!attributs.matches("^(p).*d.*w.*s.*c[\\s\\S]*")) {
              throw new JposException(106, "Attributes are false");
            } else {
              p = attributs.substring(attributs.indexOf("p") + 1,
                  attributs.indexOf("d"));
              d = Integer.parseInt(attributs.substring(attributs.indexOf("d") + 1,
                  attributs.indexOf("w")));
              w = Integer.parseInt(attributs.substring(attributs.indexOf("w") + 1,
                  attributs.indexOf("s")));
              s = Integer.parseInt(attributs.substring(attributs.indexOf("s") + 1,
                  attributs.indexOf("c")));
              // c is exactly the one character after 'c'; anything after it within the attribute
              // length is ignored.
              c = Integer.parseInt(
                  attributs.substring(attributs.indexOf("c") + 1, attributs.indexOf("c") + 2));

              // The line is drawn on pageModeStation, not on the station argument.
              drawRuledLine(pageModeStation, p, d, w, s, c);
              beginIndex = helpInt + 2 + len;
            }
          }
          // Each branch must leave beginIndex at the full length of the sequence it handled,
          // counting ESC and '|'. beginIndex is not reset between passes, so a head that no branch
          // matches keeps the value from the previous pass.
          help = help.substring(beginIndex);
          // find the next known escape sequence; the text before it is printed
          if (containsEscSequence(help)) {
            endIndex = help.indexOf('\033');
            int helpInt;
            helpInt = help.indexOf('\033');
            // Stops at the first ESC| that one of these patterns accepts. Any ESC| passed over
            // stays part of the text printed below.
            while (!(help.substring(helpInt).matches("^(\\e[|]{1}[sL|tL|bL|cA|rA|lA|N]{1})[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[1-4]{1}[C]{1})[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{0,3}[P|fP|sP|lF|uF|rF])[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{1,3}B)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-9]{0,1}fT)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}[0-2]{0,1}uC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[!]{0,1}iC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[0-1]{0,1}rC)[\\s\\S]*")
                || help.substring(helpInt).matches("^(\\e[|]{1}[!]{0,1}rvC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-1]{0,1}sC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,2}hC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,2}vC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[0-9]{0,9}fC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}tbC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}tpC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}[0-9]{0,1}stC)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+E)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{0,1}[0-9]+R)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[\\*]{1}[0-9]+dL)[\\s\\S]*")
                || help.substring(helpInt)
                .matches("^(\\e[|]{1}[!]{0,1}bC)[\\s\\S]*"))) {

              helpInt = help.substring(helpInt + 1).indexOf("\033|") + helpInt + 1;
            }
            endIndex = helpInt == 0 ? help.indexOf('\033') : helpInt;
          } else {
            endIndex = help.length();
          }
          // endIndex is 0 when the rest starts with another known sequence. Then nothing is
          // printed and nothing is reset, so back-to-back sequences all apply to the next text.
          // Once that text is written, escInit() restores defaults, so formatting never carries
          // past one segment.
          if (endIndex != 0) {
            sp.putString(help.substring(0, endIndex));
            sp.putByte((byte) 10);
            sp.putByte((byte) 12);
            escInit();
          }
          help = help.substring(endIndex);
        }
      }
      // Sent once the loop ends, even when the last segment already ended with the same two bytes.
      sp.putByte((byte) 10);
      sp.putByte((byte) 12);
    }
  }
}
