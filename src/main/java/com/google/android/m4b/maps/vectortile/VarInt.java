/*
 * Encodes and decodes 32-bit ints as base-128 varints: seven value bits per byte, low group first,
 * high bit set on every byte but the last. readSignedVarInt adds zigzag decoding on top of
 * readVarInt.
 */
package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;
import java.io.DataOutput;

public final class VarInt {
  public static int readVarInt(DataInput paramDataInput) {
    try {
      int result = paramDataInput.readUnsignedByte();
      if (result < 128) {
        return result;
      }
      int n = paramDataInput.readUnsignedByte();
      // Bytes AC 02 give 0x2C | 2 << 7 = 300.
      result = result & 0x7F | (n & 0x7F) << 7;
      if (n < 128) {
        return result;
      }
      n = paramDataInput.readUnsignedByte();
      result = result | (n & 0x7F) << 14;
      if (n < 128) {
        return result;
      }
      n = paramDataInput.readUnsignedByte();
      result = result | (n & 0x7F) << 21;
      if (n < 128) {
        return result;
      }
      n = paramDataInput.readUnsignedByte();
      // Only the low four bits of the fifth byte fit in an int; higher bits shift out, so the
      // result can be negative.
      result |= (n & 0x7F) << 28;
      if (n < 128) {
        return result;
      }
      // Further continuation bytes, as in a ten-byte 64-bit encoding, are read and dropped so the
      // stream ends just after the value.
      while (n >= 128) {
        n = paramDataInput.readUnsignedByte();
      }
      return result;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static int readSignedVarInt(DataInput paramDataInput) {
    int i = readVarInt(paramDataInput);
    // Zigzag decoding maps 0 to 0, 1 to -1, 2 to 1 and 3 to -2.
    return -(i & 0x1) ^ i >>> 1;
  }
  
  public static void writeVarInt(DataOutput paramDataOutput, int value) {
    try {
      if (value < 0) {
        // Negatives are written as their unsigned 32-bit value in five bytes, so -1 becomes FF FF
        // FF FF 0F; DataOutput.write keeps only the low eight bits of each argument.
        long l = value + 4294967296L;
        paramDataOutput.write((int)(l | 0x80));
        paramDataOutput.write((int)(l >> 7 | 0x80));
        paramDataOutput.write((int)(l >> 14 | 0x80));
        paramDataOutput.write((int)(l >> 21 | 0x80));
        paramDataOutput.write((int)(l >> 28));
      } else if (value < 128) {
        paramDataOutput.write(value);
      } else if (value < 16384) {
        paramDataOutput.write(value | 0x80);
        paramDataOutput.write(value >> 7);
      } else if (value < 2097152) {
        paramDataOutput.write(value | 0x80);
        paramDataOutput.write(value >> 7 | 0x80);
        paramDataOutput.write(value >> 14);
      } else if (value < 268435456) {
        paramDataOutput.write(value | 0x80);
        paramDataOutput.write(value >> 7 | 0x80);
        paramDataOutput.write(value >> 14 | 0x80);
        paramDataOutput.write(value >> 21);
      } else {
        paramDataOutput.write(value | 0x80);
        paramDataOutput.write(value >> 7 | 0x80);
        paramDataOutput.write(value >> 14 | 0x80);
        paramDataOutput.write(value >> 21 | 0x80);
        paramDataOutput.write(value >> 28);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
