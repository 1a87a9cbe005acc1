/*
 * Keeps a device RSA key pair and runs a hybrid RSA/AES exchange with a server, also opening
 * encrypted push payloads. getKeyPair first looks in the Android keystore under one alias, then in
 * preferences as Base64 strings, and only then generates a pair, so once a pair is stored later
 * calls return it. getDeviceSecuredKeys makes a fresh AES key, encrypts the device public key with
 * it and wraps that AES key with the server's RSA public key. decryptPush runs the reverse path:
 * it unwraps an AES key with the device private key, then AES-decrypts the data. Each encrypt and
 * decrypt helper catches its exceptions, logs them and returns null.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class SecretDataUtils {
    companion object {
        private const val TAG = "[IND]SecretDataUtils"
    }

    /**
     * Set by getDeviceSecuredKeys to the AES key of its latest call; decryptPush uses a local of
     * the same name, not this field.
     */
    private var keyByteArray: ByteArray? = null
    private val ANDROID_KEYSTORE = "AndroidKeyStore"
    /**
     * The keystore branch of getKeyPair finds the pair only under this alias, so it must match the
     * alias used in generateKeys.
     */
    private val KEYALIAS = "KEYALIAS"
    private val ALGORITHM_RSA = "RSA"
    /**
     * Used both to wrap with the server key and to unwrap push keys, so the other side must use
     * OAEP padding too.
     */
    private val ALGORITHM_RSA_PADDING_OAEP = "RSA/ECB/OAEPPadding"
    private val ALGORITHM_AES = "AES"
    private val ALGORITHM_AES_PADDING = "AES/ECB/PKCS7Padding"

    private val ALLOWED_CHARACTERS = "0123456789ABCDEF"

