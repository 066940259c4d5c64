// Stand-in for the push SDK's pass helpers: reads the W3C dates a pass holds.
package re.notifica.passbook;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PassbookUtils {

    /**
     * Reads "yyyy-MM-ddTHH:mm:ss" or "yyyy-MM-ddTHH:mm" with a time zone ("Z" or "+01:00").
     */
    public static Date parseDate(String date) throws ParseException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date);
        } catch (ParseException e) {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmXXX", Locale.US).parse(date);
        }
    }
}
