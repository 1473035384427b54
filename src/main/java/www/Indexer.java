/*
 * Builds an in-memory word index over the files found under the given paths, saves it to and
 * reloads it from Names.idx and Words.idx, and answers word searches against it. machen collects
 * file paths into Gültig through DateinHolen, then sends each line of each file through
 * NormierenText or NormierenHTML, which hand each kept word to Eintrag under the current Doknum.
 * Worte maps each word to a blank-separated list of document numbers, and Namen maps each document
 * number to a file name without HTMLRoot. IndexSpeichern writes the NEU files, IndexKopieren
 * renames them over the old pair, and IndexRead loads that pair back. Suche, with JokerSuche for
 * wildcards, leaves matching document numbers in Fund; all state is static and shared, so Zusatz
 * and HTMLRoot must be set before machen runs.
 */
package www;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

/**
 * Klasse zum Erstellen und Durchsuchen eines Index insb. fuer Html
 */
public class Indexer {

    // NetRexx Literale und Parse-Schablonen
    private static final Rexx TOTAL_OPEN = Rexx.toRexx("(Total:");
    private static final Rexx CLOSE_PAREN = new Rexx(')');
    // Parse-Schablone: HTMLRoot abtrennen, Rest liefern
    private static final char[] ROOT_TEMPLATE = new char[] {6, 0, 1, 10, 1, 1, 0};
    /**
     * TAB_BRACKET, BRACKET_SEP and CLOSE_BRACKET frame the root and the parsed remainder in
     * machen's log line as "[root][rest]".
     */
    private static final Rexx TAB_BRACKET = Rexx.toRexx("\t[");
    private static final Rexx BRACKET_SEP = Rexx.toRexx("][");
    private static final Rexx CLOSE_BRACKET = new Rexx(']');
    private static final Rexx ONE = new Rexx(1);
    private static final Rexx SLASH = new Rexx('/');
    private static final Rexx ZERO = new Rexx(0);
    private static final Rexx TEXT = Rexx.toRexx("text");
    /**
     * LINE_OPEN and CLOSE_BRACE wrap the last line read in machen's exception message.
     */
    private static final Rexx LINE_OPEN = Rexx.toRexx("Zeile: {");
    private static final Rexx CLOSE_BRACE = new Rexx('}');
    private static final Rexx TAB = new Rexx('\t');
    /**
     * Minimum word length; the normalizers skip shorter words and IndexSpeichern leaves out
     * shorter keys.
     */
    private static final Rexx MIN_WORD_LENGTH = new Rexx(3);
    private static final Rexx EMPTY = Rexx.toRexx("");
    // Parse-Schablone: Text vor "<", Tag bis ">", Rest
    private static final char[] TAG_TEMPLATE = new char[] {2, 1, '<', 10, 1, 0, 2, 1, '>', 10, 1, 1, 1, 10, 1, 2, 0};
    private static final Rexx OR = Rexx.toRexx("or");
    // Parse-Schablone: erstes Wort, Rest der Zeile
    private static final char[] LINE_TEMPLATE = new char[] {1, 10, 2, 0, 1, 0};
    private static final Rexx PLUS = new Rexx('+');
    private static final Rexx QUOTE = new Rexx('"');
    private static final Rexx JOKER_LABEL = Rexx.toRexx("Joker:");
    private static final Rexx STAR = new Rexx('*');
    private static final Rexx TWO = new Rexx(2);
    private static final Rexx MIDDLE_LABEL = Rexx.toRexx("middle=");
    private static final Rexx LEFT_LABEL = Rexx.toRexx("left=");
    private static final Rexx RIGHT_LABEL = Rexx.toRexx("right=");


    // ---------------------
    // "public" Variablen
    // ---------------------

    protected final static Rexx Encoding = Rexx.toRexx("8859_1");

    // Debug-Ausgaben einschalten
    protected static final boolean debug = true;

    // die Extensions, die indiziert werden
    public static Rexx HTMLListe = Rexx.toRexx("htm html shtml");
    public static Rexx TEXTListe = Rexx.toRexx("txt nrx java");
    /**
     * Blank concatenation gives "htm html shtml txt nrx java"; DateinHolen keeps directory entries
     * only if their extension is one of these words.
     */
    public static Rexx ExtListe = HTMLListe.OpCcblank(null, TEXTListe);

    /**
     * Used as an indexed string: Worte.getnode(word).leaf holds that word's document numbers, e.g.
     * "3 7 12", and an unset word yields the initial "" that Eintrag tests for.
     */
    public static Rexx Worte     = Rexx.toRexx("");    // Woerter und Nummern der Dokumente
    /**
     * Namen.getnode(number).leaf holds the file name with HTMLRoot removed; getDoku reads it back.
     */
    public static Rexx Namen     = Rexx.toRexx("");    // Nummern der Dokumente und Dokumentennamen
    /**
     * machen sets this to the number of files found, or adds to it when Zusatz is set; IndexRead
     * sets it to the number of lines in Names.idx.
     */
    public static Rexx NamAnz    = new Rexx(0); // Anzahl der Dokumente

