/*
 * Hands JavaMail the fixed username and password in its static fields whenever a mail session asks
 * this authenticator for credentials.
 */
package com.H_C.Tools.LCCalculator;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class PopupAuthenticator extends Authenticator{  
  private static String username = "YOUR_USERNAME", password = "YOUR_PASSWORD";  
  public PasswordAuthentication getPasswordAuthentication(){  
   return new PasswordAuthentication(username, password);  
  }  
}