// GENERAR RSA KEYS ---------------------------------------------------------------------------------

    private fun generateKeys(context: Context): KeyPair {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 1)
        val keyPair: KeyPair
        // On API 23 and up, the pair is created inside AndroidKeyStore under KEYALIAS and is not
        // written to preferences; getKeyPair finds it later through keyStore.getKey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEYSTORE)
            val builder = KeyGenParameterSpec.Builder(KEYALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
            builder.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            builder.setKeySize(2048 )
            keyPairGenerator.initialize(builder.build())
            keyPair = keyPairGenerator.genKeyPair()
        } else {
            // Below API 23 the pair is generated in software and persisted in preferences
            val instance = KeyPairGenerator.getInstance(ALGORITHM_RSA)
            // 1024*2 gives 2048 bits, the same size as the keystore path.
            instance.initialize(1024*2, SecureRandom() )
            keyPair = instance.genKeyPair()
            // Persisting here lets the preferences branch of getKeyPair return this same pair
            // instead of generating a new one.
            setKeyPair(context,keyPair)
        }
        return keyPair
    }

    /**
     * Returns a pair in fixed priority: keystore entry, then the pair from preferences, then a
     * newly generated one. Each branch builds a non-null pair unless a call throws, and exceptions
     * are not caught here.
     */
    fun getKeyPair(context: Context): KeyPair? {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
        keyStore.load(null, null)

        // getKey gives null when the alias has no entry, so the type check below also covers the
        // first run.
        val privateKey = keyStore.getKey(KEYALIAS, null)

        return if (privateKey is PrivateKey) {
            val publicKey = keyStore.getCertificate(KEYALIAS)
            KeyPair(publicKey.publicKey, privateKey)
        } else if (PreferenceUtils.getPrivateKey(context)!=null && PreferenceUtils.getPublicKey(context)!=null ){
            // The stored strings are Base64 of Key.encoded from setKeyPair, which is PKCS#8 for
            // the private key and X.509 for the public key, matching these spec types.
            val bytesPrvKey = Base64.decode(PreferenceUtils.getPrivateKey(context), Base64.DEFAULT)
            val keyPrivateSpec = PKCS8EncodedKeySpec(bytesPrvKey)
            val privateKeyRSA = KeyFactory.getInstance(ALGORITHM_RSA).generatePrivate(keyPrivateSpec)
            val bytesPublicKey = Base64.decode(PreferenceUtils.getPublicKey(context), Base64.DEFAULT)
            val publicKeySpec = X509EncodedKeySpec(bytesPublicKey)
            val publicKeyRSA = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(publicKeySpec)
            KeyPair(publicKeyRSA, privateKeyRSA)
        }else{
            generateKeys(context)
        }
    }
    /**
     * Stores each half separately as Base64 of its encoded bytes; a null pair or half is skipped.
     */
    private fun setKeyPair(context: Context, parKey: KeyPair?){
        parKey?.private?.let{
            PreferenceUtils.setPrivateKey(context, Base64.encodeToString(it.encoded, Base64.DEFAULT))
        }
        parKey?.public?.let{
            PreferenceUtils.setPublicKey(context, Base64.encodeToString(it.encoded, Base64.DEFAULT))
        }
    }

    /**
     * Goes through getKeyPair, so a first call may generate and persist a pair.
     */
    fun getPrivateKey(context: Context)= getKeyPair(context)?.private

    fun getPublicKey(context: Context)= getKeyPair(context)?.public

    /**
     * The first entry is the device public key AES-encrypted with a fresh key, and the second is
     * that AES key RSA-wrapped with the server key. A failed step leaves its entry out, so the
     * list holds 0, 1 or 2 entries with shifted positions. It is returned as filled so far, never
     * null.
     */
    fun getDeviceSecuredKeys(parKey: KeyPair?, publicKeyServerString: String): java.util.ArrayList<String>? {
        val arrayListSecuredKey = java.util.ArrayList<String>()
        try {
            var publicKeyServerStringCleaned = publicKeyServerString
            // Strips the PEM header and footer so that the rest Base64-decodes to X.509 key bytes.
            if (publicKeyServerString.contains("-----BEGIN PUBLIC KEY-----") || publicKeyServerString.contains("-----END PUBLIC KEY-----")) {
                publicKeyServerStringCleaned = publicKeyServerString.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
            }

            val devicePublicKey = parKey?.public
            val devicePrivateKey = parKey?.private
            // All 32 hex characters are valid Base64 symbols, so decoding yields 32 × 6 / 8 = 24
            // bytes, a 192-bit AES key.
            val randomAESKey = Base64.decode(getRandomString( 32), Base64.DEFAULT)
            keyByteArray = randomAESKey
            if (randomAESKey != null) {
                // A null parKey or public key makes this null, and only the server-wrapped key is
                // added.
                val encryptedBytesDeviceAESKey = devicePublicKey?.encoded?.let { encryptAES(randomAESKey, it) }
                encryptedBytesDeviceAESKey?.let {
                    arrayListSecuredKey.add(Base64.encodeToString(it, Base64.DEFAULT))
                }

                val publicKeyServerByte = Base64.decode(publicKeyServerStringCleaned, Base64.DEFAULT)
                // Only the holder of the server's private key can unwrap this AES key.
                val encryptedBytesServerRSAKey = encryptRSA(publicKeyServerByte, randomAESKey)
                encryptedBytesServerRSAKey?.let {
                    arrayListSecuredKey.add(Base64.encodeToString(it, Base64.DEFAULT))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception getDeviceSecuredKeys: ${e.localizedMessage}")
            e.printStackTrace()
        }
        return arrayListSecuredKey
    }

    /**
     * securedKey is Base64 of an RSA-OAEP-wrapped AES key and securedData is Base64 of AES
     * ciphertext. The result is the plaintext read as UTF-8, or null if unwrapping, decoding or
     * decrypting fails.
     */
    fun decryptPush(parKeyPrivate: PrivateKey?, securedKey: String, securedData: String): String? {
        try {
            val keyByteArray = decryptPushRSA(parKeyPrivate, securedKey)
            keyByteArray?.let { decryptedKey ->
                val decryptedData = decryptAES(decryptedKey, Base64.decode(securedData, Base64.DEFAULT))
                decryptedData?.let {
                    return String(it, Charsets.UTF_8)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "decryptPush  Exception:  ${e.localizedMessage}")
            e.printStackTrace()
        }
        return null
    }

// RSA ENCRIPT / DECRIPT ----- -------------------------------------------------------------

    private fun decryptPushRSA(privateKey: PrivateKey?, securedKey: String): ByteArray? {
        try {
            val c = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)

            // A null or mismatched key, or a bad key string, ends in the catch and yields null,
            // which makes decryptPush skip decryption.
            c.init(Cipher.DECRYPT_MODE, privateKey)
            return c.doFinal(Base64.decode(securedKey, Base64.DEFAULT))
        } catch (encryptFailure: Exception) {
            Log.e(TAG, "decryptPushRSA: ${encryptFailure.localizedMessage}")
            encryptFailure.printStackTrace()
        }
        return null
    }

    private fun encryptRSA(publicKey: ByteArray, plainText: ByteArray?): ByteArray? {
        try {
            // The server key is parsed from X.509 DER bytes on every call.
            val publicKeySpec = X509EncodedKeySpec(publicKey)
            val publicKeyRSA = KeyFactory.getInstance(ALGORITHM_RSA).generatePublic(publicKeySpec)
            val c = Cipher.getInstance(ALGORITHM_RSA_PADDING_OAEP)
            c.init(Cipher.ENCRYPT_MODE, publicKeyRSA)
            return c.doFinal(plainText)
        } catch (encryptFailure: Exception) {
            Log.e(TAG, "encryptRSA: ${encryptFailure.localizedMessage}")
            encryptFailure.printStackTrace()
        }
        return null
    }

// AES ENCRIPT / DECRIPT ----- -------------------------------------------------------------

    private fun encryptAES(randomAESKey: ByteArray, plainText: ByteArray): ByteArray? {
        try {
            // PKCS7 pads to the next 16-byte block; a 294-byte X.509 RSA-2048 public key becomes
            // 304 bytes of ciphertext.
            val aesKey = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val aesCipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            //Cifrado
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey)
            return aesCipher.doFinal(plainText)
        } catch (encryptFailure: Exception) {
            Log.e(TAG, "encryptAES: ${encryptFailure.localizedMessage}")
            encryptFailure.printStackTrace()
        }
        return null
    }

    private fun decryptAES(randomAESKey: ByteArray?, encryptedText: ByteArray): ByteArray? {
        try {
            // SecretKeySpec throws on a null key, and a wrong key usually fails the padding check;
            // both return null.
            val aesKey = SecretKeySpec(randomAESKey, ALGORITHM_AES)
            val aesCipher = Cipher.getInstance(ALGORITHM_AES_PADDING)
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey)
            return aesCipher.doFinal(encryptedText)
        } catch (encryptFailure: Exception) {
            Log.e(TAG, "decryptAES: ${encryptFailure.localizedMessage}")
            encryptFailure.printStackTrace()
        }
        return null
    }

    /**
     * Each character is drawn on its own from the 16-symbol alphabet, and a size of 0 gives an
     * empty string.
     */
    private fun getRandomString( sizeOfRandomString: Int): String {
        val random = SecureRandom()
        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString) sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        return sb.toString()
    }
}
