/*
 * Growable sequence of bits packed into int words, with bit i stored at position i mod 32 of word
 * i/32. Every append goes through addBit, which grows the word array on demand through
 * ensureCapacity. Readers use getBit directly or through the byte and text exporters.
 */
package app.bitset;

import java.util.Arrays;

/**
 * A simple, fast array of bits.
 *
 */
public final class BitArray implements Cloneable {

  /**
   * Backing words. The array can hold more words than size needs, and getBit reads those spare
   * bits as false.
   */
  private int[] bits;
  private int size;

  public BitArray() {
    this.size = 0;
    this.bits = new int[1];
  }

  BitArray(int[] bits, int size) {
    this.bits = bits;
    this.size = size;
  }

  private void ensureCapacity(int size) {
    // Grows only when the requested bit count exceeds capacity, and then to exactly ceil(size/32)
    // words: a 33-bit request on a one-word array yields two words.
    if (size > bits.length << 5) {
      int[] newBits = wordsFor(size);
      System.arraycopy(bits, 0, newBits, 0, bits.length);
      this.bits = newBits;
    }
  }

  private static int[] wordsFor(int size) {
    return new int[(size + 31) / 32];
  }

  public void addBit(boolean bit) {
    ensureCapacity(size + 1);
    if (bit) {
      // Example: with size 33, this sets bit 1 of word 1.
      bits[size / 32] |= 1 << (size & 0x1F);
    }
    size++;
  }

  public void append(BitArray other) {
    int otherSize = other.size;
    ensureCapacity(size + otherSize);
    for (int i = 0; i < otherSize; i++) {
      addBit(other.getBit(i));
    }
  }

  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }
    ensureCapacity(size + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      // Takes the low numBits bits of value, most significant first: value 5 with numBits 3
      // appends true, false, true.
      addBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }

  @Override
  public BitArray clone() {
    return new BitArray(bits.clone(), size);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    return size == other.size && Arrays.equals(bits, other.bits);
  }

  public boolean getBit(int index) {
    return (bits[index / 32] & (1 << (index & 0x1F))) != 0;
  }

  public int getSize() {
    return size;
  }

  @Override
  public int hashCode() {
    return 31 * size + Arrays.hashCode(bits);
  }

  public int getByteSize() {
    return (size + 7) / 8;
  }

  public void copyToBytes(int bitOffset, byte[] array, int offset, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (getBit(bitOffset)) {
          // Packs most significant bit first, so the bit at bitOffset becomes bit 7 of the output
          // byte.
          theByte |= 1 << (7 - j);
        }
        bitOffset++;
      }
      array[offset + i] = (byte) theByte;
    }
  }

  public void xor(BitArray other) {
    if (size != other.size) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < bits.length; i++) {
      // The last word could be incomplete (i.e. not have 32 bits in
      // it) but there is no problem since 0 XOR 0 == 0.
      bits[i] ^= other.bits[i];
    }
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(size);
    for (int i = 0; i < size; i++) {
      // Adds a space before each group of eight bits, so ten bits print as a space, eight symbols,
      // a space and two more symbols.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(getBit(i) ? 'X' : '.');
    }
    return result.toString();
  }

}
