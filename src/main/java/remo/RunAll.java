/*
 * Runs the registered blocks over and over. Each pass starts at index 1 and, for every block in
 * Lager.Block whose URL entry is not empty, prepares and runs it through the GlobsManager, then
 * pauses between blocks. Passes repeat for as long as suco.Warten allows. The pause comes from the
 * global BlockDelay node, which is read once before the first pass.
 */
package remo;

import netrexx.lang.Rexx;

import www.suco;

/**
 * Führt von Block 1 beginnend alle eingetragenen Blöcke aus.
 */

public class RunAll implements Runnable {		
	private static final Rexx delayFactor = new Rexx(1000);
	private static final Rexx one = new Rexx(1);
	private static final Rexx emptyString = Rexx.toRexx("");

	protected GlobsManager gm ;
	
    /**
     * Konstruktor.
     */
	public RunAll(GlobsManager ggm){
		gm = ggm;
		return;
		} /* RunAll */

	public void run(){						/* run RunAll                                                         */
		Rexx findex;						/* loop counter sel-block index                                       */
		boolean darfLaufen;					/* result of suco.Warten */
		Rexx delay;							//delay in milli-seconds.
		// A whole-number BlockDelay counts as seconds and is multiplied by 1000, so 3 becomes a
		// 3000 ms pause. Any other value gives no pause at all.
		delay = Lager.Global.getnode(Rexx.toRexx("BlockDelay")).leaf;	       /* read once before all runs */
		if ((delay.datatype(new Rexx('W'))).toboolean()) 
			delay = delay.OpMult(null, delayFactor);
		else
			delay = new Rexx(0);       
		try {
			darfLaufen = suco.Warten(Rexx.toRexx("vorher"));
			if (!darfLaufen) 		/* exit if Warten does not allow the run */
				return;
			while(true) {
				findex = one;
				// The first index whose URL entry is empty ends the pass, so blocks after a gap
				// are never visited.
				while (!Lager.Block.getnode(findex).leaf.getnode(Rexx.toRexx("URL")).leaf.OpEq(null, emptyString)) {
					gm.prepareBlockVars(findex);
					gm.RunSelection(findex);
					Thread.sleep(delay.tolong());
					findex = findex.OpAdd(null, one);
				}
				darfLaufen = suco.Warten(Rexx.toRexx("nachher"));
				if (!darfLaufen) 
					break;
			}
		} catch (InterruptedException e) {
			// An interrupt during the pause ends the whole run without asking Warten again.
			return;
		}
	  	return;													            /* RunAll                                                             */
	} /* run */
};									/* RunAll */