    public static Rexx zeiger    = new Rexx(0);
    /**
     * Read by both normalizers when they call Eintrag, so it must hold the current file's number
     * before any of its lines are processed.
     */
    public static Rexx Doknum    = new Rexx(0);     // aktuelle Dokumentnummer, siehe machen
    public static Rexx Dirnum    = new Rexx(0);
    /**
     * Blank-separated paths: DateinHolen appends to it in machen, and IndexRead rebuilds it from
     * the names in Names.idx.
     */
    public static Rexx Gültig    = Rexx.toRexx("");  // gueltige Dateiliste
    /**
     * Result of Suche: unique document numbers, required-word matches first.
     */
    public static Rexx Fund      = Rexx.toRexx("");  // gefundene Dokumentnummern
    public static Rexx Orte      = Rexx.toRexx("");
    public static Rexx NeuOrte   = Rexx.toRexx("");

    /**
     * When true, machen keeps the existing Worte and Namen and numbers new files after NamAnz, so
     * earlier entries stay valid.
     */
    public static boolean Zusatz = false;  // true: Index um neue Worte/Dateien/Ordner erweitern

    /**
     * The prefix that Kurzname and machen's log parse remove from paths; it must be set before
     * machen.
     */
    public static Rexx HTMLRoot  = Rexx.toRexx("");  // das aktuelle Root-Dir

    /**
     * Number of keys in Worte, refreshed through ZahlSuchworte at the end of machen and IndexRead.
     */
    public static int AnzahlDerSuchworte = 0;

    // welche ist die erste Nadel im Heuhaufen falls mehrere Nadeln ?
    public static Rexx ErsteErfolgreicheNadel = new Rexx(1);

    /**
     * MachSuch lists paths separated by commas or blanks; translate turns each comma into a blank,
     * so "docs,www/a.html" becomes "docs www/a.html" for DateinHolen's word loop.
     */
    public static void machen(Rexx MachSuch) throws IOException
    {
        // lokale temp. Variable
          Rexx   HTMLDatei=null;
          Rexx   ein=null;
          Rexx   TXTDatei=null;
          BufferedReader reader=null;
          Rexx   reply=null;
          Rexx   Such=null;
          Rexx   pars=null;
          Rexx[] teile=null;

          FileInputStream fis=null;
          String zeile=null;

        // uebermittelte Parameter, "," als Trennzeichen
        //               zu indexierende Verzeichnisse
        Such=MachSuch.translate(new Rexx(' '),new Rexx(','));

        // Liste mit Dateinamen der indizierbaren Dateien bauen, das
        // Bestimmen dieser Liste passiert in der Prozedur DateinHolen()
        Gültig=Rexx.toRexx("");              // Gueltige Dateiliste bauen

        // Without Zusatz the index starts empty, so words from files indexed earlier are dropped
        // rather than kept under reused numbers.
        if (!Zusatz) // neuer Datei-/Verzeichnisname
        {
          Worte   =Rexx.toRexx(""); // damit neuer Index geschrieben werden kann
          Namen   =Rexx.toRexx("");
        }

        // One try covers every file, so an exception, including a missing file, ends the loop and
        // indexing goes on directly to the word count below.
        try
        {  // Gueltige Dateinamen sammeln und Anzahl bestimmen (werden in Gültig geliefert)
           DateinHolen(Such);
           // ein is the number of paths collected, because Gültig is blank-separated.
           ein=Gültig.words();
           pars=new Rexx(0);
           // pars shifts document numbers past the existing ones: with NamAnz 10 and 5 new files,
           // pars is 10, NamAnz becomes 15 and the files get numbers 11 to 15.
           if (Zusatz) { pars=NamAnz; NamAnz=NamAnz.OpAdd(null,ein); }
           else           NamAnz=ein;

           RexxIO.Say(Rexx.toRexx("\tindexing valid files:").OpCcblank(null,ein).OpCcblank(null,TOTAL_OPEN).OpCcblank(null,NamAnz).OpCc(null,CLOSE_PAREN));

           // komplettes Verzeichnis
           teile=new Rexx[]{HTMLRoot,null};
           // HTMLRoot is passed in as the first element of teile; the second element the parse
           // fills is used only for the log line that follows.
           RexxParse.parse(Such,ROOT_TEMPLATE,teile);
           reply=teile[1];
           RexxIO.Say(TAB_BRACKET.OpCc(null,HTMLRoot).OpCc(null,BRACKET_SEP).OpCc(null,reply).OpCc(null,CLOSE_BRACKET));

           // zu indizierende Dateien durchlaufen, mit Namen
           for(Rexx alle_gefundene_Dateien=new Rexx(1);alle_gefundene_Dateien.OpLtEq(null,ein);alle_gefundene_Dateien=alle_gefundene_Dateien.OpAdd(null,ONE))
           {  // Dateiname unter dem Index aus Gueltig
              HTMLDatei=Gültig.word(alle_gefundene_Dateien);
              RexxIO.Say(alle_gefundene_Dateien.OpAdd(null,pars).OpCc(null,SLASH).OpCc(null,NamAnz).OpCcblank(null,HTMLDatei));

              // Loop position plus offset, e.g. the third file with pars 10 becomes document 13.
              Doknum=alle_gefundene_Dateien.OpAdd(null,pars);

              // The extension is the text after the last dot: "a/b.shtml" gives "shtml"; with no
              // dot lastpos is 0 and substr(1) returns the whole name.
              TXTDatei=HTMLDatei.substr(HTMLDatei.lastpos(new Rexx('.')).OpAdd(null,ONE));

              // HTML extensions select the tag-stripping normalizer and text extensions the plain
              // one; any other file is skipped before it gets a Namen entry, so its number stays
              // without a name.
              if (HTMLListe.wordpos(TXTDatei).OpGt(null,ZERO))
                   TXTDatei=Rexx.toRexx("html");
              else if (TEXTListe.wordpos(TXTDatei).OpGt(null,ZERO))
                   TXTDatei=Rexx.toRexx("text");
              else
                   continue; // andere Dateien sind nicht interessant

              // doppelte Schraegstriche entfernen
              HTMLDatei=HTMLDatei.changestr(Rexx.toRexx("//"),new Rexx('/'));

              // Kurzname (ohne HTMLRoot) in Namen speichern
              Namen.getnode(Doknum).leaf=Kurzname(HTMLDatei);

              // Datei oeffnen
              try { fis=new FileInputStream(new File(Rexx.toString(HTMLDatei))); }
              catch (FileNotFoundException x) { RexxIO.Say(TAB.OpCc(null,HTMLDatei).OpCcblank(null,Rexx.toRexx("not readable, skipped"))); continue; }
              // The file is decoded with Encoding ("8859_1", Java's name for ISO-8859-1), the same
              // charset IndexSpeichern writes with.
              reader=new BufferedReader(new InputStreamReader(fis,Rexx.toString(Encoding)));

              // Datei indexieren
              for(zeile=reader.readLine();zeile!=null;zeile=reader.readLine())
              {  if (TXTDatei.OpEqS(null,TEXT)) NormierenText(Rexx.toRexx(zeile));
                 else                           NormierenHTML(Rexx.toRexx(zeile));
              }
              // Reached only on normal completion; the generic catch closes the stream if reading
              // fails.
              fis.close();                                 // gleich wieder schliessen
           }
        }                // try
        catch (FileNotFoundException x) {                                // Datei nicht gefunden (entschuldigt)
        }
        catch (Exception e) {                                          // andere Exception
          // Shows the failing file and the last line read, so the offending input can be located.
          RexxIO.Say(Rexx.toRexx("Exception").OpCcblank(null,HTMLDatei).OpCcblank(null,LINE_OPEN).OpCc(null,Rexx.toRexx(zeile)).OpCc(null,CLOSE_BRACE));
          if (fis!=null) fis.close();
        }                   // catch Exception

        // Counts all keys, including those kept from earlier runs when Zusatz is set.
        AnzahlDerSuchworte=ZahlSuchworte();
        RexxIO.Say(TAB.OpCc(null,new Rexx(AnzahlDerSuchworte)).OpCcblank(null,Rexx.toRexx("words found!")));
        RexxIO.Say("");
    }

