package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

public class Volltext{
   protected boolean gefunden;
   protected Rexx SuchKette, Marke;
   protected NadelTeilkette[] Feld;
   protected Rexx[] SuchBegriffe, SuchArt;
   protected boolean[] altErg;
   protected Rexx TKAnzahl;
   protected Rexx Entities;

   protected static final Rexx WortTrenner ;
   protected static final Rexx EntitieL ;
   protected static final Rexx Code8bit ;

   /* vorkompilierte Parse-Schablonen */
   private static final char[] TEILKETTE_MUSTER = {'\u0002','\u0001',',','\n','\u0001','\u0000','\u0001','\n','\u0001','\u0001','\u0000'};
   private static final char[] CODE_MUSTER = {'\u0002','\u0002','&','#','\n','\u0001','\u0000','\u0002','\u0001',';','\n','\u0001','\u0001','\u0001','\n','\u0001','\u0002','\u0000'};
   private static final char[] ENTITY_MUSTER = {'\u0002','\u0001','&','\n','\u0001','\u0000','\u0002','\u0001',';','\n','\u0001','\u0001','\u0001','\n','\u0001','\u0002','\u0000'};

   static {
      WortTrenner = Rexx.toRexx(" -.,;:!_()\"<>\t\r\n");
      EntitieL = Rexx.toRexx("auml ouml uuml szlig eacute egrave aecute agrave");
      Code8bit = Rexx.toRexx("\u00e4    \u00f6    \u00fc    \u00df     \u00e9      \u00e8      \u00e1      \u00e0     ");
   }

   public Volltext(Rexx SuchKette, Rexx Marke)
   {
      Entities=Rexx.toRexx("");
      gefunden=false;
      this.SuchKette=Rexx.toRexx("");
      this.Marke=Rexx.toRexx("@@@");
      TKAnzahl=new Rexx(0);

      this.Marke=Marke;
      gefunden=false;
      this.SuchKette=SuchKette;
      if (SuchKette.OpEq(null,Rexx.toRexx(""))) return;

      Rexx Anzahl=EntitieL.words();
      for (Rexx Counter=new Rexx(1); !Counter.OpGt(null,Anzahl); Counter=Counter.OpAdd(null,new Rexx(1))){
         Rexx entiti=EntitieL.word(Counter);
         Entities.getnode(entiti).leaf=Code8bit.word(Counter);
      }

      if (SuchKette.right(new Rexx(1)).OpNotEq(null,Rexx.toRexx(","))) SuchKette=SuchKette.OpCc(null,Rexx.toRexx(","));

      int Plaetze=SuchKette.length().toint()+1;  /* mehr Begriffe als Zeichen gibt es nicht, gezaehlt ab 1 */
      Feld=new NadelTeilkette[Plaetze];
      SuchBegriffe=new Rexx[Plaetze];
      SuchArt=new Rexx[Plaetze];                  /* "und" oder "oder" */
      altErg=new boolean[Plaetze];
      Rexx Zaehler=new Rexx(0);

      while (!SuchKette.OpEq(null,Rexx.toRexx(""))){
         Rexx STeilket=null;
         Rexx[]  parts = new Rexx[2];
         RexxParse.parse(SuchKette, TEILKETTE_MUSTER, parts);
         STeilket=parts[0];
         SuchKette=parts[1];

         Zaehler=Zaehler.OpAdd(null,new Rexx(1));
         STeilket=STeilket.space().strip();
         if (STeilket.left(new Rexx(1)).OpEq(null,Rexx.toRexx("+"))){
            SuchArt[Zaehler.toint()]=Rexx.toRexx("und");
            STeilket=STeilket.substr(new Rexx(2));
         }else SuchArt[Zaehler.toint()]=Rexx.toRexx("oder");
         SuchBegriffe[Zaehler.toint()]=STeilket;
         Feld[Zaehler.toint()]=new NadelTeilkette(STeilket);
      }
      TKAnzahl=Zaehler;
   }

