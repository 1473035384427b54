/*
 * Turns a host/path request into a local file path under the storage directory. Forbidden file
 * name characters are replaced and '..' segments neutralised, then the request is split into a
 * host part and a relative part. In AllInOneDir mode everything becomes one flat name in the base
 * directory. Otherwise, a foreign host and the path become subdirectories of Basis. full is Basis,
 * '/' and relativ, while Basis alone names the directory to create.
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;

/**
 * splittet Plattformabhängig <host>/.../filename.ext
 * Das Ergebnis ist komplette File-Pfad-Namensangabe inklusive Name.
 */
public class StoreName{
  private static final char[] splitTemplate={2,1,47,10,1,0,1,10,1,1,0};
  private static final Rexx emptyString=Rexx.toRexx("");
  private static final Rexx bang=new Rexx('!');
  private static final Rexx zero=new Rexx(0);
  private static final Rexx one=new Rexx(1);
  private static final Rexx slash=new Rexx('/');

// Module-spezifische variable
  public Rexx full=emptyString;
  public Rexx hostpart;
  public Rexx relativ;
  public Rexx Basis=emptyString;

// Module-spezifische const
/* Lokale FileNamePlattform-Abhängige Zeichen, die nicht benutzt werden dürfen */
  protected static final Rexx badFileNameChars = Rexx.toRexx("& :?");


public StoreName(Rexx Request,Rexx ggAllInOneDir,Rexx init_Host,Rexx ggDirIndex,Rexx ggSpeicherVerz){
  Rexx[]SplitUdp=null;
  // Each of &, blank, : and ? becomes an underscore; both tables have four characters.
  Request=Request.translate(Rexx.toRexx("____"),badFileNameChars);
  init_Host=init_Host.translate(Rexx.toRexx("____"),badFileNameChars); // compared with the host part of Request
  Request=ohneElternVerweise(Request);
  this.Basis=ggSpeicherVerz;
  SplitUdp=new Rexx[2];
  RexxParse.parse(Request,splitTemplate,SplitUdp);
  hostpart=SplitUdp[0];
  this.relativ=SplitUdp[1];
//now Ziel-Dateiname komplettieren			
  if (ggAllInOneDir.toboolean()){
    // Pages of the start host keep their relative name, and an empty one becomes the DirIndex
    // name.
    if (this.hostpart.OpEq(null,init_Host)){
	  if (this.relativ.OpEq(null,emptyString))
        this.relativ=ggDirIndex;
	  }
	else
	  this.relativ=this.hostpart.OpCc(null,bang).OpCc(null,this.relativ);
	// Every '/' is turned into '!'. A foreign request dir/page.htm on host h therefore becomes the
	// single name h!dir!page.htm.
	this.relativ=this.relativ.translate(new Rexx('!'),new Rexx('/'));
    } /*Allinone Spezaialzweig */
  else{                                   /* Subdir split mit .../../file.htm plit it */
    Rexx NurPfad=emptyString;
    Rexx NurName=emptyString;
    Rexx NurFile;
    // lastpos gives a 1-based position, or 0 if there is no slash. For a/b/c.htm it is 4, so
    // NurPfad becomes a/b and NurFile becomes c.htm.
    int mPos=this.relativ.lastpos(new Rexx('/')).toint();
    if (mPos>zero.toint()){
      NurPfad=this.relativ.left(new Rexx(mPos-1));
      NurFile=this.relativ.substr(new Rexx(mPos+1));
      }
    else{
      NurFile=this.relativ;
      }                /* requested page is at res 'top level' */
    if (this.hostpart.OpEq(null,init_Host)){
      if (NurFile.OpEq(null,emptyString))
        NurFile=ggDirIndex;
      if (NurPfad.OpEq(null,emptyString))
        NurName=emptyString;
      else
        NurName=slash.OpCc(null,NurPfad);
      }
    else{
      // Pages of a foreign host go into a subdirectory named after that host, below which their
      // own path follows.
      if (NurPfad.OpEq(null,emptyString))
        NurName=slash.OpCc(null,this.hostpart);
      else
        NurName=slash.OpCc(null,this.hostpart).OpCc(null,slash).OpCc(null,NurPfad);
      }
    this.relativ=NurFile;
    this.Basis=this.Basis.OpCc(null,NurName);
    }/* Subidr */
  // Doubled slashes, for example from an empty path piece, are collapsed to one.
  this.relativ=this.relativ.changestr(Rexx.toRexx("//"),new Rexx('/'));

  this.full=this.Basis.OpCc(null,slash).OpCc(null,this.relativ);
  // A trailing slash is dropped, which happens when relativ ends up empty.
  if (this.full.right(one).OpEq(null,slash))
    this.full = this.full.substr(one,this.full.length().OpSub(null,one));
  } /*StoreName */

/* Pfadsegmente ".." werden durch "__" ersetzt, damit der Pfad unterhalb des Speicherverzeichnisses bleibt */
private static Rexx ohneElternVerweise(Rexx pfad){
  String s=pfad.toString();
  String alt;
  do{
    alt=s;
    // Only whole '..' segments bounded by the start, the end, '/' or '\' are replaced, so a/../b
    // becomes a/__/b while a/..x stays unchanged. The loop repeats until the string no longer
    // changes.
    s=s.replaceAll("(^|[/\\\\])\\.\\.(?=[/\\\\]|$)","$1__");
  } while(!s.equals(alt));
  return Rexx.toRexx(s);
  } /* ohneElternVerweise */
} /*StoreName */