    /**
     * Punctuation becomes blanks, runs of blanks collapse, and the text is lowercased; then each
     * word of at least three characters that is not a whole number goes to Eintrag. "Hello, World
     * 2024 ok" becomes "hello world 2024 ok", so only hello and world are added.
     */
    public static void NormierenText(Rexx s)
    {
          Rexx     teil=null;

        // Satz- und Sonderzeichen durch Leerzeichen ersetzen
        s=s.translate(new Rexx(' '),Rexx.toRexx("\u00ef`.!?,;:_-()|<>{}%/+=#&*~[]\"\\/\n\r\t\u001a\0'")).space().lower();

        // Nun in einzelne Woerter aufloesen
        for(Rexx i=new Rexx(1);!(i.OpGt(null,s.words()));i=i.OpAdd(null,ONE))
        {  teil=s.word(i);

           // Das Wort soll mindestens 3 Zeichen lang sein
           if (teil.length().OpLt(null,MIN_WORD_LENGTH)) continue;

           // Wort als ganze Zahl
           if (teil.datatype(Rexx.toRexx("Whole")).toboolean()) continue;

            // Das Wort nun endlich im Index verarbeiten
            Eintrag(teil,Doknum);
        }             //for i
    }

    /**
     * Lowercasing runs before the entity step, so "&Auml;" becomes "&auml;" and then "ä"; the
     * first translate leaves "&", ";", "<" and ">" in place so entities and tags are still
     * recognizable afterwards.
     */
    public static void NormierenHTML(Rexx s)
    {
        // "1." wird zu "1 ", "3.0" wird zu "3 0"
          Rexx     cs=null;
          Rexx     teil=null;
          Rexx     k=null;
          Rexx[]   teile=null;

        // Satz- und Sonderzeichen durch Leerzeichen ersetzen, Umlaute wandeln
        s=HTMLUmlaute(s.lower().translate(new Rexx(' '),Rexx.toRexx("\u00ef`.!?,:_-()|{}%/+=#*~[]\"\\/\n\r\t\0\u001a'")));

        // restliche Entity-Zeichen entfernen
        s=s.translate(new Rexx(' '),Rexx.toRexx("&;"));

        // cs collects the text pieces found outside tags, each added with a leading blank.
        cs=Rexx.toRexx("");
        // Html-Tags ausfiltern, nur der Text vor jedem Tag bleibt
        do
        {  teile=new Rexx[3];
           // Of the three parts the parse returns, the first is kept as text and the third is
           // parsed again; the second is discarded. The loop ends once the remainder is empty.
           RexxParse.parse(s,TAG_TEMPLATE,teile);
           k=teile[0];
           s=teile[2];
           cs=cs.OpCcblank(null,k);
        } while (!s.OpEq(null,EMPTY));

        // space removes the leading blank and the blanks doubled by the concatenation above.
        teil=cs.space();

        // Nun in einzelne Woerter aufloesen
        for(Rexx i=new Rexx(1);!(i.OpGt(null,teil.words()));i=i.OpAdd(null,ONE))
        {  k=teil.word(i);

           // Das Wort soll mindestens 3 Zeichen lang sein
           if (k.length().OpLt(null,MIN_WORD_LENGTH)) continue;

           // Wort als ganze Zahl
           if (k.datatype(Rexx.toRexx("Whole")).toboolean()) continue;

              // Das Wort nun endlich im Index verarbeiten
              Eintrag(k,Doknum);
        }             //for
    }

