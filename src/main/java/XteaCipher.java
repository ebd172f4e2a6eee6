/**
 * Encrypts and decrypts byte arrays with a 32-round cipher over pairs of ints, keyed by a single
 * long. encrypt stores the plaintext length in a leading int that is left unenciphered, packs the
 * bytes into the following ints, zero-pads them to whole 8-byte blocks and enciphers each pair.
 * decrypt checks the input shape, deciphers the pairs and uses the length int to cut off the
 * padding. The key array is filled in the constructor and is only read after that. Input of the
 * wrong size yields null.
 */
public final class XteaCipher
{
    // 16 byte key
    private int[] key = new int[4];

    // the 64-bit key is written twice to fill the 16 key bytes
    public XteaCipher(long encryptionKey)
    {
        byte[] bytes = new byte[16];
        bytes[0] = (byte) ((encryptionKey >> 56) & 0xff);
        bytes[1] = (byte) ((encryptionKey >> 48) & 0xff);
        bytes[2] = (byte) ((encryptionKey >> 40) & 0xff);
        bytes[3] = (byte) ((encryptionKey >> 32) & 0xff);
        bytes[4] = (byte) ((encryptionKey >> 24) & 0xff);
        bytes[5] = (byte) ((encryptionKey >> 16) & 0xff);
        bytes[6] = (byte) ((encryptionKey >> 8) & 0xff);
        bytes[7] = (byte) (encryptionKey & 0xff);
        bytes[8] = (byte) ((encryptionKey >> 56) & 0xff);
        bytes[9] = (byte) ((encryptionKey >> 48) & 0xff);
        bytes[10] = (byte) ((encryptionKey >> 40) & 0xff);
        bytes[11] = (byte) ((encryptionKey >> 32) & 0xff);
        bytes[12] = (byte) ((encryptionKey >> 24) & 0xff);
        bytes[13] = (byte) ((encryptionKey >> 16) & 0xff);
        bytes[14] = (byte) ((encryptionKey >> 8) & 0xff);
        bytes[15] = (byte) (encryptionKey & 0xff);

        int c = 0;
        // Each group of four bytes becomes one int with its first byte lowest. For
        // 0x0102030405060708 the key is {0x04030201, 0x08070605, 0x04030201, 0x08070605}, so
        // key[2] always equals key[0] and key[3] equals key[1].
        for (int i = 0; i < 4; i++)
        {
            key[i] = (int) (bytes[c++] & 0xff)
                    | ((int) (bytes[c++] & 0xff) << 8)
                    | ((int) (bytes[c++] & 0xff) << 16)
                    | ((int) (bytes[c++] & 0xff) << 24);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // public methods
    ////////////////////////////////////////////////////////////////////////////

    public final byte[] encrypt(byte[] bytes)
    {
        // The array is one header int plus two ints per started 8-byte block. For 10 bytes, (1 +
        // 1) << 1 gives 4 data ints, plus the header makes 5 ints and a 20-byte result. The unused
        // tail of the last block stays zero.
        int[] values = new int[((bytes.length >> 3) + ((bytes.length % 8 == 0) ? 0 : 1) << 1) + 1];
        // Slot 0 holds the length and is never enciphered, because the rounds start at index 1;
        // the whole array, header included, is written out.
        values[0] = (int) bytes.length;
        packBytes(bytes, values, 1);
        values = XteaCipher.encryptXtea(values, key);
        return unpackBytes(values, 0, values.length << 2);
    }

    /**
     * Decrypts data using the 16 byte key built in the constructor.
     */
    public final byte[] decrypt(byte[] bytes)
    {
        // This accepts only a length that is a multiple of 4 with an odd int count, which is the
        // shape encrypt produces; anything else returns null.
        if ((bytes.length % 4 == 0) && (bytes.length >> 2) % 2 == 1)
        {
            int[] values = new int[bytes.length >> 2];
            packBytes(bytes, values, 0);
            values = XteaCipher.decryptXtea(values, key);
            // values[0] gives the plaintext length. If it is negative or larger than the data ints
            // can hold, unpackBytes returns null.
            return unpackBytes(values, 1, values[0]);
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    // static util methods
    ////////////////////////////////////////////////////////////////////////////

    // takes an int[] of the format {length, value, value, ...}
    private static int[] decryptXtea(int[] v, int[] k)
    {
        // An even-length array is returned unchanged. For each pair, sum starts at 32 times the
        // constant, and the encryption rounds are undone in reverse: z first, then y, then sum
        // steps down.
        if (v.length % 2 == 1)
        {
            int i;
            int y, z, sum;
            int n;
            for (i = 1; i < v.length; i += 2)
            {
                y = v[i];
                z = v[i + 1];
                n = 32;
                sum = 0x9E3779B9 * n;
                while (n-- > 0)
                {
                    z -= ((y << 4) + k[2] ^ y) + (sum ^ (y >>> 5)) + k[3];
                    y -= ((z << 4) + k[0] ^ z) + (sum ^ (z >>> 5)) + k[1];
                    sum -= 0x9E3779B9;
                }
                v[i] = y;
                v[i + 1] = z;
            }
        }
        return v;
    }

    // takes an int[] of the format {length, value, value, ...}
    private static int[] encryptXtea(int[] v, int[] k)
    {
        // Each pair (v[i], v[i+1]) gets 32 rounds, and sum grows by the constant before each one.
        // y is updated from z using key words 0 and 1, then z from the new y using words 2 and 3.
        // The array is changed in place and also returned.
        if (v.length % 2 == 1)
        {
            int i;
            int y, z, sum;
            int n = 32;
            for (i = 1; i < v.length; i += 2)
            {
                y = v[i];
                z = v[i + 1];
                n = 32;
                sum = 0;
                while (n-- > 0)
                {
                    sum += 0x9E3779B9;
                    y += ((z << 4) + k[0] ^ z) + (sum ^ (z >>> 5)) + k[1];
                    z += ((y << 4) + k[2] ^ y) + (sum ^ (y >>> 5)) + k[3];
                }
                v[i] = y;
                v[i + 1] = z;
            }
        }
        return v;
    }

    // packs the bytes big-endian into ints, starting at the given offset
    private static void packBytes(byte[] bytes, int[] ints, int offset)
    {
        if (offset + (bytes.length >> 2) <= ints.length)
        {
            int index = offset;
            int bitOffset = 24;
            if (index < ints.length)
            {
                ints[index] = 0;
            }
            for (int i = 0; i < (int) bytes.length; i++)
            {
                // The current int is cleared before its first byte is OR-ed in. After every fourth
                // byte the index advances and the next int is cleared, so a partial last int keeps
                // zero low bytes.
                ints[index] |= (bytes[i] & 0xff) << bitOffset;
                if (bitOffset == 0)
                {
                    bitOffset = 24;
                    if (++index < ints.length)
                    {
                        ints[index] = 0;
                    }
                }
                else
                {
                    bitOffset -= 8;
                }
            }
        }
    }

    private static byte[] unpackBytes(int[] ints, int offset, int length)
    {
        // Returns null when length is negative or exceeds the bytes held from offset to the end of
        // the array.
        if (length >= 0 && length <= (ints.length - offset) << 2)
        {
            byte[] bytes = new byte[length];
            int index = offset;
            int bitOffset = 0;
            for (int i = 0; i < (int) length; i++)
            {
                // The shift of 24 minus 8 times the byte position reads each int's bytes high to
                // low, matching packBytes; the cast keeps only the low eight bits.
                bytes[i] = (byte) (ints[index] >> (24 - (bitOffset << 3)));
                bitOffset++;
                if (bitOffset == 4)
                {
                    bitOffset = 0;
                    index++;
                }
            }
            return bytes;
        }
        return null;
    }
}
