// Stand-in for the RSA helper com.crypto.rsa.RsaEncrypter (a library not served by Maven Central): takes a
// base64 PKCS#1 RSAPublicKey (DER SEQUENCE { modulus INTEGER, publicExponent INTEGER }) and encrypts text
// with it, RSA PKCS#1 v1.5 padding, UTF-8 in and base64 out.
package com.crypto.rsa;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

public class RsaEncrypter {

    private final PublicKey key;
    private int pos;

    public RsaEncrypter(String base64Pkcs1PublicKey) throws GeneralSecurityException {
        byte[] der = Base64.getDecoder().decode(base64Pkcs1PublicKey);
        readHeader(der, 0x30);
        BigInteger modulus = readInteger(der);
        BigInteger exponent = readInteger(der);
        key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    public String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // Reads a DER tag and length, returns the length
    private int readHeader(byte[] der, int tag) throws InvalidKeySpecException {
        if (pos + 2 > der.length || (der[pos++] & 0xff) != tag) {
            throw new InvalidKeySpecException("not a PKCS#1 RSA public key");
        }
        int length = der[pos++] & 0xff;
        if (length > 0x7f) {
            int count = length & 0x7f;
            length = 0;
            while (count-- > 0) {
                length = (length << 8) | (der[pos++] & 0xff);
            }
        }
        return length;
    }

    private BigInteger readInteger(byte[] der) throws InvalidKeySpecException {
        int length = readHeader(der, 0x02);
        BigInteger value = new BigInteger(Arrays.copyOfRange(der, pos, pos + length));
        pos += length;
        return value;
    }
}
