/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and both methods use one
 * fixed IV. Ciphertext travels as Base64 text through Base64Coder. Both methods return null
 * instead of throwing on empty input or on any caught failure, so callers must check for null.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCoder
{
    private static final String KHH_DES = "DES";
    private static final String KHH_DES_ALGORITHM = "DES/CBC/PKCS5Padding";
    /**
     * Encryption and decryption must use the same IV; changing these bytes makes text encrypted
     * earlier impossible to decrypt.
     */
    private static byte[] KHH_DES_DEFAULT_IV = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
    //encrypt the data with key
    public static String encrypt(String key,String data)
    {
        String encryptData = null;
        // The do/while(false) lets each check break to the single return, leaving encryptData
        // null.
        do
        {
            if ( key == null || key.length() <= 0 || data == null || data.length() <= 0)
            {
                break;
            }
            // The key is the raw bytes of key.getBytes(); if the provider rejects their length,
            // cipher.init throws, the catch below handles it and the method returns null.
            SecretKeySpec _key = new SecretKeySpec(key.getBytes(), KHH_DES);
            if ( _key == null )
            {
                break;
            }
            IvParameterSpec iv = new IvParameterSpec(KHH_DES_DEFAULT_IV);
            if (iv == null )
            {
                break;
            }
            try
            {
                Cipher cipher = Cipher.getInstance(KHH_DES_ALGORITHM);
                if ( cipher == null )
                {
                    break;
                }
                cipher.init(Cipher.ENCRYPT_MODE, _key, iv);
                // data.getBytes() here and new String(temp) in decrpty both use the platform
                // default charset, so non-ASCII text round-trips only when both sides share that
                // charset.
                byte[] tempData = cipher.doFinal(data.getBytes());
                if ( tempData == null )
                {
                    break;
                }
                char[] temp =  Base64Coder.encode(tempData);
                if ( temp != null )
                {
                    encryptData = new String(temp);
                }
            }
            catch(Exception e)
            {
                Log.e("com.ralbera.middleware","DesCoder.java,encrypt(),exception occur:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        while(false);
        return encryptData;
    }

    //decrpty data with key
    public static String decrpty(String key,String encrptyData)
    {
        String decrptyData = null;
        do
        {
            if ( key == null || encrptyData == null || encrptyData.length() <= 0 || key.length() <= 0)
            {
                break;
            }
            // This decode runs before the try, so anything Base64Coder.decode throws is not caught
            // by this method.
            byte[] _encrptyData = Base64Coder.decode(encrptyData);
            if ( _encrptyData == null )
            {
                break;
            }
            SecretKeySpec _key = new SecretKeySpec(key.getBytes(), KHH_DES);
            if ( _key == null )
            {
                break;
            }
            IvParameterSpec iv = new IvParameterSpec(KHH_DES_DEFAULT_IV);
            if (iv == null )
            {
                break;
            }
            try
            {
                Cipher cipher = Cipher.getInstance(KHH_DES_ALGORITHM);
                if ( cipher == null )
                {
                    break;
                }
                cipher.init(Cipher.DECRYPT_MODE, _key, iv);
                // With a wrong key, doFinal usually throws a padding exception, which becomes a
                // null result; rarely, the padding happens to check out and garbage text is
                // returned instead.
                byte[] temp = cipher.doFinal(_encrptyData);
                if ( temp == null )
                {
                    break;
                }
                decrptyData = new String(temp);
            }
            catch(Exception e)
            {
                Log.e("com.ralbera.middleware","DesCoder.java,decrpty(),exception occur:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        while(false);
        return decrptyData;
    }
}
