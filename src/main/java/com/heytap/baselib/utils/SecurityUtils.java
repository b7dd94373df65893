package com.heytap.baselib.utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** Signature checks. */
public final class SecurityUtils {
    private SecurityUtils() {
    }

    public static final class ECDSA {
        private ECDSA() {
        }

        /**
         * True when sign is a SHA256withECDSA (DER) signature of data under publicKey, a Base64
         * X.509 EC public key; false for a bad signature or key.
         */
        public static boolean verify(byte[] data, byte[] sign, String publicKey) {
            try {
                // Base64.getDecoder is the basic alphabet: line breaks or URL-safe characters make
                // it throw, which gives false.
                PublicKey key = KeyFactory.getInstance("EC").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
                // The signature must be ASN.1 DER, not raw r||s bytes.
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(key);
                signature.update(data);
                return signature.verify(sign);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return false;
            }
        }
    }
}
