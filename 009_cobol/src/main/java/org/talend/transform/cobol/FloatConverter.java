/*
 * Converts between Java IEEE 754 floats and IBM hexadecimal floating point for COMP-1 (4 bytes)
 * and COMP-2 (8 bytes), made of a sign bit, a power-of-16 exponent biased by 64, and a fraction.
 * Encoding aligns the binary exponent to a multiple of 4 by shifting the mantissa; decoding turns
 * the power of 16 back into a power of 2 and normalizes. Bytes are big-endian whatever the
 * configured byte order.
 */
package org.talend.transform.cobol;

import java.nio.ByteBuffer;

public class FloatConverter extends CobolConverterBase {

    public FloatConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        super(config, listener);
    }

    // Converts an IEEE 754 float to IBM hexadecimal single precision (COMP-1)
    public byte[] asComp1(float fValue) {
        byte[] flb = new byte[4];
        long value = Float.floatToIntBits(fValue);

        // Zero has no normalized form, so it is written as all-zero bytes; -0.0f also compares
        // equal to 0 and takes this path.
        if(fValue == 0 || fValue == -0) {
            for(int i = 0; i < flb.length; i++) flb[i] = 0;
            return flb;
        }

        int sign = (int) ((value & 0x80000000L) >>> 31);
        int excess = (int) ((value & 0x07f800000L) >>> 23);
        // Adding 1 rewrites 1.f times 2^e as 0.1f times 2^(e+1), the fraction-below-one form used
        // by the IBM layout.
        int exp = excess - 127 + 1;
        int orMask = (1 << 23);
        int mantissa = (int)(value & 0x007fffffL | orMask);
        // The right shift raises the binary exponent to a multiple of 4. For 1.0f, exp 1 gives r 1
        // and shift 3, so the mantissa is 0x100000 and the bytes are 41 10 00 00. Java's % keeps
        // the sign, so 0.25f gives r -1 and shift 1.
        int r = exp % 4;
        int shift = 0;
        if(r <= 0) {
            shift = -1 * r;
        }
        else {
            shift = 4 - r;
        }
        exp = (exp + shift) / 4;
        mantissa = mantissa >> shift;
        value = mantissa;
        value |= (long)(exp + 64) << 24;
        value |= (long)(sign) << 31;

        flb[0] = (byte)((value >> 24) & 0xFF);
        flb[1] = (byte)((value >> 16) & 0xFF);
        flb[2] = (byte)((value >> 8 ) & 0xFF);
        flb[3] = (byte)(value  & 0xFF);

        return flb;
    }

    // Converts an IEEE 754 double to IBM hexadecimal double precision (COMP-2)
    public byte[] asComp2(double dValue) {
        byte[] dbb = new byte[8];
        long value = Double.doubleToLongBits(dValue);

        if(dValue == 0 || dValue == -0) {
            for(int i = 0; i < dbb.length; i++) dbb[i] = 0;
            return dbb;
        }

        int sign = (int) ((value & 0x8000000000000000L) >>> 63);
        int excess = (int) ((value >> 52) & 0x7FFL);
        int exp = excess - 1023 + 1;
        long orMask = (1L << 52);
        long mantissa = value & 0x000FFFFFFFFFFFFFL | orMask;
        int r = exp % 4;
        int shift = 0;
        if(r <= 0) {
            shift = -1 * r;
        }
        else {
            shift = 4 - r;
        }
        exp = (exp + shift) / 4;
        // The 53-bit IEEE mantissa widens into the 56-bit IBM fraction, hence a left shift by 3
        // minus the alignment shift.
        mantissa = mantissa << (3 - shift);
        value = mantissa;
        value |= (long)(exp + 64) << 56;
        value |= (long)(sign) << 63;

        dbb[0] = (byte)((value >> 56) & 0xFF);
        dbb[1] = (byte)((value >> 48) & 0xFF);
        dbb[2] = (byte)((value >> 40) & 0xFF);
        dbb[3] = (byte)((value >> 32) & 0xFF);
        dbb[4] = (byte)((value >> 24) & 0xFF);
        dbb[5] = (byte)((value >> 16) & 0xFF);
        dbb[6] = (byte)((value >> 8)  & 0xFF);
        dbb[7] = (byte)(value         & 0xFF);

        return dbb;
    }

    public float asFloat(byte[] flb, int start, int size) {
        ByteBuffer bb = ByteBuffer.wrap(flb, start, size);
        int value = bb.getInt();
        int sign, exponent; 
        float result;

        sign = (value & 0x80000000) >>> 31;
        exponent = ((value & 0x7f000000) >>> 24);
        exponent = exponent == 0 ? 0 : exponent - 64; 
        int mantissa = value & 0X00FFFFFF; 

        // Converts the power of 16 to a power of 2, minus one for the leading bit. For example,
        // bytes 41 10 00 00 give exponent 3, and three normalizing shifts then give exponent 0 and
        // bits 3F800000, which is 1.0f.
        if (mantissa != 0)
            exponent = (4* exponent) - 1; 
        while ( (mantissa > 0) && ((mantissa & 0x00800000) == 0) ) { 
            mantissa = mantissa<<1;
            exponent--; 
        }

        if (exponent == 0 && mantissa == 0) { 
            result = 0; 
        } else {
            value = mantissa & 0x007fffff;
            value = value | ((exponent + 127) << 23) | (sign <<31);
            result = Float.intBitsToFloat(value);
        }
        return result;
    }

    // Converts IBM hexadecimal double precision (COMP-2) to an IEEE 754 double
    public double asDouble(byte[] dbb, int start, int size) {
        ByteBuffer bb = ByteBuffer.wrap(dbb, start, size);
        long value = bb.getLong();
        int sign, exponent; 
        double result;

        sign = (int)((value & 0x8000000000000000L) >>> 63);
        exponent = (int)((value & 0x7f00000000000000L) >>> 56);
        exponent = exponent == 0 ? 0 : exponent - 64; 
        long mantissa = value & 0XFFFFFFFFFFFFFFL; 


        if (mantissa != 0)
            exponent = (4* exponent) - 1; 
        while ( (mantissa > 0) && ((mantissa & 0x0080000000000000L) == 0) ) { 
            mantissa = mantissa << 1;
            exponent--; 
        }
        // Normalizing puts the leading bit on bit 55, and shifting right by 3 moves it to bit 52,
        // the implicit bit that is masked off below.
        mantissa = mantissa >>> 3;

        if (exponent == 0 && mantissa == 0) { 
            result = 0; 
        } else {
            value = mantissa & 0x000fffffffffffffL;
            value = value | ((long)(exponent + 1023) << 52) | ((long)sign << 63);
            result = Double.longBitsToDouble(value);
        }

        return result;
    }
}