   public boolean Prüfung()
   {
      boolean verUND;
      boolean verODER;

      verUND=true;
      verODER=true;
      boolean erstesOder=true;
      boolean erstesUnd=true;

      for (Rexx i=new Rexx(1); !i.OpGt(null,TKAnzahl); i=i.OpAdd(null,new Rexx(1))){
         if (SuchArt[i.toint()].OpEq(null,Rexx.toRexx("und"))){
            if (erstesUnd){
               verUND=altErg[i.toint()];
               erstesUnd=false;
            }else verUND=verUND&altErg[i.toint()];
         }else if (erstesOder){
            verODER=altErg[i.toint()];
            erstesOder=false;
         }else verODER=verODER|altErg[i.toint()];
      }

      boolean Trefferflag = verUND&verODER;
      if (Trefferflag) gefunden=true;
      return(Trefferflag);
   }

   public Rexx JokerSuche(Rexx Ein)
   {
      if (gefunden) return Ein;
      boolean ok=true;

      for (Rexx i=new Rexx(1); !i.OpGt(null,TKAnzahl) && ok; i=i.OpAdd(null,new Rexx(1))){
         Rexx Treff=checkJokerKetten(Ein,this.Feld[i.toint()].TK);
         boolean Merker;
         if (Treff.OpEq(null,new Rexx(0))) Merker=false;
         else{
            Merker=true;
            /* Treff zaehlt im normierten Text (Entities aufgeloest): dieselbe Stelle im Original suchen */
            Rexx Laenge=normalizeText(Ein).length().OpSub(null,Treff);
            while (normalizeText(Ein.substr(Treff)).length().OpGt(null,Laenge.OpAdd(null,new Rexx(1)))) Treff=Treff.OpAdd(null,new Rexx(1));
            /* Marke nach dem getroffenen Wort einsetzen */
            Rexx Treffer=Ein.pos(new Rexx(' '),Treff);
            if (Treffer.OpEq(null,new Rexx(0)))
               Ein=Ein.OpCcblank(null,Marke);
            else
               Ein=Ein.insert(Marke.OpCc(null,new Rexx(' ')),Treffer);
         }
         altErg[i.toint()]=altErg[i.toint()]|Merker;
      }
      return(Ein);
   }

   private Rexx checkJokerKetten(Rexx text, Rexx[][] tk)
   {
      if (tk[0][0].OpEq(null,new Rexx(0))) return new Rexx(0);

      text=normalizeText(text);
      Rexx Treffer=text.pos(tk[0][1]);
      if (Treffer.OpEq(null,new Rexx(0))) return new Rexx(0);

      /* Check if Anfang*/
      if (tk[3][1].OpEq(null,Rexx.toRexx("start"))|tk[3][1].OpEq(null,Rexx.toRexx("beides"))){
         Rexx Zeichen;
         if (Treffer.OpEq(null,new Rexx(1)))
            Zeichen=new Rexx(' ');
         else
            Zeichen=text.substr(Treffer.OpSub(null,new Rexx(1)),new Rexx(1));
         if (Zeichen.verify(WortTrenner).OpGt(null,new Rexx(0))) return new Rexx(0);       /* Not O.K. */
      }

      /* Check if Ende */
      if (tk[3][1].OpEq(null,Rexx.toRexx("ende"))|tk[3][1].OpEq(null,Rexx.toRexx("beides"))){
         Rexx Ende=Treffer.OpAdd(null,tk[2][1]);
         Rexx Zeichen;
         if (Ende.OpGt(null,text.length()))
            Zeichen=new Rexx(' ');
         else
            Zeichen=text.substr(Ende,new Rexx(1));
         if (Zeichen.verify(WortTrenner).OpGt(null,new Rexx(0))) return new Rexx(0);
      }

      Rexx Anzahl=tk[0][0];
      for (Rexx i=new Rexx(2); !i.OpGt(null,Anzahl); i=i.OpAdd(null,new Rexx(1))){
         Rexx Merker=Treffer.OpAdd(null,tk[1][i.toint()]);
         if (text.substr(Merker,tk[2][i.toint()]).OpNotEq(null,tk[0][i.toint()])) return new Rexx(0);

         /* Test On Anfang wort */
         if (tk[3][i.toint()].OpEq(null,Rexx.toRexx("start"))|tk[3][i.toint()].OpEq(null,Rexx.toRexx("beides"))){
            Rexx Zeichen;
            if (Merker.OpEq(null,new Rexx(1)))
               Zeichen=new Rexx(' ');
            else
               Zeichen=text.substr(Merker.OpSub(null,new Rexx(1)),new Rexx(1));
            if (Zeichen.verify(WortTrenner).OpGt(null,new Rexx(0))) return new Rexx(0);
         }

         /* test on Ende wort */
         if (tk[3][i.toint()].OpEq(null,Rexx.toRexx("ende"))|tk[3][i.toint()].OpEq(null,Rexx.toRexx("beides"))){
            Rexx Zeichen;
            if (Merker.OpAdd(null,tk[2][i.toint()]).OpGt(null,text.length()))
               Zeichen=new Rexx(' ');
            else
               Zeichen=text.substr(Merker.OpAdd(null,tk[2][i.toint()]),new Rexx(1));                     /* Zeichen nach dem Wort */
            if (Zeichen.verify(WortTrenner).OpGt(null,new Rexx(0))) return new Rexx(0);
         }
      }
      return(Treffer);

   }