    // Sonderzeichen/Umlaute in HTML Dateien in korrekte Forms wandeln
    public static Rexx HTMLUmlaute(Rexx s)
    {
        // Only these four lowercase entities become letters; the remaining "&" and ";" are blanked
        // by the caller, so "&nbsp;" leaves the word nbsp.
        return s.changestr(Rexx.toRexx("&auml;"),new Rexx('\u00e4')).changestr(Rexx.toRexx("&ouml;"),new Rexx('\u00f6')).changestr(Rexx.toRexx("&uuml;"),new Rexx('\u00fc')).changestr(Rexx.toRexx("&szlig;"),new Rexx('\u00df'));
    }

    // ***********************************************************************************
    public static Rexx getDoku(Rexx Wort)
    {
        // The argument is a document number despite its name; a number with no entry yields
        // Namen's initial "".
        return Namen.getnode(Wort).leaf;
    }

    // Eintrag ************************************************ Eintrag *********
    public static void Eintrag(Rexx Wort,Rexx Nummer)
    {
        //Schreibe ein Wort mit einer Dokumenten-Nummer in Worte

          Rexx     Ki=null;
          Rexx     k=null;

        // space trims surrounding blanks so the key matches lookups made with plain words.
        Ki=Wort.space();                           // Wort

        k=Worte.getnode(Ki).leaf;

        // A word that occurs several times in one document is recorded once: three hits of "index"
        // in document 4 leave the list at "4".
        if (k.wordpos(Nummer).OpGt(null,ZERO)) return;   // Eintrag bereits da

        // The first number is stored directly so the list never starts with a blank.
        if (k.OpEq(null,EMPTY))
             Worte.getnode(Ki).leaf=Nummer;     // neuer Eintrag
        else                                        // weiterer Eintrag
             Worte.getnode(Ki).leaf=k.OpCcblank(null,Nummer);

    }

