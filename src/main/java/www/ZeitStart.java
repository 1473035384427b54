/*
 * Computes the next start time for a schedule text, either "weekday(<days>) at(<times>)" or a
 * plain number of minutes added to the current time. abWann reads the clock into the calendar
 * owned by a locale-specific date format, fills fields with Wochentag's Monday=1..Sunday=7
 * numbering, and stores the result in bis and its formatted form in RestartText. Callers get null
 * for an empty or unresolvable schedule.
 */
package www;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class ZeitStart
  {
  private static final Rexx    ONE=new Rexx(1);
      
  private static final Rexx    EMPTY=Rexx.toRexx("");
  private static final Rexx    NOW=Rexx.toRexx("now:");
  private static final Rexx    ZERO=new Rexx(0);
  
  // parse template for "weekday(<days>) at(<times>)"
  private static final char[] DAYTIME=
    {2,7,'w','e','e','k','d','a','y',2,1,'(',   
     2,1,')',
     10,1,0,2,2,'a','t',2,1,'(',2,1,')',10,1,1,1,10,1,2,0};
  /**
   * Day offsets run from 0 to 7 inclusive, so eight days are tried; the eighth lets the same
   * weekday one week later win once today's times have all passed.
   */
  private static final Rexx   MAX=new Rexx(7);

  // parse template for "<hours>:<minutes>"
  private static final char[] MIN=
    {2,1,':',10,1,0,1,10,1,1,0};

  private static final Rexx    TAB=new Rexx('\t');

  
  private static final Rexx    right=new Rexx(')');


  /**
   * Keeps "none" until abWann succeeds; a failed call leaves the previous value in place.
   */
  protected Rexx RestartText=Rexx.toRexx("none");
  protected Date bis;
  protected Rexx bisText;

  private boolean debug=false;

  private DateFormat DatumsFormat;

/**
 * A debuglevel of 1 or more turns on the trace output that abWann writes through RexxIO.
 */
public ZeitStart(Rexx debuglevel){
    if (debuglevel.OpGtEq(null,ONE)) 
      debug=true;
    DatumsFormat=DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.MEDIUM,suco.loki);
  }
  
