package remo;

import netrexx.lang.Rexx;

/**
 * Spezielle Version von QuickSort fuer ein zweidimensionales Rexx-Array,
 * sortiert nach einer Spalte; die Zeilen 0 bis 3 werden mitgetauscht.
 */
public class  RexxSort{
    private static final Rexx ASCENDING = new Rexx("auf");

  public void quickSortRexxArray (Rexx[][] Q, int lf, int rf,int COL) {
    Rexx    temp;
    int     l, r, mitte;
    temp=null;
    l = lf;                 // left end
    r = rf;                 // right end
    final Rexx order = new Rexx("ab");// Sortierrichtung: absteigend
    if (rf > lf) {
      mitte = ((int )((lf + rf) / 2.0f)); // Index des Vergleichselements
      Rexx pivot = Q[COL][mitte]; // sein Wert, da Tauschen Q[COL][mitte] veraendern kann
      do_8:
          for(;;) {
          for(; (new Rexx(l < rf)).OpAnd(null,comp1(Q[COL][l],pivot,order)); l = l + 1) /*do_2*/ ;
          for(; (new Rexx(r > lf)).OpAnd(null,comp2(Q[COL][r],pivot,order)); r = r - 1) /*do_3*/ ;
          if (l <= r) {
              // Tausche Q[l] und Q[r]
              temp=Q[0][l];
              Q[0][l]=Q[0][r];
              Q[0][r]=temp;
              temp=Q[1][l]; //  pos
              Q[1][l]=Q[1][r];
              Q[1][r]=temp;
              temp=Q[2][l]; //  len
              Q[2][l]=Q[2][r];
              Q[2][r]=temp;
              temp=Q[3][l]; //  mode
              Q[3][l]=Q[3][r];
              Q[3][r]=temp;
              l = l + 1;
              r = r - 1;
          }
          if (l > r) break do_8;
        }
            if (lf < r) quickSortRexxArray(Q, lf, r,COL);
      if (l < rf) quickSortRexxArray(Q, l, rf,COL);
    }
  }/* quickSortRexxArray*/
  // ----------------------------------------

  public static Rexx comp1(Rexx li, Rexx re,Rexx order){   // fuer EINE Sortier-Richtung (halt die lokal noetige)
      if ((order).OpEq(null,ASCENDING) ) return new Rexx(li.OpLt(null,re));
      else return new Rexx((li).OpGt(null,re));
  }
  // ----------------------------------------------------

  public static Rexx comp2(Rexx li, Rexx re,Rexx order){   // fuer EINE Sortier-Richtung (halt die lokal noetige)
      if ((order).OpEq(null,ASCENDING) ) return new Rexx(li.OpGt(null,re));
      else return new Rexx((li).OpLt(null,re));
  }
}
