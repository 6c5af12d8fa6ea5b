/*
 * Converts between Date and ISO 8601 style strings, writes bytes as lowercase hex, and parses URL
 * query strings into a Hashtable. dateToIsoDateString formats to minute precision with a numeric
 * zone offset, using CompatUtil.intPad for zero padding. isoDateStringToDate fills a fixed array
 * of fields, builds the wall-clock time in GMT, then subtracts the parsed offset.
 * queryStringToHashtable splits name/value pairs and passes each part to urlUnescape, which
 * rewrites %XX escapes and '+' in place.
 */
package com.ixbemex.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class ConversionUtil {
    /**
     * Returns an ISO 8601 style timestamp <b>YYYY-MM-DDThh:mm</b> followed by
     * the time zone offset as <b>+hhmm</b> or <b>-hhmm</b>.
     *
     * @param date  date
     * @param zone  time zone used for the fields and the offset
     * @return timestamp string
     */
    public static String dateToIsoDateString(Date date, TimeZone zone) {
        // Only the first five slots are used.
        int field[] = new int[9];

        Calendar c = Calendar.getInstance(zone);
        c.setTime(date);
        field[0] = c.get(Calendar.YEAR);
        field[1] = c.get(Calendar.MONTH);
        field[2] = c.get(Calendar.DAY_OF_MONTH);
        field[3] = c.get(Calendar.HOUR_OF_DAY);
        field[4] = c.get(Calendar.MINUTE);

        String tmpdate = field[0] + "-";
        // Calendar months start at zero, so one is added before printing: March is stored as 2 and
        // printed as "03".
        tmpdate += (CompatUtil.intPad(field[1] + 1, 2)) + "-";
        tmpdate += CompatUtil.intPad(field[2], 2);
        tmpdate += "T";
        tmpdate += CompatUtil.intPad(field[3], 2) + ":";
        tmpdate += CompatUtil.intPad(field[4], 2);

        // The offset is taken for this exact local date and time, so daylight saving is included.
        // The millisecond result is reduced to minutes; for example, 19800000 ms becomes 330.
        int tzofs = zone.getOffset(
                GregorianCalendar.AD,
                field[0],
                field[1],
                field[2],
                c.get(Calendar.DAY_OF_WEEK),
                ((field[3] * 60) + field[4]) * 60 * 1000 // Get time
        ) / 1000 / 60;

        if (tzofs >= 0) {
            tmpdate += "+";
        } else {
            tmpdate += "-";
        }
        // 330 minutes prints "+0530". -90 prints "-0130": Java's / and % truncate toward zero,
        // giving -1 and -30, and abs removes the signs.
        tmpdate += CompatUtil.intPad(Math.abs(tzofs / 60), 2);
        tmpdate += CompatUtil.intPad(Math.abs(tzofs % 60), 2);
        return tmpdate;
    }

    /**
     * Returns null for null input and throws IllegalArgumentException for malformed input.
     * Example: "2012-03-04T05:06:07+01:30" fills the fields with 2012, 3, 4, 5, 6, 7, 1, 1, 30.
     */
    public static Date isoDateStringToDate(String show_time_str) {
        // Slots hold year, month, day, hour, minute, second, offset sign (+1 or -1), offset hours
        // and offset minutes.
        int field[] = new int[9];
        int field_ptr = 0;
        // Maximum width of the next number: four digits for the year, and two for every later
        // field, reset at 336.
        int num_dig = 4;
        // The last separator seen since the previous number, or 0 if there was none. Each field
        // checks it to decide whether a number may appear in that position.
        int prevc = 0;

        Date show_time = null;

        if (show_time_str != null) {
            for (int i = 0,
                 l = show_time_str.length()
                    ; i < l ; ) {
                // Separators are only recorded, so in a run of them only the last one counts.
                int c = show_time_str.charAt(i++);
                if (c == '+' || c == '-' || c == 'Z' || c == ' ' ||
                        c == 'T' || c == ':') {
                    prevc = c;
                    continue;
                }
                if ('0' <= c && c <= '9') {
                    int n = c - '0';
                    num_dig--;
                    // Reads at most num_dig digits, and a longer digit run starts the next field
                    // with prevc 0. For example, "20120304T0506" splits into 2012, 03, 04, then 05
                    // and 06.
                    for (; i < l && num_dig > 0 ; i++,
                            num_dig--) {
                        c = show_time_str.charAt(i);
                        if ('0' > c || c > '9') {
                            break;
                        }
                        n =
                                (n * 10) + (c - '0');
                    }

                    num_dig = 2;

                    boolean field_ok = false;

                    // The hour must follow ' ' or 'T'. There is no case 7 and none past 8, because
                    // slot 7 is always filled in the same pass as slot 6, and a tenth number
                    // reaches no case and is rejected.
                    switch (field_ptr) {
                        case 0:
                            if (prevc == 0) {
                                field_ok = true;
                            }
                            break;

                        case 1:
                            if (((prevc == '-') || (prevc == 0))) {
                                field_ok = true;
                            }
                            break;

                        case 2:
                            if (((prevc == '-') || (prevc == 0))) {
                                field_ok = true;
                            }
                            break;

                        case 3:
                            if (((prevc == ' ') || (prevc == 'T'))) {
                                field_ok = true;
                            }
                            break;

                        case 4:
                            if (((prevc == ':') || (prevc == 0))) {
                                field_ok = true;
                            }
                            break;

                        // A '+' or '-' right after the minute means seconds are missing. They
                        // become 0, and this number is the offset hours: "05:06+01" gives 0, +1
                        // and 1 in slots 5 to 7.
                        case 5:
                            if (((prevc == ':') || (prevc == 0))) {
                                field_ok = true;
                            } else if (((prevc == '+') || (prevc == '-'))) {
                                // Seconds missing: set to 0, then time zone offset
                                field[field_ptr++] = 0;
                                field[field_ptr++] =
                                        prevc == '-' ? -1 : 1;
                                field_ok = true;
                            }
                            break;

                        case 6:

                            // prevc 0 means the digits ran straight on from the seconds, and the
                            // offset is then taken as positive.
                            if (((prevc == '+') || (prevc == '-')) ||
                                    (prevc == 0)) {
                                // Time zone offset

                                field[field_ptr++] =
                                        prevc == '-' ? -1 : 1;
                                field_ok = true;
                            }
                            break;

                        case 8:

                            if (((prevc == ':') || (prevc == 0))) {
                                field_ok = true;
                            }
                            break;
                    }

                    if (field_ok == false) {
                        throw new IllegalArgumentException();
                    }

                    field[field_ptr++] = n;
                    prevc = 0;
                    continue;
                }
                // Any character other than a digit or one of the listed separators rejects the
                // string.
                throw new IllegalArgumentException();
            }

            // Once the minute has been read, or the string ends in 'Z', the unread slots stay 0.
            // Missing seconds count as 0, and a missing offset makes the time GMT.
            if (field_ptr >= 5 || prevc == 'Z') {
                // Missing seconds and/or time zone offset, left at 0
                field_ptr = 9;
            }

            // Strings that stop before the minute and do not end in 'Z' are rejected here.
            if (field_ptr < 8) {
                throw new IllegalArgumentException();
            }

            // The signed offset in milliseconds: "+01:30" gives 1 * (90 * 60 * 1000) = 5400000.
            int show_time_zone_offset = field[6] *
                    (((field[7] * 60) + field[8]) * 60 * 1000);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.set(Calendar.YEAR, field[0]); // Set argument year
            calendar.set(Calendar.MONTH, field[1] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, field[2]);
            calendar.set(Calendar.HOUR_OF_DAY, field[3]);
            calendar.set(Calendar.MINUTE, field[4]);
            calendar.set(Calendar.SECOND, field[5]);
            calendar.set(Calendar.MILLISECOND, 0);

            Date dateInGMT = calendar.getTime();

            // Subtracting the offset turns the local wall-clock time into the real instant:
            // 05:06:07 at +01:30 becomes 03:36:07 GMT.
            Date dateInLocalTimeZone = new Date(dateInGMT.getTime() - show_time_zone_offset);

            calendar.setTime(dateInLocalTimeZone);


            show_time = calendar.getTime();
        }

        return show_time;
    }

    /**
     * Encodes the bytes as a lowercase hexadecimal string.
     */
    public final static String byteArrayToHexString(byte[] data) {
        // Each byte gives two characters, high nibble first. The mask after >>> drops sign
        // extension, so byte -1 gives "ff".
        StringBuffer b = new StringBuffer();
        for (int j = 0; j < data.length; j++) {
            b.append(intToHexChar((data[j] >>> 4) & 0xf));
            b.append(intToHexChar(data[j] & 0xf));
        }
        return b.toString();
    }

    /**
     * Expects 0 to 15. The values 10 to 15 map to 'a' to 'f'.
     */
    private final static char intToHexChar(int i) {
        if ((i >= 0) && (i <= 9)) {
            return (char) (i + (int) '0');
        }
        return (char) ((i - 10) + (int) 'a');
    }

    /**
     * Translates the name/value pair sent in a Get or Post HTTP message
     * into a Hashtable containing the String names as keys and String
     * values.
     *
     * @param msg The string containing the url query string to parse
     * @return a hashtable of parsed string name/value pairs.
     */
    public final static Hashtable queryStringToHashtable(String msg) {
        // Example: "page?a=1&b=x%20y" gives a→"1" and b→"x y".
        Hashtable ht = new Hashtable();

        //find the ? beginning the query string
        int beginname = msg.indexOf('?') + 1;
        // Parsing starts after the first '?', or at index 0 if there is none, because indexOf
        // returns -1.
        while (beginname < msg.length()) {
            //find the = which terminates the name
            int equals = msg.indexOf('=', beginname);
            // With no further '=' the loop ends, and any text after the last pair is ignored.
            if (equals <= -1) {
                break;
            }
            //find the & which terminates the value
            int amp = msg.indexOf('&', equals);
            // With no later '&', the value runs to the end of the string.
            if (amp == -1) {
                amp = msg.length();
            }
            String name = msg.substring(beginname, equals);
            String value = msg.substring(equals + 1, amp);
            // A repeated name keeps only its last value, because put replaces the earlier entry.
            ht.put(urlUnescape(name), urlUnescape(value));
            //move the next name
            beginname = amp + 1;
        }
        return ht;
    }

    /*
    * Decodes %XX escapes (multi-byte sequences as UTF-8) and '+' as a space.
    */
    public final static String urlUnescape(String urlString) {
        // Collects the bytes of one UTF-8 sequence. curr counts the bytes gathered so far, and max
        // is the length announced by the lead byte.
        byte temp[] = new byte[4];
        int curr = 0;
        int max = 1;

        StringBuffer buf = new StringBuffer(urlString);

        for (int i = 0; i < buf.length(); i++) {
            char curChar = buf.charAt(i);

            if (curChar == '%') {
                try {

                    int val = Integer.valueOf(buf.toString().substring(i + 1,
                            i + 3), 16).intValue();


                    //Determine how much UTF-8 bytes to process.. very weak
                    if (curr == 0) {
                        // The lead byte's high bits set the sequence length: 110xxxxx gives 2,
                        // 1110xxxx gives 3, 11110xxx gives 4, and anything else gives 1.
                        max = 1;
                        if ((val & 0xE0) == 0xC0) {
                            max = 2;
                        }
                        if ((val & 0xF0) == 0xE0) {
                            max = 3;
                        }
                        if ((val & 0xF8) == 0xF0) {
                            max = 4;
                        }
                    }

                    temp[curr] = (byte) (val & 0xFF);
                    curr++;

                    // Removes the three-character escape, so index i now holds the following
                    // character.
                    buf.delete(i, i + 3);

                    if (curr == max) {
                        //UTF-8 decode
                        curr = 0;
                        try {
                            // Example: "%C3%A9" has C3 announce two bytes, and after A9 the pair
                            // decodes to "é", inserted where the escapes stood.
                            buf.insert(i, new String(temp, 0, max, "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The sequence is not complete yet, so i steps back and the loop's
                        // increment lands on the next escape at this same position.
                        i--;
                    }

                } catch (Exception e) {
                    // A malformed or cut-off escape, such as "%G1" or a trailing "%", is printed
                    // and left in the text unchanged.
                    e.printStackTrace();
                }
            } else if (curChar == '+') {
                // Replaces '+' with a space in place, so the length does not change.
                buf.delete(i, i + 1);
                buf.insert(i, " ");
            }
        }

        return buf.toString();
    }

}
