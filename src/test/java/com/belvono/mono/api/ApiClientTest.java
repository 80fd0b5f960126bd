/*
 * Checks two parts of the API client. One is which headers a request gets depending on its host.
 * The other is that the device string encryption gives a different output each time yet opens back
 * to its input with an MD5-derived AES key. The header test saves a user first because the token
 * header comes from the stored user.
 */
package com.belvono.mono.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.belvono.mono.Screens;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.util.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void theTokenGoesOnlyToTheAppsOwnHosts() {
        Screens.phone();
        User user = new User();
        user.user_id = "1001";
        user.access_token = "alice-token-0001";
        AppUserContext.sharedContext().saveUser(user);

        // Same stored user and context, two URLs that differ only in host: one on the app's own
        // host, one elsewhere.
        Map<String, String> own = ApiClient.getMonoHeaders(RuntimeEnvironment.getApplication(), "https://mono.belvono.com/g/meow/2/");
        Map<String, String> other = ApiClient.getMonoHeaders(RuntimeEnvironment.getApplication(), "https://example.org/page");

        assertEquals("alice-token-0001", own.get("HTTP-AUTHORIZATION"));
        assertEquals(ApiClient.getMonoUA(), own.get("MONO-USER-AGENT"));
        assertFalse(other.containsKey("HTTP-AUTHORIZATION"));
        // The lazy-image header is absent unless something asks for it.
        assertFalse(own.containsKey("MONO-IMAGE-LAZY"));
    }

    @Test
    public void theDeviceSignatureOpensToTheTextItSigns() throws Exception {
        String first = Encrypt.encryptStringForMONO("device-42");
        String second = Encrypt.encryptStringForMONO("device-42");
        // Equal inputs give different outputs, which the decryption below explains: each output
        // carries its own IV.
        assertNotEquals(first, second);

        // Layout traced by the decryption: the decoded bytes are a 16-byte IV and then the
        // ciphertext, read from offset 16 for token.length - 16 bytes. The key is the 16-byte MD5
        // digest, so this is AES-128.
        byte[] token = Base64.decode(first, Base64.NO_WRAP);
        byte[] key = MessageDigest.getInstance("MD5").digest("com.belvono.mono/ts".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(token, 16)));
        assertEquals("device-42", new String(cipher.doFinal(token, 16, token.length - 16), "UTF-8"));
        // With NO_WRAP the output uses only the standard Base64 alphabet and padding, without line
        // breaks.
        assertTrue(first.matches("[A-Za-z0-9+/=]+"));
    }
}
