/*
 * Provides two string checks through a shared static instance: whether text is non-blank after
 * trimming, and whether it parses as a double.
 */
package com.galsavik.lbs.mhere.utils;

public class InputValidator {

    public static InputValidator instance = new InputValidator();

    public boolean isNotBlank(String str){
        if(str != null){
            // Whitespace-only text counts as blank.
            return str.trim().length() != 0;
        }else{
            return false;
        }
    }

    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

}