    // Index Speichern *************************************** Index speichern **********
    public static void IndexSpeichern()
    {
        // Speichert die Namen vom Index in der Datei NamenNEU.idx
        // Speichert die Worte vom Index in der Datei WorteNEU.idx
          Rexx     k=null;
          Rexx     id=null;
          FileOutputStream fos=null;
          BufferedWriter dos=null;
          int ii=0;
          Enumeration e2=null;
          Vector key=null;

        try
        {  fos=new FileOutputStream("NamenNEU.idx");
           dos=new BufferedWriter(new OutputStreamWriter(fos,Rexx.toString(Encoding)));

           // fuer jedes Dokument in Namen
           ii=0;
           // Keys are copied into a Vector, and those failing testnode are removed at once, so ii
           // counts the entries kept.
           key=new Vector(100,1000);                 // Key Vektor vorbereiten und Elemente zaehlen
           // Locks Namen while its keys are enumerated.
           synchronized(Namen)                          // Stringtabelle sperren
           {e2=Namen.keys();                          // alle Namen

               while (e2.hasMoreElements())
               {  key.addElement(e2.nextElement());
                  if (!Namen.testnode((Rexx)key.elementAt(ii))) key.removeElementAt(ii);
                  else                                       ii=ii+1;
               }
           }

           // Writes the kept keys from last to first, each line as "number name"; IndexRead looks
           // up names by the number, so line order does not affect lookups.
           while(--ii >= 0)                          // fuer alle Elemente
           {  k=(Rexx)key.elementAt(ii);

              // Doknum und Dateiname in einem String
              k=k.OpCcblank(null,Namen.getnode(k).leaf);

              // auf Disk
              dos.write(Rexx.tochararray(k),0,k.length().toint());

              // Zeilenumbruch
              dos.newLine();
           }
           // close flushes the buffered writer before the second file is opened.
           dos.close();                                 // Datei nun geschrieben

           // Schreibe die Worte nach WorteNEU.idx
           fos=new FileOutputStream("WorteNEU.idx");
           dos=new BufferedWriter(new OutputStreamWriter(fos,Rexx.toString(Encoding)));

           // fuer alle Woerter
           ii=0;
           key=new Vector(100,1000);                 // Key Vektor vorbereiten und Elemente zaehlen
           synchronized(Worte)                          // Stringtabelle sperren
           {e2=Worte.keys();                          // alle Worte

               while (e2.hasMoreElements())
               {  key.addElement(e2.nextElement());
                  if (!Worte.testnode((Rexx)key.elementAt(ii))) key.removeElementAt(ii);
                  else                                       ii=ii+1;
               }
           }

           // Each line is "word n1 n2 …", trimmed, which is the layout IndexRead splits into key
           // and value.
           while(--ii >= 0)                          // fuer alle Elemente
           {  k=((Rexx)key.elementAt(ii)).space();

              // Dokumentnummern des Wortes
              id=Worte.getnode(k).leaf.space();

              // Worte kuerzer als 3 Zeichen auslassen
              if (k.length().OpLt(null,MIN_WORD_LENGTH)) continue;

              // Wort und Dokumentnummern in einem String
              k=k.OpCcblank(null,id);

              // auf Disk
              dos.write(Rexx.tochararray(k),0,k.length().toint());

              // Zeilenumbruch
              dos.newLine();
           }
           // If an IOException occurs, only the message below is shown and the NEU files may be
           // partly written.
           dos.close();                                 // Datei nun geschrieben
        }     // try
        catch(IOException x) { RexxIO.Say("Probleme in IndexSpeichern()"); }
    }

    // Index Kopieren *************************************** Index Kopieren **********
    public static void IndexKopieren()
    {
        // ersetzt Names.idx und Words.idx durch NamenNEU.idx und WorteNEU.idx
          Rexx a=null;
          Rexx b=null;
          File filein=null;
          File fileout=null;
          File namen=null;
          File worte=null;
        a=Rexx.toRexx("NamenNEU.idx");
        filein=new File(Rexx.toString(a));
        b=Rexx.toRexx("WorteNEU.idx");
        fileout=new File(Rexx.toString(b));
        namen=new File(Rexx.toString(Rexx.toRexx("Names.idx")));
        worte=new File(Rexx.toString(Rexx.toRexx("Words.idx")));

        // Nothing is replaced unless both new files exist, so the old pair is never swapped out
        // halfway.
        if ((!filein.exists()) | (!fileout.exists()))
        {    RexxIO.Say(Rexx.toRexx("IndexKopieren").OpCcblank(null,a).OpCcblank(null,OR).OpCcblank(null,b).OpCcblank(null,Rexx.toRexx("does not exist")));
             return;
        }

        // The old files are deleted first because whether File.renameTo can overwrite an existing
        // file depends on the platform.
        namen.delete();                           // alte Indexdateien loeschen
        worte.delete();
        filein.renameTo(namen);
        fileout.renameTo(worte);
    }

    // IndexEinlesen *************************************** IndexEinlesen **********
    public static void IndexRead()          // Programmstart
    {
        // Liest Names.idx nach Namen (und Gültig) und Words.idx nach Worte
          FileInputStream fis=null;
          File iwort=null;
          Rexx     Zeilen=null;
          Rexx     k=null;
          Rexx     a=null;
          Rexx[]   teile=null;
          BufferedReader dis=null;
          String Buf=null;
        try
        {
           // With Zusatz, the loaded file replaces the names held in memory instead of merging
           // with them.
           if (Zusatz) {Namen=Rexx.toRexx("");}

           iwort=new File("Names.idx");
           // Gültig is rebuilt in file order from the stored names, which lack HTMLRoot.
           Gültig=Rexx.toRexx("");
           dis=new BufferedReader(new InputStreamReader(new FileInputStream(iwort),Rexx.toString(Encoding))); // Datei oeffnen, wie IndexSpeichern sie schrieb

           // The first line is read before the do loop so that each pass handles one line and
           // reads the next.
           Buf=dis.readLine();
           Zeilen=new Rexx(0);
           if (Buf!=null) do  // an index without documents has no lines
           {  teile=new Rexx[2];
              // A line "12 docs/a.html" yields key 12 and value "docs/a.html", matching what
              // IndexSpeichern writes.
              RexxParse.parse(Rexx.toRexx(Buf).space(),LINE_TEMPLATE,teile);
              k=teile[0];
              a=teile[1];
              Gültig=Gültig.OpCcblank(null,a);// dem Datei-Index entsprechender String
              // Overwritten on each line; after the loop the line count replaces it.
              NamAnz=k;
              Namen.getnode(k).leaf=a;                           // ACHTUNG: Datei muss wie im Programm geschrieben sein
              Buf=dis.readLine();
              Zeilen=Zeilen.OpAdd(null,ONE);
           } while (Buf!=null);
           dis.close();
           // Three lines in Names.idx give NamAnz 3, whatever numbers they carry.
           NamAnz=Zeilen;

           // Removes the leading blank left by the first concatenation.
           Gültig=Gültig.space();

           if (Zusatz) {Worte=Rexx.toRexx("");}
           iwort=new File("Words.idx");
           fis=new FileInputStream(iwort);
           // Words.idx is decoded with Encoding, matching how IndexSpeichern wrote it.
           dis=new BufferedReader(new InputStreamReader(fis,Rexx.toString(Encoding)));

           Buf=dis.readLine();
           if (Buf!=null) do                       // Worte lesen
           {  teile=new Rexx[2];
              // "index 3 7" yields key "index" with document list "3 7".
              RexxParse.parse(Rexx.toRexx(Buf).space(),LINE_TEMPLATE,teile);
              k=teile[0];
              a=teile[1];
              Worte.getnode(k).leaf=a;                           // ACHTUNG: Datei muss wie im Programm geschrieben sein
              Buf=dis.readLine();
           } while (Buf!=null);

           dis.close();
        }             //try
        catch(IOException x) { RexxIO.Say("\tIndexRead() problem (not found), create own Search index!"); }

        // Runs even after a failed read, reporting whatever Worte holds at that point.
        AnzahlDerSuchworte=ZahlSuchworte();
        RexxIO.Say(TAB.OpCc(null,NamAnz).OpCcblank(null,Rexx.toRexx("valid files with")).OpCcblank(null,new Rexx(AnzahlDerSuchworte)).OpCcblank(null,Rexx.toRexx("words found!")));
    }

