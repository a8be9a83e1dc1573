package org.talend.transform.common.utils;

/**
 * Date and time patterns of the map model (e.g. "CCYY-MM-DDThh:mm:ss.sss", "CCYYMMDDHHMMSS",
 * "DDMMYY") as patterns of {@link java.time.format.DateTimeFormatter}.
 */
public class DateTimeFormatsUtils {

    private DateTimeFormatsUtils() {
    }

    /**
     * Migrates a pattern of the map model: CCYY the year, YY the year of the century, MM the month
     * (MMM its name), DD the day of the month, DDD the day of the year, WW the week; hh or HH the
     * hour, then MM or mm the minutes, SS or ss the seconds, and sss after a point or DD after the
     * seconds the fraction of seconds; ZHHMM the offset from UTC. Other letters are kept as text,
     * other characters as they are.
     *
     * @param parsing the pattern parses values: the fraction of seconds with its point is optional
     *            (a pattern that formats values always writes it)
     */
    public static String migrateDateTimePattern(String pattern, boolean parsing) {
        if (pattern == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean time = false;
        boolean seconds = false;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int n = 1;
            while (i + n < pattern.length() && pattern.charAt(i + n) == c) {
                n++;
            }
            String run = pattern.substring(i, i + n);
            i += n;
            switch (c) {
            case 'C':
                if (pattern.startsWith("YY", i)) {
                    sb.append("yyyy");
                    i += 2;
                } else {
                    sb.append("yy");
                }
                break;
            case 'Y':
                sb.append(n == 1 ? "y" : "yy");
                break;
            case 'M':
            case 'm':
                sb.append(time ? run.toLowerCase() : run.toUpperCase());
                break;
            case 'D':
                sb.append(seconds ? "SS" : n == 3 ? "DDD" : n == 1 ? "e" : "dd");
                break;
            case 'W':
                sb.append("ww");
                break;
            case 'h':
            case 'H':
                time = true;
                sb.append("HH");
                break;
            case 'S':
            case 's':
                if (seconds || (c == 's' && n == 3)) {
                    sb.append("SSS");
                    if (parsing && sb.length() > 3 && sb.charAt(sb.length() - 4) == '.') {
                        sb.insert(sb.length() - 4, '[').append(']');
                    }
                } else {
                    seconds = true;
                    sb.append("ss");
                }
                break;
            case 'Z':
                sb.append("xx");
                if (pattern.startsWith("HHMM", i)) {
                    i += 4;
                }
                break;
            default:
                if (Character.isLetter(c)) {
                    sb.append('\'').append(run).append('\'');
                } else {
                    sb.append(run);
                }
            }
        }
        return sb.toString();
    }
}
