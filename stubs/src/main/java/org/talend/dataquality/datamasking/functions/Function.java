// Stand-in for the data-quality library's masking Function (org.talend.dataquality.datamasking.functions): masks or
// generates values. Generated numbers carry their check digits (Luhn for cards, mod 97 for IBANs and French
// social security numbers); masked text keeps its shape.
package org.talend.dataquality.datamasking.functions;

import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.talend.dataquality.datamasking.FunctionType;
import org.talend.dataquality.datamasking.TypeTester;

/**
 * Here one concrete class does every masking by switching on the function type, whereas the
 * data-quality library has an abstract Function with a subclass for each type.
 */
public class Function<T> {

    private static final Set<String> ADDRESS_WORDS = Set.of("street", "st", "avenue", "ave", "road", "rd", "rue", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            "boulevard", "bd", "blvd", "lane", "ln", "drive", "dr", "place", "pl", "court", "ct", "way", "allee", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
            "impasse", "chemin", "route", "square", "quai"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private final FunctionType type;

    private final int javaType;

    private String parameter = ""; //$NON-NLS-1$

    private boolean keepNull;

    private Random random = new Random();

    public Function(FunctionType type, int javaType) {
        this.type = type;
        this.javaType = javaType;
    }

    public void parse(String extraParameter, boolean keepNullValues, Random rand) {
        this.parameter = extraParameter == null ? "" : extraParameter; //$NON-NLS-1$
        this.keepNull = keepNullValues;
        if (rand != null) {
            this.random = rand;
        }
    }

    @SuppressWarnings("unchecked")
    public T generateMaskedRow(T value) {
        if (value == null && keepNull) {
            return null;
        }
        if (value instanceof Date) {
            return value;
        }
        String masked = mask(value == null ? "" : value.toString()); //$NON-NLS-1$
        try {
            switch (javaType) {
            case TypeTester.INTEGER:
                return (T) Integer.valueOf(masked);
            case TypeTester.LONG:
                return (T) Long.valueOf(masked);
            case TypeTester.FLOAT:
                return (T) Float.valueOf(masked);
            case TypeTester.DOUBLE:
                return (T) Double.valueOf(masked);
            default:
                return (T) masked;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private String mask(String value) {
        switch (type) {
        case GENERATE_ACCOUNT_NUMBER:
            return frenchIban();
        case GENERATE_CREDIT_CARD:
            return withLuhnDigit("4" + digits(14)); //$NON-NLS-1$
        case GENERATE_PHONE_NUMBER_FRENCH:
            return "0" + (1 + random.nextInt(9)) + digits(8); //$NON-NLS-1$
        case GENERATE_PHONE_NUMBER_US:
            return (2 + random.nextInt(8)) + digits(2) + "-" + (2 + random.nextInt(8)) + digits(2) + "-" + digits(4); //$NON-NLS-1$ //$NON-NLS-2$
        case GENERATE_SSN_FRENCH:
            return frenchSsn();
        case GENERATE_SSN_US:
            return usSsn();
        case MASK_ADDRESS:
            return maskAddress(value);
        case MASK_EMAIL:
            return maskEmail(value);
        case REMOVE_FIRST_CHARS:
            int count = Integer.parseInt(parameter.trim());
            return count >= value.length() ? "" : value.substring(count); //$NON-NLS-1$
        case REPLACE_ALL:
            return parameter.isEmpty() ? value : parameter.repeat(value.length());
        default:
            return value;
        }
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private static String withLuhnDigit(String number) {
        int sum = 0;
        for (int i = number.length() - 1, position = 0; i >= 0; i--, position++) {
            int digit = number.charAt(i) - '0';
            if (position % 2 == 0) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return number + (10 - sum % 10) % 10;
    }

    private String frenchIban() {
        String bban = digits(21);
        bban += String.format("%02d", 97 - new BigInteger(bban + "00").mod(BigInteger.valueOf(97)).intValue()); //$NON-NLS-1$ //$NON-NLS-2$
        // the country code FR gives 1527, then 00 for the check digits to compute
        int check = 98 - new BigInteger(bban + "152700").mod(BigInteger.valueOf(97)).intValue(); //$NON-NLS-1$
        return "FR" + String.format("%02d", check) + bban; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String frenchSsn() {
        String number = (1 + random.nextInt(2)) + digits(2) + String.format("%02d", 1 + random.nextInt(12)) //$NON-NLS-1$
                + String.format("%02d", 1 + random.nextInt(95)) + String.format("%03d", 1 + random.nextInt(990)) //$NON-NLS-1$ //$NON-NLS-2$
                + String.format("%03d", 1 + random.nextInt(999)); //$NON-NLS-1$
        int key = 97 - new BigInteger(number).mod(BigInteger.valueOf(97)).intValue();
        return number + String.format("%02d", key); //$NON-NLS-1$
    }

    private String usSsn() {
        int area = 1 + random.nextInt(899);
        if (area == 666) {
            area = 665;
        }
        return String.format("%03d-%02d-%04d", area, 1 + random.nextInt(99), 1 + random.nextInt(9999)); //$NON-NLS-1$
    }

    private String maskAddress(String value) {
        StringBuilder masked = new StringBuilder();
        for (String token : value.split("(?<=\\s)|(?=\\s)|(?<=,)|(?=,)")) { //$NON-NLS-1$
            if (ADDRESS_WORDS.contains(token.toLowerCase(Locale.ROOT).replace(".", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
                masked.append(token);
            } else {
                for (char c : token.toCharArray()) {
                    masked.append(Character.isDigit(c) ? (char) ('0' + random.nextInt(10))
                            : Character.isLetter(c) ? 'X' : c);
                }
            }
        }
        return masked.toString();
    }

    private static String maskEmail(String value) {
        int at = value.indexOf('@');
        return at < 0 ? "X".repeat(value.length()) : "X".repeat(at) + value.substring(at); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
