package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

class NadelTeilkette
  {
    private static final Rexx ASTERISK = new Rexx('*');
    public Rexx[][] TK; /* Kette der Teilnadeln (word, pos, len, mode) */
    public boolean ast_vorn = false; // Asterisk am Anfang?
    public boolean ast_hinten = false; // Asterisk am Ende?
    public int nadellen; // Laenge der gesamten Nadel

    public NadelTeilkette(Rexx rawneedle)
    {
         final int WORT = 0;
         final int POS  = 1;
         final int LEN  = 2;
         final int MODE = 3;
         final int word = 1;
         Rexx abschnitt;
         abschnitt = null;
         TK=new Rexx[4][Math.max(11,rawneedle.translate(new Rexx(' '),new Rexx('?')).words().toint())+1]; // a row per word
         // Kleinbuchstaben (wg. Abgleich mit Textkette):
         rawneedle=rawneedle.lower();
         // Laenge der Nadel (um Asteriske am Anfang/Ende verkuerzt):
         nadellen=rawneedle.length().toint();
         // Asterisk am Anfang weg:
         if ((rawneedle.left(new Rexx("1"))).OpEq(null,NadelTeilkette.ASTERISK))
         {
         rawneedle=rawneedle.substr(new Rexx("2"));
         nadellen=nadellen-1;
         ast_vorn=true;
         }
         // Asterisk am Ende weg:
         if ((rawneedle.right(new Rexx("1"))).OpEq(null,NadelTeilkette.ASTERISK))
         {
         nadellen=nadellen-1;
         rawneedle=rawneedle.substr(new Rexx("1"),new Rexx(nadellen));
         ast_hinten=true;
         }
         int von=1; // fuer den pos-Befehl, jeweils um ein Wort weitergeschaltet
         int bis; // Fuer die Zaehlung der Woerter in der Nadel
         // Unbekannte Woerter (???????) als Blanks darstellen:
         Rexx hilf = rawneedle.translate(new Rexx(' '),new Rexx('?'));
        // Woerter zaehlen und fuer jedes einen Eintrag in TK[] (Hauptindex bis) ausfuellen:
         for (bis=1;bis<=hilf.words().toint();bis++)
           {
           // naechstes Wort:
           abschnitt=(hilf.word(new Rexx(bis))); // naechstes Teilwort
           // Wo steht es in der Nadel?:
           int pos = rawneedle.pos(abschnitt,new Rexx(von)).toint();
           // Wie gross ist es?
           int laenge=abschnitt.length().toint();
           // Ermittelte Daten eintragen:
           von=pos+laenge;  // da auf naechstes Wort weitergesprungen wird

           TK[WORT][bis]=abschnitt;
           TK[POS][bis]=new Rexx(pos);
           TK[LEN][bis]=new Rexx(laenge);
           if (  ( (bis==1) & (new Rexx(bis).OpEq(null,hilf.words()) )) & ast_vorn  & ast_hinten )  TK[MODE][bis]=Rexx.toRexx("beides");
           else if ((bis==1)&ast_vorn) TK[MODE][bis]=Rexx.toRexx("start");
           else if ( ( new Rexx(bis).OpEq(null,hilf.words())  )&(ast_hinten ))  TK[MODE][bis]=Rexx.toRexx("ende");
           else TK[MODE][bis]=Rexx.toRexx("mitte");
              }/*do_12*/
         // Wieviel Nadeln der Nadelkette entsprechen?/Hauptindex!
         bis=bis-1;
         TK[WORT][0]=new Rexx(bis);
         RexxSort Sortierer = new RexxSort();
         Sortierer.quickSortRexxArray(TK,word,bis,LEN); // nach groessen-sortieren
         // Relativierung der Positionen auf Anzahl der Zeichen zu aktuellem Wortanfang:
         hilf=TK[POS][1];
          for (bis=1;bis<=TK[0][0].toint();bis++ )
          {
            TK[POS][bis]=(TK[POS][bis].OpSub(null,hilf)); //Relativierung der Positionen  auf jeweiligen ersten Buchstaben
            RexxIO.Say(Rexx.toRexx("TK "+bis).OpCcblank(null,TK[WORT][bis]).OpCcblank(null,TK[POS][bis]).OpCcblank(null,TK[LEN][bis]).OpCcblank(null,TK[MODE][bis]));
           } /* do-14 */
         } /*method constructor*/
          }
