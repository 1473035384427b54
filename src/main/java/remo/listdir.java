/*
 * Lists the files for a path, or for a pattern with '*' and '?' in its last part, and returns a
 * Rexx array with the count in element 0. A plain file yields itself, and a missing path yields
 * count 0 plus the path. A directory yields those files whose lower-cased names match the filter
 * through JokerSearch; each is printed, followed by a summary line.
 */
package remo;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;

//Dateiliste zu einem Pfad, optional mit Filtermuster (* und ?) im letzten Teil
//ohne Verzeichnisangabe wird das aktuelle Verzeichnis genommen
//wenn Dateien gewünscht sind, werden Verzeichnisse nicht erkannt
//kein Check auf unsinnige Muster
//kein rekursives Suchen in Verzeichnissen
//Ergebnis: [0]=Anzahl, ab [1] die Dateinamen
public class listdir {
    private static final Rexx ZERO=new Rexx(0);
    private static final Rexx CURRENT_DIR_PREFIX=Rexx.toRexx("./");
    private static final Rexx ONE=new Rexx(1);
    private static final Rexx EMPTY=Rexx.toRexx("");
    private static final Rexx SLASH=new Rexx('/');
    private static final Rexx LINE_BREAK_SEP=Rexx.toRexx("\n\t");
    private static final Rexx FOUND_MSG=Rexx.toRexx("found!");
    public Rexx[] find(Rexx FilePattern){
        Rexx fileCount;
        Rexx Filter;
        Rexx SlashPos=null;
        Rexx Treffer=null;
        java.io.File Eintrag;
        String[] f;
        Rexx[] files=new Rexx[0];
        // Backslashes become '/', so both separators split the same way.
        FilePattern=FilePattern.translate(new Rexx('/'),new Rexx('\\'));
        SlashPos=FilePattern.lastpos(new Rexx('/'));
        if (SlashPos.OpEq(null,ZERO)){
            FilePattern=CURRENT_DIR_PREFIX.OpCc(null,FilePattern);// betr. aktuelles Verzeichnis
            SlashPos=FilePattern.lastpos(new Rexx('/'));
        }
        if (!(FilePattern.pos(new Rexx('*')).OpGt(null,ZERO)|FilePattern.pos(new Rexx('?')).OpGt(null,ZERO))) {
            Filter=EMPTY;
        }
        else{
            Filter=FilePattern.substr(SlashPos.OpAdd(null,ONE));
            FilePattern=FilePattern.left(SlashPos);
        }
        Eintrag=new java.io.File(Rexx.toString(FilePattern));//Eintrag vorhanden?

        // A plain file gives count 1 and its name in element 1, as a directory gives its file
        // names; no filter is applied.
        if (Eintrag.isFile()) {
            Treffer=ONE;
            files=new Rexx[1+Treffer.toint()];
            files[0]=Treffer;
            files[1]=FilePattern.substr(SlashPos.OpAdd(null,ONE));
        }
        else if (Eintrag.isDirectory()){
            // A directory without a filter lists every file.
            if (Filter.OpEq(null,EMPTY)){Filter=new Rexx('*');}
            f=Eintrag.list();
            // Sized for all entries; only the first fileCount+1 slots are filled, since entries
            // failing isFile are skipped.
            files=new Rexx[new Rexx(f.length).OpAdd(null,ONE).toint()];
            fileCount=ZERO;
            for (Rexx i=ZERO, last=new Rexx(f.length).OpSub(null,ONE);!i.OpGt(null,last);i=i.OpAdd(null,ONE)){
                  if (new java.io.File(Rexx.toString(FilePattern.OpCc(null,SLASH).OpCc(null,Rexx.toRexx(f[i.toint()])))).isFile()) {
                            fileCount=fileCount.OpAdd(null,ONE);
                            files[fileCount.toint()]=Rexx.toRexx(f[i.toint()]);
                  }
            }
            files[0]=fileCount;
            Treffer=ZERO;
            // Treffer counts the filter matches and ends up in found[0].
            Rexx[] found=new Rexx[fileCount.OpAdd(null,ONE).toint()];
            JokerSearch js=new JokerSearch(Filter.lower());
            for (Rexx j=ONE, count=fileCount;!j.OpGt(null,count);j=j.OpAdd(null,ONE))   {
               if (js.processSearch(files[j.toint()].lower())){
                   Treffer=Treffer.OpAdd(null,ONE);
                   RexxIO.Say(files[j.toint()]);
                   found[Treffer.toint()]=files[j.toint()];
               }
            }
            found[0]=Treffer;

            // Summary line: number of matches, then the number of files in the directory.
            RexxIO.Say(LINE_BREAK_SEP.OpCc(null,Treffer).OpCcblank(null,Rexx.toRexx("File(s) from")).OpCcblank(null,files[0]).OpCcblank(null,FOUND_MSG));
            return found;
        }
        else{
            // A missing path gives count 0 with the path in element 1.
            files=new Rexx[2];
            files[0]=ZERO;
            files[1]=FilePattern;
        }
        return files;
    }
}