    // Hilfsfunktion fuer machen() *********************** Hilfsfunktion fuer machen() ****
    public static void DateinHolen(Rexx Such)
    {
        // Bestimme alle gueltigen Dateien (mit korrekter Endung) rekursiv im Verzeichnis,
        // das Ergebnis wird an Gültig angehaengt
          File fil=null;
          File f=null;
          String[] dateien=null;
          Rexx Endung=null;
          Rexx k=null;
          Rexx l=null;
          Rexx n=null;
        // Each blank-separated word of Such is one path.
        n=Such.words();
        for(Rexx i=new Rexx(1);i.OpLtEq(null,n);i=i.OpAdd(null,ONE))
        {  k=Such.word(i);  // alle Worte durchgehen
           f=new File(Rexx.toString(k));
           // A missing path is skipped; the remaining paths are still examined.
           if (!f.exists()) continue;
           // A path that names a file is added without checking its extension; machen filters by
           // extension later.
           if (!f.isDirectory()) {Gültig=Gültig.OpCcblank(null,k);  continue;}
           dateien=f.list();
           for(Rexx d=new Rexx(0);d.OpLtEq(null,new Rexx(dateien.length).OpSub(null,ONE));d=d.OpAdd(null,ONE))
           {  l=Rexx.toRexx(dateien[d.toint()]);  // alle Dateien in diesem Verzeichnis
              // Extension as in machen: the text after the last dot, or the whole name if there is
              // no dot.
              Endung=l.substr(l.lastpos(new Rexx('.')).OpAdd(null,ONE));   // Endung
              // Joining with "/" can produce "//" when the path already ends in a slash; machen
              // turns this back into one slash.
              l=k.OpCc(null,SLASH).OpCc(null,l);               // Vollname des Files

              // nur Files, keine Verzeichnisse, nur die korrekten Endungen
              fil=new File(Rexx.toString(l));
              // Only regular files with a listed extension are added; a subdirectory is instead
              // searched by the recursive call below, which appends to the same Gültig.
              if (fil.isFile() & ExtListe.wordpos(Endung).OpGt(null,ZERO))
              {  Gültig=Gültig.OpCcblank(null,l);
              }

              // falls Ordner, durchsuchen
              if (fil.isDirectory()) {DateinHolen(l); continue;}
           }
        } // for
    }

