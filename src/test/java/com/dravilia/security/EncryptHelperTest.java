package com.dravilia.security;

import static org.junit.Assert.assertEquals;

import com.dravilia.api.constants.EnvModeEnum;
import com.dravilia.api.global.ApiSDK;
import com.dravilia.security.util.EncryptHelper;
import com.dravilia.security.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A password encrypted with the app's public key (asset VerisginOnline.cer) opens with the backend's
 * private key.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptHelperTest {

    @Test
    public void encryptedPasswordDecryptsWithPrivateKey() throws Exception {
        ApiSDK.setGlobalEnvMode(EnvModeEnum.ONLINE);
        String hex = EncryptHelper.instance(RuntimeEnvironment.getApplication()).encrypt("pass word 密码");

        String pem = new String(Files.readAllBytes(Paths.get("stubs/backend/private_key.pem")), StandardCharsets.US_ASCII);
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));

        // Raw RSA, then remove PKCS#1 type-2 padding if the encryptor used it, else the leading zeros.
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] block = cipher.doFinal(HexUtil.hexStr2Bytes(hex));
        int start = 0;
        while (start < block.length && block[start] == 0) {
            start++;
        }
        if (start < block.length && block[start] == 2) {
            while (block[start] != 0) {
                start++;
            }
            start++;
        }
        assertEquals("pass word 密码", new String(Arrays.copyOfRange(block, start, block.length), StandardCharsets.UTF_8));
    }
}
