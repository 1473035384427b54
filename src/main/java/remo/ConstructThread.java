/*
 * Builds a URLParse worker for one configured block. It creates the object with the block key and
 * the thread group, then copies each setting from that block's entry in Lager.Block into the
 * matching setter and returns the configured worker. Only the user agent is read from
 * Lager.Global, so every block gets the same value.
 */
package remo;

import netrexx.lang.Rexx;

/**
 * Baut ein URLParse-Objekt aus den gespeicherten Werten eines Blocks auf.
 */
public class ConstructThread {

    /**
     * Name der Quelldatei
     */

    /**
     * Erzeugt ein URLParse-Objekt und setzt dessen Werte aus dem Lager
     * 
     * @param aktWerte Schluessel des Blocks im Lager
     * @param ThreadGrp ThreadGroup
     * @return URLParse
     */
    public URLParse Aufbau( final Rexx aktWerte, final ThreadGroup ThreadGrp ) {
        final URLParse work;
        
        // The constructor only receives the fixed first argument, the block key and the thread
        // group; all other values are applied through setters afterwards.
        work = new URLParse( Rexx.toRexx( "0/0" ), aktWerte, ThreadGrp );

        // Every lookup reads .leaf directly from the node for aktWerte, so the block must already
        // be stored under that key, with each named setting present.
        work.setDebug( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "Debug" ) ).leaf );
        // Several store keys differ from the setter names: Depth, HostList1, ParseList, StoreDir,
        // MaxFile1 and LogFile feed setMaxTiefe, setHostList, setParsList, setSpeicherVerz,
        // setMaxFile and setLogDatei.
        work.setMaxTiefe( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "Depth" ) ).leaf );
        work.setHostList( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "HostList1" ) ).leaf );
        work.setYesList( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "YesList" ) ).leaf );
        work.setNoList( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "NoList" ) ).leaf );
        work.setParsList( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "ParseList" ) ).leaf );
        work.setSpeicherVerz( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "StoreDir" ) ).leaf );
        work.setMaxFile( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "MaxFile1" ) ).leaf );
        work.setLogDatei( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "LogFile" ) ).leaf );
        work.setHeaderOnly( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "HeaderOnly" ) ).leaf );
        work.setAllInOneDir( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "AllInOneDir" ) ).leaf );
        work.setOnlyBelowPath( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "OnlyBelowPath" ) ).leaf );
        work.setSlowPage( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "SlowPage" ) ).leaf );
        work.setUserAgent( Lager.Global.getnode( Rexx.toRexx( "UserAgent" ) ).leaf );
        work.setAuthorization( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "Authorization" ) ).leaf );
        work.setUpload( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "Upload" ) ).leaf );
        work.setSearchMark( Lager.Block.getnode( aktWerte ).leaf.getnode( Rexx.toRexx( "SearchMark" ) ).leaf );
    
        return work;
    }
}
