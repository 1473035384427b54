/*
 * Command-line check of date parsing. It prints the current time and a fixed millisecond value in
 * a German medium date and time format. It then has CheckDate parse the joined arguments with that
 * same format, and prints either the resulting date or CheckDate's error text.
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

/**
 * Main program.
 */
class CheckDateMain {

    private static final Rexx SEPARATOR = new Rexx( '=');

    private static final Rexx SUFFIX = new Rexx( '!');

    /**
     * Name der Quelldatei
     */

    /**
     * Die main-Methode wird von außen aufgerufen
     * 
     * @param args String[]
     */
    public static void main( final String[] args ) {
        // All arguments are combined into one Rexx value, which is handed to the parser below.
        final Rexx d = new Rexx( args );
        
        // Passed to Date(long) below, so it is read as milliseconds since the epoch; printing it
        // shows how the format renders a fixed instant.
        final Rexx mills = new Rexx( "1000000000000");
        
        
        final Rexx loginstring = Rexx.toRexx( "DE" );
        final Rexx logincountry = Rexx.toRexx( "DE" );
        final java.text.SimpleDateFormat fmt = (java.text.SimpleDateFormat) java.text.SimpleDateFormat.getDateTimeInstance
                                    (java.text.DateFormat.MEDIUM,               // Datum
                                     java.text.DateFormat.MEDIUM,               // Zeit
                                     new java.util.Locale( loginstring.toString(), 
                                                           logincountry.toString()));

        RexxIO.Say( Rexx.toRexx( "aktuelle Zeit:" ).OpCcblank( null,  Rexx.toRexx( fmt.format( new java.util.Date()))));
        RexxIO.Say( mills.OpCcblank( null,  SEPARATOR ).OpCcblank( null,  Rexx.toRexx( fmt.format( new java.util.Date( mills.tolong())))).OpCc( null,  SUFFIX ));
        
        
        final CheckDate check = new CheckDate( new Rexx( 1 ));
        check.inDatumWandeln( fmt , d );
        
        // ok decides which result field is meaningful: Datum is only formatted on success, and
        // ErrorText is printed otherwise.
        if ( check.ok ) {
            RexxIO.Say( fmt.format( check.Datum ));
        } else {
            RexxIO.Say( check.ErrorText );
        }
    }

    /**
     * Der Konstruktor ist privat, ein Instanzbildung nicht vorgesehen
     */
    private CheckDateMain() {
    }
}