    // Suche *************************************** Suche **********
    public static void Suche(Rexx Suchstring)
    {
        // Suche liefert in Fund die Nummern der Dokumente mit den Worten
        Rexx Suche=Suchstring.lower().space();

          Rexx a=null;
          Rexx k=null;
          Rexx W=null;
          Rexx h=null;
          Rexx l=null;

        k=Suche.words();               // Anzahl Suchworte

        // W and h are indexed by search-word position: W holds each word's document list and h
        // holds "+" for required words.
        W=Rexx.toRexx("");             // Worte-Feld mit Treffern
        h=Rexx.toRexx("");             // Praefix ("+") je Suchwort

        // durch alle Suchwoerter durch
        for(Rexx i=new Rexx(1);i.OpLtEq(null,k);i=i.OpAdd(null,ONE))
        {  a=Suche.word(i);  // Originales Suchwort
           l=a.left(ONE);            // Praefix
           // "+java index" marks position 1 as required and looks up "java" without its prefix.
           if (l.OpEq(null,PLUS)) {h.getnode(i).leaf=new Rexx('+');  a=a.substr(TWO);}

           // Words with "*" or "?" go to JokerSuche; a "?" word with no "*" at either end reaches
           // its last branch and gets an empty list. Other words are looked up directly, and an
           // unknown word gives "".
           if (a.pos(new Rexx('*')).OpGt(null,ZERO) | a.pos(new Rexx('?')).OpGt(null,ZERO))
                W.getnode(i).leaf=JokerSuche(a);
           else W.getnode(i).leaf=Worte.getnode(a).leaf;  // Dokumente mit dem Wort a
        }                                             // for

          Rexx norm=null;
          Rexx plus=null;

        norm=Rexx.toRexx("");              // normale Dokumente
        plus=Rexx.toRexx("");              // Dokumente mit + Praefix

        // Lists of required words go to plus and all others to norm.
        for(Rexx j=new Rexx(1);j.OpLtEq(null,k);j=j.OpAdd(null,ONE))
        {if (h.getnode(j).leaf.OpEq(null,PLUS)) {plus=plus.OpCcblank(null,W.getnode(j).leaf);  continue;}
        norm=norm.OpCcblank(null,W.getnode(j).leaf);
        }                                             // for

        // nur Dokumente, die in jeder "+"-Liste vorkommen
        plus=Unikat(plus);                         // doppelte Eintraege raus
        Fund=Rexx.toRexx("");
        a=plus.words();                            // Anzahl der "Plusdokumente"

        // A document stays only if every required word's list contains it: +java "1 4" and +index
        // "4 9" give the candidates "1 4 9", of which only 4 remains.
        for(Rexx z=new Rexx(1);z.OpLtEq(null,a);z=z.OpAdd(null,ONE))
        {  l=plus.word(z);                                           // l temp. Docnummer
           boolean ueberall=true;
           for(Rexx j=new Rexx(1);j.OpLtEq(null,k);j=j.OpAdd(null,ONE))
           {  if (h.getnode(j).leaf.OpEq(null,PLUS) && W.getnode(j).leaf.wordpos(l).OpEq(null,ZERO))
              {  ueberall=false;  break;}
           }
           if (ueberall) Fund=Fund.OpCcblank(null,l);
        }                                             // for

        // normale Treffer dazu
        Fund=Fund.OpCcblank(null,norm);
        // Plain-word documents are added without the required-word test, then duplicates are
        // removed: Fund "4" with norm "2 4" becomes "4 2".
        Fund=Unikat(Fund);

        // erste Nadel, deren Dokumente im Fund vorkommen
        nadeln:
        for(Rexx i=new Rexx(1);i.OpLtEq(null,k);i=i.OpAdd(null,ONE))
        {  Rexx n=W.getnode(i).leaf.words();
           // Records the position of the first search word whose list contains a document in Fund;
           // if none does, the previous value stays.
           for(Rexx j=new Rexx(1);j.OpLtEq(null,n);j=j.OpAdd(null,ONE))
           {  if (Fund.wordpos(W.getnode(i).leaf.word(j)).OpGt(null,ZERO))
              {  ErsteErfolgreicheNadel=i;  break nadeln;}
           }
        }

        if (new Rexx(debug).OpGt(null,ONE))
        {if (Fund.OpEq(null,EMPTY)) {RexxIO.Say(Rexx.toRexx("Search \"").OpCc(null,Suche).OpCc(null,Rexx.toRexx("\" not found!")));  return;}
         RexxIO.Say(Rexx.toRexx("Search \"").OpCc(null,Suche).OpCc(null,Rexx.toRexx("\" in document index \"")).OpCc(null,Fund).OpCc(null,QUOTE));
        } // debug
    }


