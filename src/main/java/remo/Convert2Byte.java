/*
 * Converts a size text with an optional one-letter unit K, M or G into a plain byte count using
 * powers of 1024. For input it cannot read, it returns an error text instead of throwing.
 */
package remo;

import netrexx.lang.Rexx;

/**
 * Konvertiere von K/M/G ins Byte-Format.
 */
public class Convert2Byte {

    private static final Rexx ONE = new Rexx( 1);

    private static final Rexx LETTER_K = new Rexx( 'K');

    private static final Rexx BASE_1024 = new Rexx( 1024);

    private static final Rexx LETTER_M = new Rexx( 'M');

    private static final Rexx LETTER_G = new Rexx( 'G');

    /**
     * Name der Quelldatei
     */

    /**
     * Konvertiere von K/M/G ins Byte-Format.
     * 
     * @param inStr Rexx Eingabe
     * @return Rexx Rueckgabe der Zahl als Bytezahl
     */
    public static Rexx Einheiten( final Rexx inStr ) {
        final Rexx Eingabe;
        Rexx EinheitStr;
        Rexx NurZahl;
    
        // All blanks are removed first, so "2 m" becomes "2m" and then yields 2 * 1024 * 1024 =
        // 2097152.
        Eingabe = inStr.strip().changestr( new Rexx( ' '), Rexx.toRexx( "" ));
        EinheitStr = Eingabe.right( ONE).upper();                        // umwandeln in Grossbuchstaben
        // Everything but the last character is taken as the number; for "10K" that is "10", giving
        // 10 * 1024 = 10240.
        NurZahl = Eingabe.substr( ONE, Eingabe.length().OpSub( null,  Convert2Byte.ONE ).max( new Rexx( 0)));   // genau ein Zeichen ist die Einheit
        // Input that is already a whole number, such as "4096", is returned unchanged as the byte
        // count.
        if ( Eingabe.datatype( Rexx.toRexx( "Whole" ) ).toboolean()  /* ohne Einheit */) {
            return Eingabe;
        }
    
        // Fractions are rejected: for "1.5K" the number part "1.5" is not whole, so the error text
        // is returned.
        if ( NurZahl.datatype( new Rexx( 'W')).OpNot( null ) )
        {
            return Rexx.toRexx( "Illegal Number !!" );
        }

        if ( EinheitStr.OpEq( null,  Convert2Byte.LETTER_K )) {
            return NurZahl.OpMult( null,  Convert2Byte.BASE_1024 );
        }

        if ( EinheitStr.OpEq( null,  Convert2Byte.LETTER_M )) {
            return NurZahl.OpMult( null,  Convert2Byte.BASE_1024 ).OpMult( null,  Convert2Byte.BASE_1024 );
        }

        if ( EinheitStr.OpEq( null,  Convert2Byte.LETTER_G )) {
            return NurZahl.OpMult( null,  Convert2Byte.BASE_1024 ).OpMult( null,  Convert2Byte.BASE_1024 ).OpMult( null,  Convert2Byte.BASE_1024 );
        }
    
        // Any other last letter, such as T, yields the same error text, so callers must check for
        // it rather than expect a number.
        return Rexx.toRexx( "Illegal Number !!" );
    }

    /**
     * Der Konstruktor ist privat, ein Instanzbildung nicht vorgesehen
     */
    private Convert2Byte() {
    }
}
