/*
 * Scans an HTML text tag by tag and rebuilds it in neubody, rewriting the link attribute of wanted
 * HTTP links to a local path. The constructor drives the whole pass. For each tag, mitURL picks
 * the tag name and the attribute to look at. VerweisTag resolves the value through testURL against
 * ContextURL and decides whether to keep, drop or rewrite the tag, and wantedHTTPVerweis builds
 * the new attribute. The steps share state through HTMLBefehl, search, sep and ntag, so mitURL
 * must run before VerweisTag, and AttribValue before wantedHTTPVerweis. A BASE tag changes
 * ContextURL for all later tags.
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

//Link-Prüfung: Verweise in den HTML-Tags eines Textes suchen und umschreiben
public class checkLinks {
    private static final Rexx MIN_LENGTH=new Rexx(3);
    /**
     * Template for the parse in the constructor; its three outputs become the text before a tag,
     * the tag text and the remaining body.
     */
    private static final char[] PARSE_TEMPLATE_1=new char[]{2,1,'<', 10, 1, 0, 2, 1, '>', 10, 1, 1, 1, 10, 1, 2, 0};
    private static final Rexx ZERO=new Rexx(0);
    private static final Rexx EMPTY=Rexx.toRexx("");
    private static final Rexx CHECK_INTERVAL=new Rexx(10);//immer davon Modulo, 0=>Check
    private static final Rexx OPEN_TAG=new Rexx('<');
    private static final Rexx CLOSE_TAG=new Rexx('>');
    private static final Rexx LOG_PREFIX_1=Rexx.toRexx(">>>");
    private static final Rexx ONE=new Rexx(1);
    private static final Rexx HASH=new Rexx('#');
    private static final char[] TAG_PARSE_TEMPLATE=new char[]{7 , 1, 10, 1, 0, 2, 1, '=', 1, 10, 1, 2, 0};
    private static final Rexx LOG_PREFIX_2=Rexx.toRexx(">> ");
    private static final Rexx OPEN_PAREN=new Rexx('(');
    private static final Rexx CLOSE_PAREN=new Rexx(')');
    private static final Rexx OPEN_BRACKET=new Rexx('[');
    private static final Rexx CLOSE_BRACKET=new Rexx(']');
    private static final Rexx MAILTO=Rexx.toRexx("mailto");
    private static final char[] MAILTO_PARSE_TEMPLATE=new char[]{2,1,'?', 10, 1, 0, 1, 10, 1, 1, 0};
    private static final Rexx BASE_TAG=Rexx.toRexx("BASE");
    private static final Rexx HTTP=Rexx.toRexx("http");
    private static final Rexx DOUBLE_QUOTE=new Rexx('"');
    private static final Rexx SINGLE_QUOTE=new Rexx('\'');
    private static final char[] ATTR_SPLIT_TEMPLATE=new char[]{1, 10, 2, 0, 1, 0};
    private static final char[] ATTR_PARSE_TEMPLATE=new char[]{6, 0, 6, 0, 10, 1, 1, 1, 10, 1, 2, 0};
    private static final Rexx DEFAULT_HTTP_PORT=new Rexx(80);
    private static final Rexx COLON=new Rexx(':');
    private static final Rexx SLASH=new Rexx('/');
    private static final Rexx BANG=new Rexx('!');
    private static final Rexx EQUALS=new Rexx('=');
    private static final Rexx TAG_A=new Rexx('A');
    private static final Rexx IMG_TAG=Rexx.toRexx("IMG");
    private static final Rexx BODY_TAG=Rexx.toRexx("BODY");
    private static final Rexx FRAME_TAG=Rexx.toRexx("FRAME");
    private static final Rexx APPLET_TAG=Rexx.toRexx("APPLET");
    private static final Rexx AREA_TAG=Rexx.toRexx("AREA");
    private static final Rexx META_TAG=Rexx.toRexx("META");
    /**
     * Output text, built by appending each processed chunk in the constructor loop.
     */
    Rexx neubody=Rexx.toRexx("");
    /**
     * Blank-separated host[:port]/path entries, one per rewritten link, appended in
     * wantedHTTPVerweis; the same link can appear more than once.
     */
    Rexx DiesLevel=Rexx.toRexx("");
    /**
     * Attribute name chosen by mitURL for the current tag; wantedHTTPVerweis writes it back in
     * front of the new value.
     */
    private Rexx search;
    /**
     * Quote character around the attribute value as found by AttribValue, empty for unquoted
     * values, so the rewritten value keeps the same quoting.
     */
    private Rexx sep;
    /**
     * Tag text following the attribute value, set by AttribValue and appended after the new value.
     */
    private Rexx ntag;
    private URLParse urp;
    /**
     * Base for resolving relative links; starts as init_URL and is replaced when a BASE tag is
     * met.
     */
    private java.net.URL ContextURL;
    /**
     * Number of link tags handled so far; shown as '#n' in the Perform node and tested against
     * CHECK_INTERVAL.
     */
    private Rexx linkCount=new Rexx(0);
    /**
     * Upper-cased tag name of the current tag, set by mitURL and read in VerweisTag to spot BASE.
     */
    private Rexx HTMLBefehl;

    /**
     * The whole body is processed during construction; a MalformedURLException from a BASE tag's
     * href propagates out of it.
     */
    public checkLinks(java.net.URL init_URL,Rexx body,URLParse URLP)
      throws java.net.MalformedURLException{
        Rexx AnkerTag=null,LinkURL=null,pref=null,rest=null;
        urp=URLP;
        ContextURL=init_URL;
        //der erste Durchlauf erfolgt immer, danach solange der Rest nicht kürzer als MIN_LENGTH ist
        do {
          Rexx[] parts=new Rexx[3];
          // The tag text is taken without its brackets, which are added back when it is written. A
          // remainder of fewer than three characters ends the loop and is appended after it.
          RexxParse.parse(body,PARSE_TEMPLATE_1,parts);pref=parts[0];AnkerTag=parts[1];body=parts[2];

          // CR, LF and tab inside the tag become blanks, since translate pads the one-character
          // output table with blanks.
          AnkerTag=AnkerTag.translate(new Rexx(' '),Rexx.toRexx("\r\n\t"));
          LinkURL=mitURL(AnkerTag);
          if (LinkURL.OpEq(null,ZERO)) {//Tag ohne Verweis
            // Text outside link tags goes through urp.VTS.JokerSearch only while a search string
            // is set.
            if (urp.VTS.SuchKette.OpNotEq(null,EMPTY)) {
                pref=urp.VTS.JokerSuche(pref);
                // linkCount does not change in this branch, so Prüfung runs for every link-free
                // tag while the count is a multiple of ten, e.g. 0, 10 or 20.
                if (linkCount.OpRem(null,CHECK_INTERVAL).OpEq(null,ZERO)){urp.VTS.Prüfung();}
            }
            // With an empty AnkerTag only pref is appended, so no empty '<>' pair is written.
            if (AnkerTag.OpEq(null,EMPTY)){
                neubody=neubody.OpCc(null,pref);
            }
                else{
                    neubody=neubody.OpCc(null,pref).OpCc(null,OPEN_TAG).OpCc(null,AnkerTag).OpCc(null,CLOSE_TAG);
            }
          }
          else{
            // VerweisTag returns the tag text unchanged, rewritten, or empty for a BASE tag.
            rest=VerweisTag(AnkerTag,LinkURL);
            urp.Log.out(LOG_PREFIX_1.OpCc(null,rest),2);
            linkCount=linkCount.OpAdd(null,ONE);
            // An empty result drops the tag from the output while keeping pref.
            if (rest.OpEq(null,EMPTY)){neubody=neubody.OpCc(null,pref);}
            else{neubody=neubody.OpCc(null,pref).OpCc(null,OPEN_TAG).OpCc(null,rest).OpCc(null,CLOSE_TAG);}
            // Publishes progress as '#' plus the link count, e.g. '#3' after the third link tag.
            Lager.Block.getnode(urp.ThreadID).leaf.getnode(Rexx.toRexx("Perform")).leaf=HASH.OpCc(null,linkCount);
          }
        } while (!body.length().OpLt(null,MIN_LENGTH));
        neubody=neubody.OpCc(null,body);
        // Clears the progress entry once the whole text is done.
        Lager.Block.getnode(urp.ThreadID).leaf.getnode(Rexx.toRexx("Perform")).leaf=Rexx.toRexx("");
        return;
    }
    /**
     * LinkURL is the attribute position found by mitURL in the upper-cased text; it fits AnkerTag
     * because upper() keeps the length.
     */
    private Rexx VerweisTag(Rexx AnkerTag,Rexx LinkURL)
    throws java.net.MalformedURLException{
        Rexx rest=EMPTY,ANKER=EMPTY,LinkedURL=EMPTY,MailAdresse=null;
        Rexx[] parts=new Rexx[3];
        rest=AnkerTag;
        parts[1]=LinkURL;
        // The parse receives that position in parts[1]. parts[0] becomes ANKER, the tag text
        // before the attribute, and parts[2] goes to AttribValue, which also sets sep and ntag.
        RexxParse.parse(rest,TAG_PARSE_TEMPLATE,parts);ANKER=parts[0];LinkedURL=AttribValue(parts[2]);
        // On a malformed URL, testURL leaves Proto and Host empty, so such a link is never
        // rewritten by wantedHTTPVerweis.
        testURL test=new testURL(ContextURL,LinkedURL);
        if (test.Host.words().OpGt(null,ONE)){//Host mit Blanks: Tag bleibt unverändert
            return AnkerTag;
        }
        // '&' and blanks in the path become '_'; this changed Datei is what the mailto split and
        // the local path use.
        test.Datei=test.Datei.translate(Rexx.toRexx("__"),Rexx.toRexx("& "));
        urp.Log.out(LOG_PREFIX_2.OpCc(null,LinkedURL).OpCcblank(null,test.Proto).OpCcblank(null,test.Host).OpCcblank(null,test.Port).OpCcblank(null,test.Datei).OpCcblank(null,OPEN_PAREN).OpCc(null,test.Extens).OpCc(null,CLOSE_PAREN).OpCcblank(null,OPEN_BRACKET).OpCc(null,test.Ref).OpCc(null,CLOSE_BRACKET),2);
        if (test.Proto.OpEq(null,MAILTO)){
          //nur der Teil vor '?' ist die Mailadresse
          Rexx[] mailParts=new Rexx[2];
          RexxParse.parse(test.Datei,MAILTO_PARSE_TEMPLATE,mailParts);MailAdresse=mailParts[0];
          // wordpos on upper-cased text adds each address once regardless of case; the mailto tag
          // itself is returned unchanged.
          if (urp.MailListe.upper().wordpos(MailAdresse.upper()).OpEq(null,ZERO)){
              urp.MailListe=urp.MailListe.OpCcblank(null,MailAdresse);
          }
        }
        else{
          // A BASE tag resets ContextURL (a relative href taken against the current one) for all
          // following tags and is dropped by returning an empty string; a malformed href throws
          // out of the constructor.
          if (HTMLBefehl.OpEq(null,BASE_TAG)){
            ContextURL=new java.net.URL(ContextURL,Rexx.toString(LinkedURL));
            return Rexx.toRexx("");
          }
          // Only non-empty http links that have a host after resolution and do not start with '#'
          // are candidates; all others keep the original tag.
          if (LinkedURL.OpNotEq(null,EMPTY)&test.Host.OpNotEq(null,EMPTY)&test.Proto.OpEq(null,HTTP)&LinkedURL.left(ONE).OpNotEq(null,HASH)) {
            // urp decides by host and by path whether the link is rewritten.
            if (urp.HostWanted(test.Host)&urp.PfadWanted(test.Datei)){
                rest=wantedHTTPVerweis(test,LinkedURL,ANKER);
            }
          }
        }
        return rest;
    }
    /**
     * Extracts the attribute value, recording its quoting in sep and the following tag text in
     * ntag.
     */
    private Rexx AttribValue(Rexx Attrib){
         Rexx AltAttrib=null;
        ntag=EMPTY;
        // space() trims and reduces blanks, so a leading blank does not hide the quote.
        Attrib=Attrib.space();
        sep=Attrib.left(ONE);
        if (!(sep.OpEq(null,DOUBLE_QUOTE)|sep.OpEq(null,SINGLE_QUOTE))){//Wert ohne Anführungszeichen
            sep=EMPTY;
            ntag=EMPTY;
            Rexx[] parts=new Rexx[2];
            RexxParse.parse(Attrib,ATTR_SPLIT_TEMPLATE,parts);AltAttrib=parts[0];ntag =parts[1];
            return AltAttrib;
        }
        Rexx[] parts=new Rexx[3];
        // The quote character is handed to the parse in parts[0]; the value comes back in parts[1]
        // and the remaining tag text in parts[2].
        parts[0]=sep;
        RexxParse.parse(Attrib,ATTR_PARSE_TEMPLATE,parts);AltAttrib=parts[1];ntag=parts[2];
return AltAttrib;
    }
    /**
     * The parameter pref receives ANKER, the tag text before the attribute.
     */
    private Rexx wantedHTTPVerweis(testURL Verw,Rexx LinkedURL,Rexx pref){
        Rexx pfad=null,hostPort=null,tspec=null,hostVerz=null,NURL=EMPTY,LOK=null;
        // Drops the first character of the file part, e.g. '/a/b.html' becomes 'a/b.html'.
        pfad=Verw.Datei.substr(new Rexx(2));
        if (Verw.Port.OpEq(null,DEFAULT_HTTP_PORT)){hostPort=Verw.Host;}
        else{hostPort=Verw.Host.OpCc(null,COLON).OpCc(null,Verw.Port);}
        // For host srv, port 8080 and Datei '/a/b.html', hostPort is 'srv:8080', tspec
        // 'srv:8080/a/b.html' and hostVerz 'srv_8080'; port 80 is left out of hostPort.
        tspec=hostPort.OpCc(null,SLASH).OpCc(null,pfad);
        DiesLevel=DiesLevel.OpCcblank(null,tspec);
        hostVerz=hostPort.translate(new Rexx('_'),new Rexx(':'));// ':' ist im Verzeichnisnamen nicht brauchbar
        // Links to the start host are stored without a host directory; links to other hosts go
        // under hostVerz.
        if (Verw.Host.OpEq(null,urp.init_Host)){
            // A file part of exactly '/' maps to urp.DirIndex.
            if(Verw.Datei.OpEqS(null,SLASH)){
                pfad=urp.DirIndex;
            }
            if (urp.AllInOneDir.toboolean()){
                // Characters of URLParse.slash become '!', flattening the path into one file name;
                // a leading '!' is then removed.
                LOK=pfad.translate(new Rexx('!'),URLParse.slash);
                if (LOK.left(ONE).OpEq(null,BANG)){
                    LOK=LOK.substr(new Rexx(2));
                }
            }
            else{
                LOK=urp.ServerRootVerz.OpCc(null,SLASH).OpCc(null,pfad);
            }
        }
        else{
            if (urp.AllInOneDir.toboolean()){
                LOK=pfad.translate(new Rexx('!'),URLParse.slash);
                // Other hosts get hostVerz and '!' in front, e.g. 'srv_8080!' followed by the
                // flattened path.
                LOK=hostVerz.OpCc(null,BANG).OpCc(null,LOK);
            }
            else{
                LOK=urp.ServerRootVerz.OpCc(null,SLASH).OpCc(null,hostVerz).OpCc(null,SLASH).OpCc(null,pfad);
            }
        }
        // The fragment is kept after '#'.
        if (Verw.Ref.OpNotEq(null,EMPTY)){LOK=LOK.OpCc(null,HASH).OpCc(null,Verw.Ref);}
        if (urp.ThreadID.OpEq(null,ZERO)){LOK=LinkedURL;}//exakter Link
        // Result is ANKER, blank, attribute name, '=', the new value in its original quotes,
        // blank, then the rest of the tag.
        NURL=pref.OpCcblank(null,search).OpCc(null,EQUALS).OpCc(null,sep).OpCc(null,LOK).OpCc(null,sep).OpCcblank(null,ntag);
        return NURL;
    }
    //liefert die Position des Verweis-Attributs im Tag, 0 bei Tags ohne Verweis
    private Rexx mitURL(Rexx Msg)
    {
        Rexx MsgRest=null;
        Rexx[] parts=new Rexx[2];
        // Upper-casing lets tag and attribute names match regardless of case.
        Msg=Msg.upper();
        // The first parse part is the tag name, kept in HTMLBefehl for VerweisTag.
        RexxParse.parse(Msg,ATTR_SPLIT_TEMPLATE,parts);HTMLBefehl=parts[0];

        urp.Log.out(Rexx.toRexx("   \u00f8").OpCcblank(null,Msg.substr(ONE,new Rexx(70))),2);
          // OpEqS compares strictly. pos finds the first occurrence anywhere in the tag; if the
          // attribute name is absent it returns 0 and the tag counts as link-free.
          if (HTMLBefehl.OpEqS(null,TAG_A)) {
            search=Rexx.toRexx("HREF");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,IMG_TAG)) {
            search=Rexx.toRexx("SRC");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,BODY_TAG)) {
            search=Rexx.toRexx("BACKGROUND");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,FRAME_TAG)) {
            search=Rexx.toRexx("SRC");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,APPLET_TAG)) {
            search=Rexx.toRexx("CODE");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,AREA_TAG)) {
            search=Rexx.toRexx("HREF");
            MsgRest=Msg.pos(search);
          }
          else if ((HTMLBefehl.OpEqS(null,META_TAG))&(Msg.pos(Rexx.toRexx("HTTP-EQUIV")).OpGt(null,ZERO))) {
            search=Rexx.toRexx("URL");
            MsgRest=Msg.pos(search);
          }
          else if (HTMLBefehl.OpEqS(null,BASE_TAG)) {
            search=Rexx.toRexx("HREF");
            MsgRest=Msg.pos(search);
          }
          else{
            MsgRest=ZERO;
          }
          return MsgRest;
        }
}
