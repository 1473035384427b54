/*
 * Matches a string against a wildcard mask in which '*' stands for any run of characters and '?'
 * for one character. The constructor merges adjacent wildcards, splits the mask into parts that
 * each begin with '*' after the first, and keeps them in erg with the count in erg[0].
 * processSearch passes each part to check along with the 1-based position where the next part may
 * start. The string matches when the position after the last part lies beyond its end.
 */
package remo;

import netrexx.lang.Rexx;

public class JokerSearch{

  private static final netrexx.lang.Rexx ZERO = new netrexx.lang.Rexx(0); 
  private static final netrexx.lang.Rexx BAR = new netrexx.lang.Rexx('|'); 
  private static final netrexx.lang.Rexx ONE = new netrexx.lang.Rexx(1); 
  private static final netrexx.lang.Rexx STAR = new netrexx.lang.Rexx('*'); 
  private static final netrexx.lang.Rexx QMARK = new netrexx.lang.Rexx('?'); 
  private static final netrexx.lang.Rexx EMPTY = netrexx.lang.Rexx.toRexx("");

   /**
    * The mask after merging; every run of wildcards that contains a '*' is reduced to a single
    * '*'.
    */
   public Rexx wcard;
   public Rexx erg[];
   /**
    * The parts joined by '|' with the outer bars stripped, so "ab*cd" gives "ab|*cd".
    */
   public Rexx partsInString;

public JokerSearch(Rexx PwCard){
  wcard=PwCard;
  // aufeinanderfolgende Platzhalter zu einem '*' zusammenfassen
  while (wcard.pos(netrexx.lang.Rexx.toRexx("**")).OpNotEq(null,ZERO)  |  wcard.pos(netrexx.lang.Rexx.toRexx("*?")).OpNotEq(null,ZERO) | wcard.pos(netrexx.lang.Rexx.toRexx("?*")).OpNotEq(null,ZERO)){ 
    // The loop repeats because one pass can leave a new pair, e.g. "***" becomes "**" and needs a
    // second pass.
    wcard=wcard.changestr(netrexx.lang.Rexx.toRexx("**"),new netrexx.lang.Rexx('*'));
    wcard=wcard.changestr(netrexx.lang.Rexx.toRexx("*?"),new netrexx.lang.Rexx('*'));
    wcard=wcard.changestr(netrexx.lang.Rexx.toRexx("?*"),new netrexx.lang.Rexx('*'));}
  erg=TeilKetten(wcard);
  partsInString=netrexx.lang.Rexx.toRexx("");
  int partCount = erg[0].toint();
  for(int part=1; part<=partCount; part++){
	partsInString=partsInString.OpCc(null,BAR);
	partsInString=partsInString.OpCc(null,erg[part]);
	}
	partsInString=partsInString.strip(netrexx.lang.Rexx.toRexx("Both"),new netrexx.lang.Rexx('|'));
  return;
  }
/**
 * Returns true only if every part is found in order and the final position lies past the end of
 * aktString.
 */
public boolean processSearch(Rexx aktString){
	int isLast = 0;
	int index = 0;
	int pos=1;
	Rexx subSearch;
	int partCount = erg[0].toint();
	for(index=1;index<=partCount;index++){
	    subSearch=erg[index];
	    // Marks the final part, so that a lone '*' in that position consumes the rest of the
	    // string.
	    if (new Rexx(index).OpEq(null,erg[0]))
		isLast=1;
	    pos=check(subSearch,aktString,new Rexx(pos),new Rexx(isLast)).toint();
	    if (pos==0)
	  	break;
	    }
     // For example, "ab*" on "abxy": "ab" returns 3, then the last "*" returns 5, which is greater
     // than 4.
     if (new netrexx.lang.Rexx(pos).OpGt(null,aktString.length())) //ende?
      return true;
      else
	return false;
   }
/**
 * Returns the position after the matched part, or 0 when the part does not match.
 */
public netrexx.lang.Rexx check(Rexx presearch, Rexx wsstring, Rexx startoffsuche, Rexx islast){
	Rexx teilmask=null;
	if (presearch.pos(new netrexx.lang.Rexx('*')).OpEq(null,ZERO))//Tl muss an ppos stehen
	    if (presearch.pos(new netrexx.lang.Rexx('?')).OpEq(null,ZERO))
		{
	    	Rexx teilPos=wsstring.pos(presearch,startoffsuche);
	    	// A part with no wildcard can only be the first part, and it must sit exactly at
	    	// position 1.
	    	if ((teilPos.OpEq(null,ZERO)) | (teilPos.OpNotEq(null,ONE)))
	    		return ZERO;
			else
			  	return (presearch.length()).OpAdd(null,ONE);
		} else
	    	return qmarkabs(presearch,wsstring,startoffsuche);
	else //Platzhalter vorhanden
	        if (presearch.OpEq(null,STAR))
			{
		    if (islast.toboolean())
			return wsstring.length().OpAdd(null,ONE);
		        else
			return startoffsuche;
			}else
    		{
	    			// teilmask is the part without its leading '*'.
	    			teilmask=presearch.substr(new netrexx.lang.Rexx(2));
				if (presearch.pos(new netrexx.lang.Rexx('?')).OpEq(null,ZERO))
					{
					Rexx teilPos=wsstring.pos(teilmask,startoffsuche);
					// the last part must end the string, so its last occurrence counts
					if (islast.toboolean() && teilPos.OpNotEq(null,ZERO)) teilPos=wsstring.lastpos(teilmask);
					if (teilPos.OpEq(null,ZERO))
						return ZERO;
					else
						return (teilPos).OpAdd(null,(teilmask.length()));
			    		}				//was passiert bei ?
					else
						return qmarkrel(teilmask,wsstring,startoffsuche);
			}
	}
 /**
  * Copies each '?' of the mask into the same position of the tail, so that position compares equal
  * to any character, then searches the tail for the mask.
  */
 public Rexx qmarkabs(Rexx PTeil,Rexx PString,Rexx FirstPos){
	Rexx tString=PString.substr(FirstPos);
	Rexx len=PTeil.length();
	int r=1;
	// jedes '?' der Maske in den Suchstring uebernehmen
	while(true){
	    int hpos;
	    hpos=(PTeil.pos(new netrexx.lang.Rexx('?'),new netrexx.lang.Rexx(r))).toint();
	    // A '?' beyond the end of the string cannot match.
	    if (new Rexx(hpos).OpGt(null,PString.length()))
	  	return ZERO;
	    if (hpos==0)
	    	break;
	    tString = tString.overlay(new netrexx.lang.Rexx('?'),new netrexx.lang.Rexx(hpos));
	    r=hpos+1;}
    int found = tString.pos(PTeil).toint();
	if (found==0)
	    return ZERO;
	    else
	   	return FirstPos.OpAdd(null,len);
	}
/**
 * Walks the mask character by character, allowing one non-adjacent jump. If the walk fails, it
 * retries recursively from StartPos plus the first literal hit.
 */
public Rexx qmarkrel(Rexx PTeil,Rexx PString,Rexx FirstPos){
	int i;
	Rexx aktZeichen;
	Rexx StartPos = FirstPos;
	Rexx GefundenPos;
	int Fortsetzung=1;
	int Versatz=1;//Sprung nur einmal erlaubt
	int RestStart=0;
	// Ends the recursion once the start position passes the end of the string.
	if (FirstPos.OpGt(null,PString.length()))
	    return ZERO;
  	int len = PTeil.length().toint();
	for(i=1; i<=len && Fortsetzung!=0;i++){//aktZeichen im Teil
   	aktZeichen = PTeil.substr(new Rexx(i),ONE);
   	if (aktZeichen.OpEq(null,QMARK)){
	    if (new Rexx(i).OpGt(null,FirstPos))
		{
		Fortsetzung=0;//Wildcard ,danach nichts
		break;
		}
	    FirstPos=FirstPos.OpAdd(null,ONE);//rel. Pos hochsetzen
	    } else
    	    	{
		GefundenPos=PString.pos(aktZeichen,FirstPos);
		if (RestStart==0)
		    if (GefundenPos.OpGt(null,ZERO))
			RestStart=GefundenPos.toint();
		if (GefundenPos.OpEq(null,ZERO)) //nicht gefunden
	    	    {
		    Fortsetzung=0;
		    break;
		    }
		else
		    if (GefundenPos.OpEq(null,FirstPos.OpAdd(null,ONE)))
			FirstPos=FirstPos.OpAdd(null,ONE);
		    else
			if (Versatz!=0)//nicht unmittelbar
		            {
			    FirstPos=GefundenPos.OpSub(null,FirstPos).OpAdd(null,StartPos);
			    Versatz=0;
			    Fortsetzung=1;
		            }else
			    {
			    Fortsetzung=0;
			    break;
			    }
	   	}
	   }
	// 0 when no literal character of the mask was found.
	if (RestStart==0)
	    return ZERO;
	if (Fortsetzung!=0)
		if (FirstPos.OpEq(null,PString.length()))
		    return (FirstPos.OpAdd(null,ONE));
		else
		    if (FirstPos.OpGt(null,PString.length()))
			return ZERO;
	// RestStart is at least FirstPos, so each retry starts further on until the check at the top
	// returns 0.
	return qmarkrel(PTeil,PString,StartPos.OpAdd(null,new Rexx(RestStart)));
	}

/**
 * Splits the mask at each '*' after its first character, e.g. "ab*cd*ef" gives count 3 in slot 0
 * and then "ab", "*cd", "*ef".
 */
public Rexx[] TeilKetten(Rexx Maske){
//Teilketten auffuellen
 Rexx Teile[]=null;
 Rexx tint=null;
 Rexx tStr=null;
 // Slot 0 holds the count, leaving 19 slots for parts.
 Teile=new Rexx[20];
 Teile[0]=ZERO;
 while (Maske.OpNotEq(null,EMPTY)){
  if (Maske.OpEq(null,STAR)){
   Teile[0]=Teile[0].OpAdd(null,ONE);
   Teile[Teile[0].toint()]=Maske;
   return Teile;}

  // The search starts at position 2, so a leading '*' stays attached to its own part.
  tint=Maske.pos(new netrexx.lang.Rexx('*'),new netrexx.lang.Rexx(2)); //Platzhalter vorhanden
  if (tint.OpEq(null,ZERO)){//noch 1 Teil
   Teile[0]=Teile[0].OpAdd(null,ONE);
   Teile[Teile[0].toint()]=Maske;
   return Teile;}
  tStr=Maske.left(tint.OpSub(null,ONE));//Teilstueck
  Maske=Maske.substr(tint); //Rest

  Teile[0]=Teile[0].OpAdd(null,ONE);
  Teile[Teile[0].toint()]=tStr;
  }

 return Teile;
}
}
