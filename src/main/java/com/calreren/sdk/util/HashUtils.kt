/*
 * Encrypts and decrypts strings with AES, giving ciphertext as uppercase hex, and hashes strings
 * with MD5. encryptString and decryptString derive the AES key from a seed and salt with PBKDF2,
 * so the same seed and salt must be given on both sides, while decryptAes takes the key straight
 * from the seed bytes. The Safe variants and decryptAes turn any failure into an empty string;
 * encryptString and decryptString let exceptions through.
 */
package com.calreren.sdk.util

import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

public object HashUtils {
    private var HEX_DIGITS = "0123456789ABCDEF"

    @JvmStatic
    public fun randomSalt(): ByteArray {
        val random = SecureRandom()
        // The 32 random bytes feed the key derivation, so the same array must be passed to both
        // encrypt and decrypt.
        val salt = ByteArray(32)
        random.nextBytes(salt)
        return salt
    }

    //salt: use randomSalt(), must be persistently stored alongside seed
    @JvmStatic
    public fun encryptSafe(seed: String, salt: ByteArray, cleartext: String): String {
        return try {
            encryptString(seed, salt, cleartext)
        } catch (e: Exception) {
            ""
        }
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    public fun decryptString(seed: String, salt: ByteArray, encrypted: String): String {
        val secret = deriveKey(seed, salt)
        val encryptedBytes = hexToBytes(encrypted)
        val decryptedBytes = decryptBytes(secret, encryptedBytes)
        return String(decryptedBytes)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    public fun encryptString(seed: String, salt: ByteArray, cleartext: String): String {
        val secret = deriveKey(seed, salt)
        // Text goes to bytes here and back in decryptString with the platform default charset, so
        // a round trip needs the same default charset on both sides.
        val cleartextBytes = cleartext.toByteArray()
        val encryptedBytes = encryptBytes(secret, cleartextBytes)
        return bytesToHex(encryptedBytes)
    }

    @JvmStatic
    public fun decryptSafe(seed: String, salt: ByteArray, encrypted: String): String {
        return try {
            decryptString(seed, salt, encrypted)
        } catch (e: Exception) {
            ""
        }
    }

    // The key is built from the seed's bytes directly instead of being derived with a salt
    @JvmStatic
    public fun decryptAes(seed: String, encrypted: String): String {
        // fitToSize(16) gives a 16-byte AES-128 key, e.g. seed "abc" becomes its 3 bytes followed
        // by 13 zero bytes, and a 20-byte seed is cut to its first 16.
        val secret = SecretKeySpec(seed.toByteArray().fitToSize(16), "AES")
        try {
            val encryptedBytes = hexToBytes(encrypted)
            val decryptedBytes = decryptBytes(secret, encryptedBytes)
            return String(decryptedBytes)
        } catch (e: Exception) {
            return ""
        }
    }

    private fun hexToBytes(hex: String): ByteArray {
        // Two hex characters make one byte, e.g. "0aFF" gives 10 and 255, which as a Byte is -1;
        // with an odd length the last character is ignored, and a non-hex character throws
        // NumberFormatException.
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            bytes[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return bytes
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun deriveKey(seed: String, salt: ByteArray): SecretKey {
        // 1000 iterations and a 256-bit length yield a 32-byte key, used as an AES-256 key.
        val spec = PBEKeySpec(seed.toCharArray(), salt, 1000, 256)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        return SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    private fun encryptBytes(key: SecretKey, cleartextBytes: ByteArray): ByteArray {
        // Encrypt and decrypt both request plain "AES", so they get the same provider default mode
        // and padding and stay compatible.
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(cleartextBytes)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    private fun decryptBytes(key: SecretKey, encryptedBytes: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return cipher.doFinal(encryptedBytes)
    }

    private fun bytesToHex(data: ByteArray): String {
        val buffer = StringBuilder(data.size * 2)
        for (b in data) {
            appendHex(buffer, b)
        }
        return buffer.toString()
    }

    private fun appendHex(buffer: StringBuilder, b: Byte) {
        // The shift and mask pick the high nibble, then the low one; for byte -1 both are 15,
        // giving "FF", and the mask drops the sign bits that shr keeps.
        buffer.append(HEX_DIGITS[b.toInt() shr 4 and 0xF])
        buffer.append(HEX_DIGITS[b.toInt() and 0xF])
    }

    @JvmStatic
    public fun md5Hex(origStr: String): String {
        val md5: MessageDigest

        try {
            // Get an MD5 hash object
            md5 = MessageDigest.getInstance("MD5")
        } catch (ex: NoSuchAlgorithmException) {
            // Every Java platform must provide MD5, so this case is rethrown unchecked instead of
            // being declared.
            throw RuntimeException(ex);
        }

        // Update the hash with the string
        md5.update(origStr.toByteArray())

        // Get the hash value (as a byte array)
        val digest = md5.digest()

        // Convert the hash value into hex
        val hexString = StringBuilder()
        for (i in digest.indices) {
            hexString.append(
                String.format(
                    Locale.US,
                    "%02x",
                    digest[i].toInt() and 0xff
                )
            )
        }

        return hexString.toString()
    }

    /** The seed the settings file's protected values are encrypted with, derived from the package name. */
    @JvmStatic
    public fun deriveSecret(packageName: String): String = md5Hex(packageName)

    /** Pads with zero bytes or cuts to [size] bytes. */
    private fun ByteArray.fitToSize(size: Int): ByteArray = copyOf(size)
}
