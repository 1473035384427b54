/*
 * Turns a vector of FTP directory listing lines into an HTML page with one table row per entry:
 * the name as a link, the size, and the last-modified time. The constructor stores the lines and
 * the output file name. store then opens that file, writes the header, and splits each line with a
 * parse template. It classifies each entry as directory or file, parses its date and writes an
 * escaped row. The last successfully parsed modification time is kept in an instance field between
 * rows.
 */
package remo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

import www.suco;

/**
 * Schreibt den Inhalt eines FTP-Verzeichnisses als HTML-Tabelle in eine Datei.
 */
public class FTPDirContent {

    private static final Rexx ONE = new Rexx( 1);

    /**
     * Parse-Vorlage fuer eine Zeile des Verzeichnisinhalts
     */
    private static final char[] PARSE_TEMPLATE = new char[] { (char) 3, (char) 1, (char) 33, (char) 10, (char) 1, (char) 0, (char) 1, (char) 10, (char) 3, (char) 1, (char) 2, (char) 3, (char) 0};

    /**
     * Name der Quelldatei
     */

    private static final Rexx ZERO = new Rexx( 0);

    /**
     * Closes the href attribute and the opening a tag, so the link text follows directly.
     */
    private static final Rexx HREF_PREFIX_END = Rexx.toRexx( "\">" );

    /**
     * Ends the link and opens the size cell.
     */
    private static final Rexx LINK_SEPARATOR = Rexx.toRexx( "</a><td>" );

    /**
     * Name der Ausgabedatei
     */
    private Rexx DatName;

    /**
     * Beinhaltet den Vektor des zu speichernden Verzeichnisses
     */
    private Vector Vek;

    /**
     * Datumsformat der Verzeichniseintraege
     */
    private java.text.SimpleDateFormat FTP_DateFormat;

    /**
     * This protected static field "caches" (encapsulates) the date string
     * that identifies a date/time in the FTP client's native format.
     */
    protected static final String FTP_DatePat = "M-d-yy HH:mm";

    /**
     * Kurzformat fuer die Datumsausgabe in der HTML-Seite
     */
    protected static final java.text.DateFormat KurzFormat = java.text.DateFormat.getDateTimeInstance
                                               ( java.text.DateFormat.MEDIUM,
                                                 java.text.DateFormat.SHORT,
                                                 suco.loki);

    /**
     * The following field is part of the information that will later on be written to disk
     */
    protected long lmodsec = 1000000000000L;