    // JokerSuche *************************************** JokerSuche **********
    public static Rexx JokerSuche(Rexx Joker)
    {
        // erwartet einen Suchbegriff mit "*" am Anfang und/oder Ende

          Rexx M=null;
          Rexx l=null;
          Rexx k=null;
          int    i=0;
          Vector KeyWorte=null;
        if (debug) RexxIO.Say(JOKER_LABEL.OpCcblank(null,Joker));
        M=Rexx.toRexx("");
        // Stars at both ends search inside keys: "*dex*" gives k 3 and l "dex", and any key
        // containing "dex" adds its document list.
        if (Joker.left(ONE).OpEq(null,STAR)
        &   Joker.right(ONE).OpEq(null,STAR))
        {  k=Joker.length().OpSub(null,TWO);  // in der Mitte suchen wg. *
           l=Joker.substr(TWO,k);
           if (debug) RexxIO.Say(MIDDLE_LABEL.OpCc(null,l).OpCcblank(null,k));
           i=0;
           KeyWorte=new Vector(100,1000);
           // Copies the keys of Worte under its lock, dropping those that fail testnode; i counts
           // the copies.
           synchronized(Worte)
           {Enumeration e1c = Worte.keys();while (e1c.hasMoreElements()) { KeyWorte.addElement(e1c.nextElement()); if(!Worte.testnode((Rexx)KeyWorte.elementAt(i))){KeyWorte.removeElementAt(i);continue;}i=i+1;}}
           while(--i>=0){ Rexx z=(Rexx)KeyWorte.elementAt(i);
              if (z.pos(l).OpGt(null,ZERO))
              {M=Worte.getnode(z).leaf.OpCcblank(null,M);
              }
           }   //fuer z
        }        //MiddleJoker
        else if (Joker.right(ONE).OpEq(null,STAR))  // Rightjoker (Start bekannt)
        {  k=Joker.length().OpSub(null,ONE);
           // "ind*" gives k 3 and l "ind"; left pads shorter keys with blanks, so they fail the
           // strict comparison.
           l=Joker.left(k);
           if (debug) RexxIO.Say(LEFT_LABEL.OpCc(null,l).OpCcblank(null,k));
           i=0;
           KeyWorte=new Vector(100,1000);
           synchronized(Worte)
           {Enumeration e1c = Worte.keys();while (e1c.hasMoreElements()) { KeyWorte.addElement(e1c.nextElement()); if(!Worte.testnode((Rexx)KeyWorte.elementAt(i))){KeyWorte.removeElementAt(i);continue;}i=i+1;}}
           while(--i>=0){ Rexx z=(Rexx)KeyWorte.elementAt(i);
              if (z.left(k).OpEqS(null,l))
              {M=Worte.getnode(z).leaf.OpCcblank(null,M);
              }
           }   //fuer z
        }        //RightJoker
        else if (Joker.left(ONE).OpEq(null,STAR))
        {  // Leftjoker (Ende bekannt)
           // "*ing" gives l "ing" and k 3; right pads shorter keys on the left, so only keys
           // ending in "ing" match.
           l=Joker.substr(TWO);
           k=l.length();
           if (debug) RexxIO.Say(RIGHT_LABEL.OpCc(null,l).OpCcblank(null,k));
           i=0;
           KeyWorte=new Vector(100,1000);
           synchronized(Worte)
           {Enumeration e1c = Worte.keys();while (e1c.hasMoreElements()) { KeyWorte.addElement(e1c.nextElement()); if(!Worte.testnode((Rexx)KeyWorte.elementAt(i))){KeyWorte.removeElementAt(i);continue;}i=i+1;}}
           while(--i>=0){ Rexx z=(Rexx)KeyWorte.elementAt(i);
              if (z.right(k).OpEqS(null,l))
              {M=Worte.getnode(z).leaf.OpCcblank(null,M);
              }
           }   //fuer z
        }        //LeftJoker
        else RexxIO.Say("WRONG JOKER") ;
        // A document listed under several matching keys would otherwise appear more than once.
        M=Unikat(M);
        return M;
    }

    // Unikat ********************************************* Unikat **********
    public static Rexx Unikat(Rexx ss)
    {
          // tab marks words already seen; unset words yield its initial "".
          Rexx     tab=null;
          Rexx     Ergebnis=null;
          Rexx     k=null;
        // Entfernt doppelte Worte, die Reihenfolge bleibt erhalten

        tab=Rexx.toRexx("");
        Ergebnis=Rexx.toRexx("");
        for(Rexx i=new Rexx(1);!(i.OpGt(null,ss.words()));i=i.OpAdd(null,ONE))
        {k=ss.word(i);
           // Strict comparison with "" is true only for words not yet seen, so "b a b c a" becomes
           // "b a c" with the first order kept.
           if (tab.getnode(k).leaf.OpEqS(null,EMPTY))
           {tab.getnode(k).leaf=Rexx.toRexx("drin");
              // als vorhanden markieren
              Ergebnis=Ergebnis.OpCcblank(null,k);
           }
        }
        // The result starts with a blank, which words and wordpos ignore.
        return (Ergebnis);
    }

    // Kurzname bestimmen **********************************************************
    public static Rexx Kurzname(Rexx i)
    {
          Rexx     fname=null;
          Rexx[]   teile=null;

         // der Dateiname der betreffenden Datei, ohne HTMLRoot
        teile=new Rexx[]{HTMLRoot,null};
        // Uses the same parse as machen's log line, with HTMLRoot passed in first, and returns the
        // second element as the short name.
        RexxParse.parse(i,ROOT_TEMPLATE,teile);
        fname=teile[1];

        return fname;
    }

    // Zaehlt AnzahlSuchworte **********************************************************
    public static int ZahlSuchworte()
    {
        int i=0;
        int anz=0;
        Vector KeyWorte=new Vector(100,1000);
        // Collects the keys of Worte under its lock, keeping only those that pass testnode.
        synchronized(Worte)
        {Enumeration e1c = Worte.keys();while (e1c.hasMoreElements()) { KeyWorte.addElement(e1c.nextElement()); if(!Worte.testnode((Rexx)KeyWorte.elementAt(i))){KeyWorte.removeElementAt(i);continue;}i=i+1;}}
        while(--i>=0){ Rexx z=(Rexx)KeyWorte.elementAt(i);
           anz=anz+1;
        }             //fuer z
        // Equals the number of keys kept during collection.
        return anz;
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private Indexer() {}
}
