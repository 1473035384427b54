/*
 * Resolves a URL string against a context URL and exposes its parts as Rexx fields, with an empty
 * string for anything missing.
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class testURL {
    private static final Rexx ONE=new Rexx(1);
    public java.net.URL dieURL=null;
    public Rexx Proto=Rexx.toRexx("");
    public Rexx Host=Rexx.toRexx("");
    public Rexx Port=Rexx.toRexx("");
    public Rexx Datei=Rexx.toRexx("");
    public Rexx Ref=Rexx.toRexx("");
    public Rexx Extens=Rexx.toRexx("");
    private static final char[] PARSE_TEMPLATE=new char[]{7 , 1, 10, 1, 0, 2, 1, '?', 10, 1, 2, 0};

    /**
     * On MalformedURLException a warning is printed, dieURL stays null and all parts stay empty.
     */
    public testURL(java.net.URL Contex, Rexx aURLString){
        String Anker=null;
        Rexx DateiTyp=null;
        Rexx[] parts=new Rexx[3];
        try{
            dieURL=new java.net.URL(Contex,Rexx.toString(aURLString));
            Proto=Rexx.toRexx(dieURL.getProtocol());
            Host=Rexx.toRexx(dieURL.getHost());
            Port=new Rexx(dieURL.getPort());
            if (Port.OpEq(null,(ONE.OpMinus(null)))){// kein Port angegeben: Standard 80
                Port=new Rexx(80);
            }
            Datei=Rexx.toRexx(dieURL.getFile());
            Anker=dieURL.getRef();
            // A link without its own fragment takes over the fragment of Contex.
            if (Anker==null){
                Anker=Contex.getRef();
            }
            if (Anker!=null){
                 Ref=Rexx.toRexx(Anker);
            }
        }
        catch( java.net.MalformedURLException e){
          RexxIO.Say(Rexx.toRexx("testURL Warning URL unknown").OpCcblank(null,aURLString));
          return;
        }
        // Endung hinter dem letzten Punkt der Datei
        DateiTyp=Rexx.toRexx(dieURL.getPath()).lastpos(new Rexx('.')).OpAdd(null,ONE);  // not in the query
        // With no '.', lastpos gives 0 and DateiTyp 1, so Extens stays empty. For '/a/b.html' the
        // dot is at 5, so DateiTyp 6 goes to the parse in parts[1] and Extens comes from parts[2].
        if (DateiTyp.OpGt(null,ONE)){
          parts[1]=DateiTyp;
          RexxParse.parse(Datei,PARSE_TEMPLATE,parts);Extens=parts[2];
        }
        return;
    }
}