   private Rexx normalizeText(Rexx text)
   {
      text=text.lower();
      if (text.pos(Rexx.toRexx("&")).OpEq(null,new Rexx(0))) return text;
      Rexx Ergebnis=Rexx.toRexx("");

      /* numerische Zeichenreferenzen ersetzen */
      while (true){
         Rexx[]  parts = new Rexx[3];
         RexxParse.parse(text, CODE_MUSTER, parts);
         Rexx Vor=parts[0];
         Rexx Code=parts[1];
         text=parts[2];
         if (Code.OpEqS(null,Rexx.toRexx(""))){
            Rexx Rest=Ergebnis.OpCc(null,Vor).OpCc(null,text);
            Rexx Neu=Rexx.toRexx("");

            /* benannte Entities ersetzen */
            while (true){
               Rexx[]  teile = new Rexx[3];
               Rexx Vorher=Rest;
               RexxParse.parse(Rest, ENTITY_MUSTER, teile);
               Rexx Davor=teile[0];
               Rexx Name=teile[1];
               Rest=teile[2];
               if (Name.OpEq(null,Rexx.toRexx(""))) return Neu.OpCc(null,Davor).OpCc(null,Rest);
               /* ein '&' ohne Namen und ';' dahinter (etwa "a & b") bleibt stehen */
               if (Name.datatype(new Rexx('A')).OpNot(null) || (Rest.OpEqS(null,Rexx.toRexx("")) && Vorher.right(new Rexx(1)).OpNotEqS(null,new Rexx(';')))){
                  Neu=Neu.OpCc(null,Davor).OpCc(null,new Rexx('&'));
                  Rest=Vorher.substr(Davor.length().OpAdd(null,new Rexx(2)));
                  continue;
               }
               Neu=Neu.OpCc(null,Davor).OpCc(null,Entities.getnode(Name).leaf);
            }
         }
         if (Code.toString().matches("x[0-9a-f]{1,4}")) Code=new Rexx(Integer.parseInt(Code.toString().substring(1),16));  /* hexadezimal */
         if (Code.length().OpGt(null,new Rexx(3)) || Code.datatype(new Rexx('W')).OpNot(null)) Code=new Rexx(32);
         Ergebnis=Ergebnis.OpCc(null,Vor).OpCc(null,Code.d2c());
      }
   }
}
