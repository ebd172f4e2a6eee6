/*
 * Checks that XteaCipher output hides the plaintext, that a second cipher built with the same key
 * restores it, and that empty input survives the round trip.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class XteaCipherTest {

    @Test
    public void roundTripAndRefusedLength() {
        XteaCipher cipher = new XteaCipher(0x1234567890abcdefL);
        byte[] plain = "login:nick/pass 123".getBytes();
        byte[] sealed = cipher.encrypt(plain);
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(sealed, 4, 4 + plain.length)));
        // A fresh instance shows decryption needs only the key, not the encrypting object's state.
        assertArrayEquals(plain, new XteaCipher(0x1234567890abcdefL).decrypt(sealed));
        // Eight zero bytes must be rejected with null rather than decrypted.
        assertNull(cipher.decrypt(new byte[8]));
        assertArrayEquals(new byte[0], cipher.decrypt(cipher.encrypt(new byte[0])));
    }
}