public Date abWann(Rexx RunPeriod){
  Rexx DatePart;
  Rexx TimePart;
  Rexx   Zeiten_Lista;
  Rexx TagesList;
  Rexx tagwo;
  Rexx Zeit;
  Rexx Stunde;
  Rexx Minute;   
  Rexx TageOffset;
  String zeitText;
  
  long RealNow=0;
  Calendar kal=null;

  int jahr=0,mon,tag,std,min,sec;
  Rexx realday,realtime;
  
  Date RefNow;
  Date Datum=null;

  if (RunPeriod.OpEq(null,EMPTY)){return null;}

  RunPeriod=RunPeriod.lower();
  try{
    RealNow=System.currentTimeMillis();
    RefNow=new Date(RealNow);   
    if (debug){
      RexxIO.Say(Rexx.toRexx("\nnow ==>")
             .OpCcblank(null,Rexx.toRexx(DatumsFormat.format(RefNow))));}
    
    kal=DatumsFormat.getCalendar();
    kal.setTime(RefNow);
    kal.setFirstDayOfWeek(kal.MONDAY);

    jahr=kal.get(kal.YEAR);
    mon =kal.get(kal.MONTH);
    tag =kal.get(kal.DAY_OF_MONTH);
    std =kal.get(kal.HOUR_OF_DAY);
    min =kal.get(kal.MINUTE);
    sec =kal.get(kal.SECOND);

    realday=Wochentag(kal);

    if (debug){
      RexxIO.Say(Rexx.toRexx("now components:")
               .OpCcblank(null,new Rexx(jahr))
               .OpCcblank(null,new Rexx(mon))
               .OpCcblank(null,new Rexx(tag))
               .OpCcblank(null,new Rexx(std))
               .OpCcblank(null,new Rexx(min))
               .OpCcblank(null,new Rexx(sec))
             );
      // Setting the fields just read leaves the calendar at the current time; it only serves the
      // trace output.
      kal.set(jahr,mon,tag,std,min,sec);
      RefNow=kal.getTime();
      zeitText=DatumsFormat.format(RefNow);
      RexxIO.Say(NOW
                 .OpCcblank(null,Rexx.toRexx(zeitText))
                 );
      RexxIO.Say(Rexx.toRexx("current day of week (Monday=1):").OpCcblank(null,realday));}  
    if (RunPeriod.pos(Rexx.toRexx("weekday")).OpGt(null,ZERO)) {
  { Rexx[] Teile=new Rexx[3];
    RexxParse.parse(RunPeriod ,DAYTIME ,Teile); 
    DatePart=Teile[0];
    TimePart=Teile[1];
    // Rexx translate maps each comma to a blank, so "1,3,5,7" becomes a word list such as "1 3 5
    // 7".
    TagesList=DatePart.translate(new Rexx(' '),new Rexx(','));
    Zeiten_Lista=TimePart.translate(new Rexx(' '),new Rexx(','));}
   
  if (debug) RexxIO.Say("");
  TageOffset=new Rexx(0);

  // try today and the following days for the first listed weekday and time still ahead
  search:
  while (!TageOffset.OpGt(null,MAX)) {

   for (int i=1; i<=Zeiten_Lista.words().toint(); i++) {
   Zeit=Zeiten_Lista.word(new Rexx(i));
   { Rexx[] Teile=new Rexx[2];
     RexxParse.parse(Zeit,MIN,Teile);
     Stunde=Teile[0];
     Minute=Teile[1];}
   
   // The calendar is lenient, so a day number past the month's end rolls into the next month, e.g.
   // day 30 plus offset 3 in a 31-day month gives the 2nd.
   kal.set(jahr,mon,new Rexx(tag).OpAdd(null,TageOffset).toint(),Stunde.toint(),Minute.toint(),0);
   Datum=kal.getTime();
    
   tagwo=Wochentag(kal);
   zeitText=DatumsFormat.format(Datum);

   if (debug) RexxIO.Say(TageOffset.OpCcblank(null,Rexx.toRexx(zeitText))
                         .OpCcblank(null,TAB)
                         .OpCc(null,tagwo)
                         );
   // weekday not wanted: go on with the next day
   if (TagesList.pos(tagwo).OpEq(null,ZERO)) break;

   // On a wanted day the times are tried in listed order and the first one after now wins, so
   // times must be listed ascending. Example: "weekday(1,3,5,7) at(10:10,20:20)" on Tuesday at
   // 15:00 skips Tuesday and stops at offset 1, Wednesday 10:10.
   if (Datum.after(RefNow)) break search;
   }
   
  TageOffset=TageOffset.OpAdd(null,ONE);   
  
  }
  // no listed weekday (1 to 7) and time ahead: no date, bis and RestartText stay as they were
  if (TageOffset.OpGt(null,MAX)) return null;
  bis=Datum;
    
}
   else
   {
     // Any other text is taken as a minute count added to the current minute; lenient rollover
     // turns minute 50 plus 20 into 10 past the next hour.
     realtime=new Rexx(min).OpAdd(null,RunPeriod);
     kal=DatumsFormat.getCalendar();
     kal.set(jahr,mon,tag,std,realtime.toint());
     bis=kal.getTime();
   }     
      
      }
catch(Exception err) 
  {
  // Any failure while parsing or computing is only reported; returning null here also leaves bis
  // and RestartText as they were.
  RexxIO.Say(Rexx.toRexx("Problem resolving 'RunPeriod' into a Date! ("
              ).OpCc(null,RunPeriod)
             .OpCc(null,right));
  RexxIO.Say(err);
  return null;}
    
    RestartText=Rexx.toRexx(DatumsFormat.format(bis));

    if (debug) RexxIO.Say(Rexx.toRexx("==>NEXT TIME at:").OpCcblank(null,RestartText));

  return bis;}
 
public Rexx Wochentag(Calendar kal)
  {int day;
   Rexx realday;
   
   day=kal.get(kal.DAY_OF_WEEK);
   // DAY_OF_WEEK counts Sunday as 1, so subtracting one gives Monday=1, and Sunday's 0 is moved to
   // 7.
   realday=new Rexx(day).OpSub(null,ONE);
   if (realday.OpLtEq(null,ZERO)){realday=new Rexx(7);}
       
   return realday;}
 
 
 }
