/*
 * Sends one test message through SMTPClient with dialog output on, calling Open, Senden and Close
 * in the required order.
 */
package remo;

import java.net.UnknownHostException;

import netrexx.lang.Rexx;

/**
 * Main ruft einen einfachen SMTP-Client auf, um die Grundfunktionen zu testen. 
 *
 */
class SMTPClientMain {
  protected static final Rexx crlf = Rexx.toRexx("\r\n");

public static void main(String[] args) throws UnknownHostException{
  Rexx[] FranzW={Rexx.toRexx("<absender@mail.example>"),
    Rexx.toRexx("<empfaenger@mail.example>,<kontakt@post.example>"),
    Rexx.toRexx("Diese Zeilen sind AUTOMATISCH generiert \r\n")
    .OpCcblank(null,Rexx.toRexx("\r\nvom SurfCompanion SMTPClient!")),
    Rexx.toRexx("eMail vom SurfCompanion.")};
  
  SMTPClient Spooler=new SMTPClient(new Rexx(2));
  Spooler.Open(Rexx.toRexx("smtp.mail.example"));
  // The array is not used in order: element 3 is passed as the subject and element 2 as the body,
  // matching Senden's subject-then-message parameters.
  Spooler.Senden(FranzW[0],FranzW[1],FranzW[3],FranzW[2]);
  Spooler.Close();
  } /* main */

private SMTPClientMain(){}
} /* SMTPClientMain */
