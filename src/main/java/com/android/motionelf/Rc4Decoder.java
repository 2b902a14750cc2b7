/*
 * Decrypts hex-encoded RC4 ciphertext into a String. decrypt turns the hex into bytes, builds the
 * 256-byte RC4 state from the key, and XORs each byte with the generated keystream; crypt itself
 * would encrypt just as well. The result is decoded with the platform default charset.
 */
package com.android.motionelf;

public class Rc4Decoder
{

    private static byte hexPairToByte(byte first, byte second)
    {
        // Byte.decode parses one hex digit as 0-15, and the high nibble is shifted in. For
        // example, '3','f' gives 0x3F.
        byte bf = Byte.decode("0x" + new String(new byte[]{first})).byteValue();
        byte bs = Byte.decode("0x" + new String(new byte[]{second})).byteValue();
        return (byte) ((bf << 4) ^ bs);
    }


    public static String decrypt(String data, String key)
    {
        if (data != null && key != null) {
            return new String(crypt(hexToBytes(data), key));
        }
        // Null data or a null key gives null.
        return null;
    }

    private static byte[] createKeyStream(String key)
    {
        byte[] keybytes = key.getBytes();
        byte[] keystream = new byte[256];
        for (int i = 0; i < keystream.length; i++) {
            keystream[i] = (byte) i;
        }
        // An empty key yields null instead of a state table.
        if (keybytes == null || keybytes.length == 0) {
            return null;
        }
        int j = 0;
        int ki = 0;
        for (int i = 0; i < keystream.length; i++) {
            // Key scheduling: each state byte is swapped with one chosen by the running sum of
            // state bytes and the cycling key bytes.
            j = (j + (keystream[i] & 255) + (keybytes[ki] & 255)) & 255;
            int temp = keystream[i];
            keystream[i] = keystream[j];
            keystream[j] = (byte) temp;
            ki = (ki + 1) % keybytes.length;
        }
        return keystream;
    }

    private static byte[] crypt(byte[] data, String key)
    {
        byte[] keystream = createKeyStream(key);
        byte[] result = new byte[data.length];
        int ki = 0;
        int kj = 0;
        for (int i = 0; i < data.length; i++) {
            // Generation step: i advances, j adds S[i], the pair is swapped, and S[S[i]+S[j]]
            // masks the data byte. Each call builds a fresh state, so calls don't affect each
            // other.
            ki = (ki + 1) & 255;
            kj = (kj + (keystream[ki] & 255)) & 255;
            int temp = keystream[ki];
            keystream[ki] = keystream[kj];
            keystream[kj] = (byte) temp;
            result[i] = (byte) (keystream[((keystream[ki] & 255)
                    + (keystream[kj] & 255)) & 255]
                    ^ data[i]);
        }
        return result;
    }

    private static byte[] hexToBytes(String data)
    {
        int datalen = data.length();
        // Two hex digits make one byte, so an odd trailing digit is dropped.
        byte[] result = new byte[(datalen / 2)];
        byte[] databytes = data.getBytes();
        for (int i = 0; i < datalen / 2; i++) {
            result[i] = hexPairToByte(databytes[i * 2], databytes[(i * 2) + 1]);
        }
        return result;
    }
}
