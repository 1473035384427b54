/*
 * Routes menu commands and checkbox changes from the controller frame back to the SuCont it was
 * built with. Each action command, which is the menu item label, is looked up in turn in the
 * Agent, Admin, Search, Demo, Help and User word lists. The first list that holds it decides the
 * path passed to SuCont.showURL. Checkbox changes copy the new state into SuCont's mode fields,
 * recolour the controller frame and send the matching mode path.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import netrexx.lang.NoOtherwiseException;
import netrexx.lang.Rexx;

class MenuAction implements ActionListener, ItemListener {

/**
 * Shared controller whose word lists, mode fields and showURL every handler uses.
 */
protected SuCont suc;
private final static Rexx ZERO = new Rexx("0");

public  MenuAction(SuCont suc)    {		this.suc = suc;  }

public void  actionPerformed(ActionEvent evt) {
   String command;
   Rexx command_rx,newURL_rx,position_rx;
   newURL_rx = null;

   command = evt.getActionCommand();
   command_rx = Rexx.toRexx(command);

  // wordpos gives the 1-based word index, or 0 when absent, and the same index picks the parallel
  // word in the URL list, so both lists must stay aligned; for example "Globals" is word 2, giving
  // "suco/Globals".
  position_rx = suc.AgentListe.wordpos(command_rx );
  if (position_rx.OpGt(null,ZERO)) {
     newURL_rx = suc.AgentURLs.word(position_rx);
     suc.showURL(newURL_rx);	return;
  }//Position ist >
  
  position_rx = suc.AdminListe.wordpos(command_rx );
  if (position_rx.OpGt(null,ZERO)) {
     newURL_rx = suc.AdminURLs.word(position_rx);
     // Admin targets get an "Admin/" prefix: "Logfiles" is word 2, whose URL word is "LogVerz",
     // giving "Admin/LogVerz".
     suc.showURL(Rexx.toRexx("Admin/").OpCc(null,newURL_rx));	return;
  }//Position ist >
   
  position_rx = suc.SearchListe.wordpos(command_rx );
  if (position_rx.OpGt(null,ZERO)) {
     newURL_rx = suc.SearchURLs.word(position_rx);
     suc.showURL(newURL_rx);	return;
  }//Position ist >
   
  position_rx = suc.DemoListe.wordpos(command_rx );
  if (position_rx.OpGt(null,ZERO)) {
     newURL_rx = suc.DemoURLs.word(position_rx);
     suc.showURL(newURL_rx);	return;
  }//Position ist >
   
  position_rx = suc.HelpListe.wordpos(command_rx );
  if (position_rx.OpGt(null,ZERO)) {
     // Help entries have no URL list; the label itself names the page, so "Readme" opens
     // "Help/Readme.html".
     suc.showURL(Rexx.toRexx("Help/").OpCc(null,command_rx),Rexx.toRexx(".html"));	return;
  }//Position ist >
   
  // User lists are checked last, so a user label that repeats a built-in one never reaches its own
  // URL.
  position_rx = suc.UserListe.wordpos(command_rx);
  if (position_rx.OpGt(null,ZERO)) {
     newURL_rx = suc.UserURLs.word(position_rx);
     suc.showURL(newURL_rx);	return;
  }//Position ist >
		return;
}


public void    itemStateChanged(ItemEvent iv)  {
	Object o = iv.getItem();
if (o=="OnlineMode")   {
  suc.OnlineMode = suc.cbOM.getState(); 
  if (suc.OnlineMode) {
       suc.Contro.setBackground(suc.ONCOLOR);
       suc.showURL(Rexx.toRexx("Admin/setModes/OnlineMode/1"));
  } else {
               suc.Contro.setBackground(suc.OFFCOLOR);
       suc.showURL(Rexx.toRexx("Admin/setModes/OnlineMode/0"));
  }
  suc.Contro.repaint();
}
else if (o=="ProxyMode")   {
  suc.ProxyMode = suc.cbPM.getState(); 
  if (suc.ProxyMode) {
        suc.showURL(Rexx.toRexx("Admin/setModes/ProxyMode/1"));
  } else {
        suc.showURL(Rexx.toRexx("Admin/setModes/ProxyMode/0"));
  }
} else throw new NoOtherwiseException();
}

}