    /**
     * Maskiert die HTML-Sonderzeichen eines Textes
     * 
     * @param text Rexx
     * @return Rexx
     */
    private static Rexx htmlText( final Rexx text ) {
        // Replaces the five characters that have meaning in HTML with entities, one character at a
        // time, so they appear as text inside attributes and cells; for example a&b becomes
        // a&amp;b.
        final String s = text.toString();
        final StringBuilder sb = new StringBuilder( s.length());
        for ( int i = 0; i < s.length(); i++ ) {
            final char c = s.charAt( i );
            switch ( c ) {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return Rexx.toRexx( sb.toString());
    }

    /**
     * Liefert einen relativen Verweis auf einen Dateinamen
     * 
     * @param name Rexx
     * @return Rexx
     */
    private static Rexx relativeHref( final Rexx name ) {
        final String s = name.toString();
        // A browser would read the part before a colon as a URL scheme, so a name such as a:b.txt
        // gets the ./ prefix and becomes ./a:b.txt before escaping.
        if ( s.indexOf( ':' ) >= 0 ) {
            return htmlText( Rexx.toRexx( "./" + s ));
        }
        return htmlText( name );
    }

    // =================================================================================

    /**
     * This constructor constructs an FTPDirContent-object from an already-existing Vector
     * 
     * @param Zeilen Vector
     * @param Ausgabedatei Rexx
     */
    public FTPDirContent( final Vector Zeilen, final Rexx Ausgabedatei ) {
        this.Vek = Zeilen;
        this.DatName = Ausgabedatei;

        // The pattern expects month-day-two-digit-year followed by 24-hour time; with lenient
        // parsing, out-of-range fields roll over rather than fail.
        this.FTP_DateFormat = new java.text.SimpleDateFormat( FTP_DatePat);

        // tolerante Auswertung der Datumsangaben
        this.FTP_DateFormat.setLenient( true );
    }

    // =================================================================================

    /**
     * This method writes the content of the FTPDirContent-object as HTML into a file
     * 
     * @param EndNam Rexx
     */
    public void store( final Rexx EndNam ) {

        String OutStr = null;
        java.io.PrintWriter Schreiber = null;
        Rexx OutLine = null;
        Rexx FileName = null;
        Rexx FileType = null;
        Rexx LinkLeng = null;
        Rexx MonDate = null;
        Rexx TimeVal = null;
        Rexx SysParser = null;

        try {
            // The output path DatName is opened before the loop; each entry's name goes into
            // FileName, so DatName stays the output path for a later call.
            Schreiber = new java.io.PrintWriter( new BufferedWriter( new FileWriter( this.DatName.toString())));

            // HTML Vorspann
            OutLine = Rexx.toRexx( "<html><head><title>Content of:" ).OpCcblank( null,  htmlText( EndNam )).OpCcblank( null,  Rexx.toRexx( "</title></head>" )).OpCcblank( null,  Rexx.toRexx( "<body><table border=1>" ));
            Schreiber.println( OutLine );
            Schreiber.println( Rexx.toRexx( "<tr><th>Name<th>size<th>from" ));
            // Walks indexes 0 through size - 1; an empty vector writes only the header and the
            // footer. Each element must be a Rexx because of the cast below.
            for ( Rexx Count = ZERO; !Count.OpGt( null,  new Rexx( this.Vek.size()).OpSub( null,  ONE )); Count = Count.OpAdd( null,  ONE )) {
                SysParser = (Rexx) this.Vek.elementAt( Count.toint());

                final Rexx parseResult[] = new Rexx[ 4 ];

                // The template fills four result slots, which are read back in order as type text,
                // date, time and name.
                RexxParse.parse( SysParser, PARSE_TEMPLATE, parseResult );
                FileType = parseResult[ 0 ];
                MonDate = parseResult[ 1 ];
                TimeVal = parseResult[ 2 ];
                FileName = parseResult[ 3 ];
                FileName = FileName.strip();
                // A line whose type text contains the word DIR is shown with --- as its size.
                // Otherwise the first word is taken as the size, and anything not whole becomes 0.
                if ( FileType.wordpos( Rexx.toRexx( "DIR" )).OpGt( null,  ZERO )) {
                    FileType = Rexx.toRexx( "DIR" );
                    LinkLeng = Rexx.toRexx( "---" );
                } else {
                    LinkLeng = FileType.word( ONE );
                    if ( LinkLeng.datatype( Rexx.toRexx( "Whole" ) ).OpNot( null ) ) {
                        LinkLeng = ZERO;
                    }

                    FileType = Rexx.toRexx( "File" );
                }

                // Hier folgt der Modification-Date-Teil
                final CheckDate Datumscheck = new CheckDate( ZERO );

                // Date and time are joined with a blank, matching the blank between the date and
                // time parts of the pattern.
                Datumscheck.inDatumWandeln( this.FTP_DateFormat , MonDate.OpCcblank( null,  TimeVal ));
                if ( Datumscheck.ok ) {
                    // If parsing fails, lmodsec keeps its earlier value: the previous entry's
                    // time, or the field's initial value for the first entry.
                    this.lmodsec = Datumscheck.Datum.getTime();
                }
                OutStr = KurzFormat.format( new java.util.Date( this.lmodsec ));
                // The name is escaped two ways: relativeHref for the href attribute and htmlText
                // for the visible link text. The size and the short-format date fill the remaining
                // cells.
                OutLine = Rexx.toRexx( "<tr><td><a href=\"" ).OpCc( null,  relativeHref( FileName )).OpCc( null,  HREF_PREFIX_END ).OpCc( null,  htmlText( FileName )).OpCc( null,  LINK_SEPARATOR ).OpCc( null,  htmlText( LinkLeng )).OpCc( null,  Rexx.toRexx( "<td align=right>" )).OpCc( null,  htmlText( Rexx.toRexx( OutStr )));
                Schreiber.println( OutLine );
            }
            Schreiber.println( Rexx.toRexx( "</table></body></html>" ));
            Schreiber.close();
            // PrintWriter keeps write errors to itself: a page cut short is reported too.
            if ( Schreiber.checkError()) RexxIO.Say( Rexx.toRexx( "Error FTPDirContent" ).OpCcblank( null,  EndNam ));
        } catch ( java.io.IOException Exc ) {
            // An I/O error while opening or writing stops output at that point and only prints a
            // message naming EndNam; no exception reaches the caller.
            RexxIO.Say( Rexx.toRexx( "Error FTPDirContent" ).OpCcblank( null,  EndNam ));
        }
    }
}
