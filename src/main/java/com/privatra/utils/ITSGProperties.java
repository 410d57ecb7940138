/*
 * Loads a bundled properties resource into a shared instance, created on the first getInstance
 * call, and returns values decrypted with the triple-DES helper; each decrypted value is
 * re-encrypted and must match the stored text, or ITSGCryptographyException is thrown.
 */
package com.privatra.utils;

import com.privatra.crypt.TripleDESEngine;
import com.privatra.exceptions.ITSGCryptographyException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ITSGProperties {

	private static ITSGProperties _this = null;
	private Properties prop = new Properties();
	
	private ITSGProperties()
    {
		
		InputStream in = this.getClass().getClassLoader().getResourceAsStream("res/raw/itsgproperties.properties");
        try {
			// On an IOException the stack trace is printed and the instance keeps whatever entries
			// loaded.
			this.prop.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	public static ITSGProperties getInstance()
	{
		if(_this == null)
			_this = new ITSGProperties();
		
		return _this;
	}
	
    public String getProperty(String s)
    {
    	String rawCheck = prop.getProperty(s);
    	
        String decriptCheck = TripleDESEngine.decrypt(rawCheck);
        String encriptCheck = TripleDESEngine.encrypt(decriptCheck);
        
        //Check to make sure that the encrypt function and decrypt functions are both in place and work correctly.
        if(!rawCheck.equals(encriptCheck))
        	throw new ITSGCryptographyException("Error getting key: " + s + " from ITSGProperties.");
        
        // Callers get the plaintext, never the stored encrypted form.
        return decriptCheck;
    }

}
