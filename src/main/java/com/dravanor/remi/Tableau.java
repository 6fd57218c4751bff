/*
 * Keeps the state of a rummy-style table for a player and a computer as int arrays of card numbers
 * 0 to 51, with -1 for an empty slot, and pairs each slot with a screen Rect for drawing and touch
 * tests. Dealing, shuffling and pile-to-pile moves rewrite those arrays, most moves push AMove
 * records onto GameActivity.moveStack for the undo_ methods, and savegame and getsavedgame copy
 * the arrays to and from SQLite. removeactivecard lifts a touched card and records its source, and
 * moveactivecard or returnactivecard then places it or puts it back. melds holds the sizes of the
 * melds packed into tableaucards, and the scoring methods steer the computer's draws and discards.
 */
package com.dravanor.remi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

public class Tableau {
	
	/**
	 * Screen slots for tableaucards, placed by setTableau; getTableau maps a card index to one of
	 * them, leaving blank slots between melds.
	 */
	Rect tableau[] = new Rect[26];
	/**
	 * wasteRect holds the three visible waste slots and deckRect the stock, both placed by
	 * setTableau.
	 */
	Rect wasteRect[] = new Rect[3],deckRect;
	/**
	 * Eleven slots per hand: the ten cards deal fills plus one drawn card.
	 */
	Rect playerhand[] = new Rect[11];
	Rect computerhand[] = new Rect[11];
	/**
	 * Layout values shared by setHand and setTableau; each call overwrites them, so itistap uses
	 * the card size from whichever ran last.
	 */
	int local_Xpos=0;
	int local_Xsize=0,local_Ysize=0,local_bgrH=0,local_bgrW=0;
	private static final String TAG = "Tableau";
	int local_Yoffset=0;
	/**
	 * Each removed field is -1 when unused; removeactivecard sets removedi and removedj for a
	 * tableau source and removeddeck, removedwaste, removedhi or removedci for the other piles,
	 * and returnactivecard reads the pile flags to put a cancelled card back.
	 */
	int removedi=-1,removedj=-1,removedfi=-1;
	/**
	 * lastfromwaste holds the card most recently taken off the waste top; possibleonwaste,
	 * evaluate_sets and auto_discard refuse to discard it until resetlastfromwaste clears it.
	 */
	int removedhi=-1,removedci=-1,removedfj=-1,removeddeck=-1,removedwaste=-1,lastfromwaste=-1;
	/**
	 * Outputs of findsourcecard and findcardposition, also returned in their arrays.
	 */
	int sourcei=-1,sourcej=-1;
	/**
	 * Index 0 of deckcards and wastecards is the top card, and every card array uses -1 for an
	 * empty slot.
	 */
	int tableaucards[]=new int [26];
	int deckcards[]=new int [52];
	int wastecards[]=new int [52];
	int playerhandcards[]=new int[11];
	int computerhandcards[]=new int[11];
	/**
	 * Cards the player has moved out of the hand, kept packed from index 0 by
	 * addtoplayerdropcards.
	 */
	int playerdropcards[]=new int[11];
	int computerdropcards[]=new int[11];
	int playerevaluation[]=new int[11];
	/**
	 * Entries 0 to 10 score the computer hand slot with the same index, entry 11 holds the
	 * interest in drawing the waste top and entry 12 the interest in drawing from the deck.
	 */
	int evaluate_sets[]=new int[13];
	/**
	 * melds[i] is the card count of the i-th meld; the melds lie back to back in tableaucards, so
	 * meld i starts at the sum of the counts before it and 0 marks an unused meld.
	 */
	int melds[] = new int[7];
	/**
	 * Scratch copy of one meld for checkmeld and checknewmeld; 13 entries because checkmelding
	 * scans 13.
	 */
	int meld[] = new int[13];
	/**
	 * Letter of the active card's pile, "T", "W", "H" or "C", written by removeactivecard and
	 * stored in each AMove.
	 */
	String source="";
	public int checkmeldcomp[] =new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	// set by the computer's turn for the first card of its meld list
	public boolean newmeld = false;
	/**
	 * sourcex and sourcey locate the active card in its pile; face saves the face state of the
	 * tableau card beneath it so undo_tableautotableau can restore it.
	 */
	int sourcex=-1,sourcey=-1,face=-1;
	public int checklayoffcomp[]=new int[]{-1,-1,-1};
	
	public Tableau(){
		 
		// Rects are created once here and later only repositioned by setHand and setTableau, so
		// the Rect objects the getters return stay the same objects.
		for (int i=0;i<26;i++){
			tableau[i] = new Rect();
			tableaucards[i] = -1;
		}
		
		// The hand arrays themselves are left at Java's default 0 here; inithands is what marks
		// them empty with -1.
		for (int i=0;i<11;i++){
			
			playerhand[i] = new Rect();
			computerhand[i] = new Rect();
			playerdropcards[i]  = -1;
			computerdropcards[i] = -1;			
			
		}
		
		// The deck starts in order, card i at index i, with an empty waste.
		for (int i=0;i<52;i++){
			deckcards[i]= i;	
			wastecards[i]=-1;		
			
		}		
		 
		deckRect = new Rect();				
		for (int i=0;i<3;i++)
			 wasteRect[i] = new Rect();
		
		removedi =-1;		
		removedj =-1;		
		
		 for (int i=0;i<10;i++){
		  playerevaluation[i] = -1;
			   
		 }	
		
	}	
	
	/**
	 * Each fillsaved method writes one restored row: deck and waste rows use line as the index,
	 * the other piles use position, matching how savegame writes them.
	 */
	public void fillsaveddeck(Saved saved){deckcards[saved.line]=saved.card;}

	public void fillsavedwaste(Saved saved){wastecards[saved.line]=saved.card;}

	public void fillsavedtableau(Saved saved){tableaucards[saved.position]=saved.card;}
	
	public void fillsavedhand(Saved saved){playerhandcards[saved.position]=saved.card;}

	public void fillsavedcomp(Saved saved){computerhandcards[saved.position]=saved.card;}
	
	public int getremovedi() {return removedi;}
	public int getremovedj() {return removedj;}	
	
	public void fillsavedmelds(Saved saved){melds[saved.position]=saved.card;}
	
	/** Put all cards in the deck in order and empty the waste. */
	public void initdeckcards(){
		for (int i=0;i<52;i++){
			deckcards[i]= i;
			wastecards[i]=-1;
		}
	}
	
	/** Empty both hands and the drop lists. */
	public void inithands(){
		for (int i=0;i<11;i++){
			playerhandcards[i] = -1;
			computerhandcards[i] = -1;
			playerdropcards[i] = -1;
			computerdropcards[i] = -1;
		}
	}
	
	/** Empty the tableau and the melds. */
	public void inittableaucards(){
		for (int i=0;i<26;i++) tableaucards[i] = -1;
		// Melds reset to 0 rather than -1, since every sum over melds treats a size of 0 as an
		// unused meld.
		for (int i=0;i<7;i++) melds[i] = 0;
	}
	
	/** Sum of card values in a hand - 1 player, 0 computer. */
	public int calculate_score(int hand){
		// Any hand code other than 0 or 1 returns 0; card values come from
		// GameActivity.gameview.cards.getCardValue.
		int score=0;
		for (int i=0;i<11;i++){
			if (playerhandcards[i]>-1 && hand==1) score += GameActivity.gameview.cards.getCardValue(playerhandcards[i]);
			if (computerhandcards[i]>-1 && hand==0) score += GameActivity.gameview.cards.getCardValue(computerhandcards[i]);
		}
		return score;
	}
	
	/** Find a computer hand card that can be laid off on an existing meld. */
	public int[] checklayoffcomp(Cards deck, int input, int state, boolean phase1end){
		// Tries every computer card against tableau spots 0 to 19 through addspotcomp and stops at
		// the first fit by pushing k and i past their bounds. result[0] is -1 when nothing fits;
		// on a fit result[2] is overwritten with the card, replacing the side flag addspotcomp put
		// there.
		int[] result = {-1,-1,-1,-1};
		for (int i=0;i<11;i++)
			for (int k=0;k<20;k++) {
				int handcard = computerhandcards[i];
				if (handcard>-1) result = addspotcomp(k,deck,handcard,state,phase1end);
				if (result[0]>-1) {
					result[2] = handcard;
					k=20;
					i=11;
				}
			}
		return result;
	}
	
	/** Count the gaps between melds up to a tableau spot. */
	public int addfree(int spot){
		
		// A gap is counted at each meld boundary at or before spot, but only when the meld after
		// that boundary has cards. Example: melds {3,4,0,...} gives 0 for spot 2, 1 for spot 3,
		// and still 1 for spot 7 because melds[2] is 0. freespot subtracts this to turn a screen
		// slot into a card index.
		int addfree=0;
		
		if (spot>=melds[0] && (melds[1]>0)) addfree=1;
		if (spot>=melds[0]+melds[1] && (melds[2]>0)) addfree++;
		if (spot>=melds[0]+melds[1]+melds[2] && (melds[3]>0)) addfree++;
		if (spot>=melds[0]+melds[1]+melds[2]+melds[3] && (melds[4]>0)) addfree++;
		if (spot>=melds[0]+melds[1]+melds[2]+melds[3]+melds[4] && (melds[5]>0)) addfree++;	
		
		return addfree;
		}	

	/** Adds an element at the end of playerdropcards. */
	public void addtoplayerdropcards(int addcard){	
		
		// Negative cards are ignored, and a card already in the list is not added a second time.
		int nextcard=0;
		boolean duplicate=false;
		
		if (addcard>=0){
		
		// Each pass walks from index 9 down and shifts a card into an empty slot on its left, so
		// after the passes the filled entries are contiguous from index 0 in their original order.
		for (int k=0;k<10;k++) {	
		for (int i=9;i>-1;i--)
			if (playerdropcards[i] == -1 && playerdropcards[i+1] > -1){
				playerdropcards[i] = playerdropcards[i+1];
				playerdropcards[i+1] = -1;
			}
		}
		
		// nextcard ends at the last filled index, or -1 for an empty list, so after the increment
		// the card lands right after the packed entries or at index 0.
		nextcard=-1;
		for (int i=0;i<11;i++){
			if (playerdropcards[i]>-1){
			if (playerdropcards[i]==addcard) duplicate=true;
			Log.i(TAG, ": addtoplayerdropcards : playerdropcards[i] " + i +"."+ playerdropcards[i]);
			nextcard=i;
		}}
		
		nextcard++;
		Log.i(TAG, ": addtoplayerdropcards : nextcard " + nextcard);
		if (!duplicate) playerdropcards[nextcard]=addcard;
		}
	}
	
	/** Removes a card from playerdropcards. */
	public void removefromplayerdropcards(int removecard){		
		
		// Only the last matching slot is cleared; the gap it leaves is closed by the next
		// addtoplayerdropcards.
		int removethis = -1;
		
		for (int i=0;i<11;i++){
			if (playerdropcards[i]==removecard) removethis=i;
		}

		if (removethis>-1) playerdropcards[removethis]=-1;
		
	}	

	/** Closes the gaps in tableaucards[]; returns the last position filled. */
	public int compacttableaucards(){
		
		// Returns the index that received the last shifted card, -1 when nothing moved. Example:
		// A,-1,B,C moves B to 1 in the first pass and C to 2 in the second, so it returns 2, the
		// last filled index. moveactivecard uses this to record where a placed card ended up.
		int moved=-1;
		for (int k=0;k<20;k++) {
			for (int i=24;i>-1;i--){				
				Log.i(TAG, "compacttableaucards()"+i+tableaucards[i]+tableaucards[i+1]);
				if (tableaucards[i]==-1 && tableaucards[i+1] >-1){
					tableaucards[i] = tableaucards[i+1];
					tableaucards[i+1] = -1;
					moved = i;
				}
			}
		}
		
		return moved;
	
	}	
		
	/** Closes the gaps in computerhandcards[]. */
	public void compactcomputercards(){
		
		// Same packing as compacttableaucards over eleven slots: the filled cards end contiguous
		// from index 0 in their order.
		for (int k=0;k<10;k++) {
		for (int i=9;i>-1;i--)
			if (computerhandcards[i]==-1
			 && computerhandcards[i+1] >-1){
				computerhandcards[i] = computerhandcards[i+1];
				computerhandcards[i+1] = -1;
			}
		}
	}		
	
	/** Closes the gaps in playerhandcards. */
	public void compactplayercards(){
		for (int k=0;k<10;k++) {
		for (int i=9;i>-1;i--)
			if (playerhandcards[i]==-1
			     && playerhandcards[i+1] >-1){
				playerhandcards[i] = playerhandcards[i+1];
				playerhandcards[i+1] = -1;
			}
		}		
	}	
	
	/** Clear the deck. */
	public void cleardeckcards(){
		
		for (int i=0;i<52;i++) deckcards[i]= -1;	
		
	}	

	/** Opens a gap in playerhandcards at position n. */
	public void uncompactplayercards(int n){
		// One pass from index 9 down to n moves each card right only into an empty neighbour, so a
		// gap opens at n when the cards from n onward are followed by an empty slot. Example:
		// a,b,c,-1 with n 1 becomes a,-1,b,c.
		for (int i=9;i>=n;i--)
			if (playerhandcards[i]>-1
			     && playerhandcards[i+1]==-1){
				playerhandcards[i+1] = playerhandcards[i];
				playerhandcards[i] = -1;
			}
		
		
	}

	/**
	 * Rows are applied in _id order to arrays that are not cleared here, so a slot without a saved
	 * row keeps its current value; the piles are expected to be reset first.
	 */
	public void getsavedgame(){
		
		MySQLiteHelper dbHelper   = new MySQLiteHelper(RemiApp.getAppContext());
		SQLiteDatabase database   = dbHelper.getWritableDatabase();
		String orderBy = "_ID ASC";
		Cursor cursor             = database.query("gamesaved",new String[]{"_id","location",
				"line","position","card"}, null, null, null, null, orderBy);
		cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	
    		Saved saved = SavedDataSource.cursorToSaved(cursor);
    	    
    	    // The location letter picks the target array: D deck, W waste, T tableau, H player
    	    // hand, C computer hand, M meld sizes.
    	    if (saved.location.equals("D")) fillsaveddeck(saved);
    	    if (saved.location.equals("W")) fillsavedwaste(saved);
    	    if (saved.location.equals("T")) fillsavedtableau(saved);
    	    if (saved.location.equals("H")) fillsavedhand(saved);
    	    if (saved.location.equals("C")) fillsavedcomp(saved);
    	    if (saved.location.equals("M")) fillsavedmelds(saved);
    	    cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        database.close();  		
		
	}	
	
	/**
	 * Writes one row per non-empty slot of each pile, opening and closing the data source around
	 * each pile; every meld size of 0 or more passes the test, so all seven sizes are written,
	 * zeros included.
	 */
	public void savegame(){
		
		SavedDataSource savedDataSource;
		savedDataSource = new SavedDataSource(RemiApp.getAppContext());
		savedDataSource.open();
	     for (int i=0;i<52 ;  i++) if (deckcards[i]           > -1) savedDataSource.createSaved("D",i,0,deckcards[i]);
	     savedDataSource.close();
	     savedDataSource.open();	    
	     for (int i=0;i<52 ;  i++) if (wastecards[i]          > -1) savedDataSource.createSaved("W",i,0,wastecards[i]);
	     savedDataSource.close();
	     savedDataSource.open();
	     for (int j=0;j<26 ;  j++) if (tableaucards[j]        > -1) savedDataSource.createSaved("T",0,j,tableaucards[j]);	     
	     savedDataSource.close();
	     savedDataSource.open();
	     for (int j=0;j<11;  j++ ) if (playerhandcards[j]     > -1) savedDataSource.createSaved("H",0,j,playerhandcards[j]);
	     savedDataSource.close();	  
	     savedDataSource.open();
	     for (int j=0;j<11;  j++ ) if (computerhandcards[j]   > -1) savedDataSource.createSaved("C",0,j,computerhandcards[j]);
	     savedDataSource.close();
	     savedDataSource.open();
	     for (int j=0;j<7;   j++ ) if (melds[j]> -1)             savedDataSource.createSaved("M",0,j,melds[j]);
	     savedDataSource.close();  
	}	
	
	/** Set up the hand rectangle. */
	public void setHand(int startx,int xsiz, int ysiz, int w, int h,int yoffset) {
		
		// Player cards overlap at half a card width along the bottom edge; computer cards step a
		// third of a width and sit half above the top edge. Example: startx 10 and xsiz 60 place
		// player slot 3 at x 100 to 160 and computer slot 3 at x 70 to 130.
		local_Xpos    = startx;
		local_Xsize   = xsiz;
		local_Ysize   = ysiz;
		local_bgrH    = h;
		local_Yoffset = yoffset;
		local_bgrW    = w;
		
		
		for (int i=0;i<11;i++) {
			playerhand[i].set(local_Xpos + local_Xsize*i/2, local_bgrH-local_Ysize, local_Xpos + local_Xsize*i/2+local_Xsize, local_bgrH );
		}	
		
		for (int i=0;i<11;i++) {
			computerhand[i].set(local_Xpos + local_Xsize*i/3, -local_Ysize/2, local_Xpos + local_Xsize*i/3+local_Xsize, local_Ysize/2);
		}		
		
	}	
	
	/** Set up the tableau, deck and waste rectangles. */
	public void setTableau(int startx,int xsiz, int ysiz, int w, int h, int yoffset) {	
				
		// These assignments overwrite the layout fields setHand filled, and local_Yoffset is
		// stored doubled.
		this.local_Xpos    = startx;
		this.local_Xsize   = xsiz;
		this.local_Ysize   = ysiz;

		this.local_bgrH    = h;
		local_Yoffset = yoffset*2;
		this.local_bgrW    = w;
		
		// Slots step w/32 pixels and are raised yoffset*8 above the bottom. Example: w 640, h 800,
		// ysiz 100 and yoffset 5 give a step of 20, and slot 0 spans y 660..760.
		int slotstep = w/32;
		for (int i=0;i<26;i++) {
			tableau[i].set(local_Xpos + slotstep*i, local_bgrH-local_Ysize-local_Yoffset*4, local_Xpos + slotstep*i+local_Xsize, local_bgrH-local_Yoffset*4 );
		}
		
		// The deck sits at the left edge, one card height above the bottom.
		deckRect.set(0, local_bgrH-local_Ysize*2, local_Xsize, local_bgrH-local_Ysize);
			
		for (int i=0;i<3;i++) {
		   // The waste rectangles sit one card height above the deck, each raised yoffset pixels
		   // more than the last.
		   wasteRect[i].set(0, local_bgrH-local_Ysize*3-yoffset*i, local_Xsize, local_bgrH-local_Ysize*2-yoffset*i);
		}
		
	}

	/** Checks player hand. */
	public int getplayerhand(int x) {return playerhandcards[x]; }
	public int getcomputerhand(int x) {return computerhandcards[x]; }
	public void  filltableaucard(int x,int card){ 
       tableaucards[x] = card; 
     }
	public int  gettableaucard(int x){ 
	       return tableaucards[x];
	     }	
	
	/** Returns the card, or -1 if it is already in found. */
	public int possibletomeld(int inputcard,int found[]){
		
		// found is read at indices 0 to 10, so it needs at least eleven entries.
		int melding=inputcard;
		
		for (int j=0;j<11;j++ ) {	
				if (found[j] == inputcard) melding = -1;
			}		
			
		return melding;		
	}
	
	/** Count player cards not in melds against the cards that can be melded. */
	public int playerevaluation(){
		
		// The array playermeld returns replaces the field, so the clearing loop only empties the
		// old array. The result is melded cards plus 10 minus the player's card count: a ten-card
		// hand with seven melded gives 7, and an eleven-card hand with three melded gives 2.
		for (int i=0;i<11;i++) playerevaluation[i] = -1;
		playerevaluation = playermeld();
		
		int melded=0;
		for (int i=0;i<11;i++)
			if (playerevaluation[i]>-1) melded++;
		melded += 10;
		
		return melded - count_cards(4);
	}
	
	/** Find the sets of four and three in the player hand. */
	public int[] playermeld(){
		
		// card has 13 entries because checkmelding scans 13; slots past the group stay -1 so only
		// the group counts. Accepted groups are appended to return_card, and possibletomeld turns
		// any card already used into -1, so no card joins two groups.
		int[] card= {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
		int[] types= {0,0,0,0};
		int[] return_card= new int[11];
		for (int i=0;i<11;i++ ) return_card[i] = -1;
		int found=0,place=0,temp;
		
		// Up to two four-card groups are searched for, then up to three three-card groups, each
		// search restarting from the first combination.
		for (int x=0;x<2;x++) {
			found=0;
		fourloop:
		for (int i=0;i<7;i++ )
		     for (int j=i+1;j<8;j++ )
		    	for (int h=j+1;h<9;h++ ) {
		    	 	// q starts at j+1, so q can equal h; the index check below leaves card at -1
		    	 	// for those and they are rejected. Only hand slots 0 to 9 are tried.
		    	 	for (int q=j+1;q<10;q++ ) {
		    	 		
		    	 		for (int g=0;g<13;g++ ) card[g]=-1;
		    	 		if (i!=j && i!=h && i!=q && j!=h && j!=q && h!=q) {
		    	 			card[0] = possibletomeld(playerhandcards[i],return_card);
		    	 			card[1] = possibletomeld(playerhandcards[j],return_card);
		    	 			card[2] = possibletomeld(playerhandcards[h],return_card);
		    	 			card[3] = possibletomeld(playerhandcards[q],return_card);
		    	 		}
		    	 		
		    	 		if (card[0] > -1 && card[1] > -1 && card[2] > -1 && card[3] > -1) {
		    	 			// A set is four cards with the same value modulo 13 that checkmelding
		    	 			// accepts.
		    	 			if (card[0]%13 == card[1]%13 && card[0]%13 == card[2]%13 && card[0]%13 == card[3]%13 && checkmelding(card)
		    	 			  && card[0] > -1 && card[1] > -1 && card[2] > -1 && card[3] > -1)
		    	 				found=4;
		    	 			
		    	 			// Above play level 1, four cards with the same quotient by 13 are
		    	 			// tried as a run: three bubble passes sort them and they must be
		    	 			// consecutive, as in 14, 15, 16, 17.
		    	 			if (found==0 && card[0]/13 == card[1]/13 && card[0]/13 == card[2]/13
		    	 			  && card[0]/13 == card[3]/13 && GameActivity.current_play_level >1) {
		    	 				for(int d=0;d<3;d++) {
		    	 				if (card[0]>card[1]) {temp=card[0]; card[0]=card[1];card[1]=temp;}
		    	 				if (card[1]>card[2]) {temp=card[1]; card[1]=card[2];card[2]=temp;}
		    	 				if (card[2]>card[3]) {temp=card[2]; card[2]=card[3];card[3]=temp;}
		    	 				}
		    	 				if (card[0]+1==card[1] && card[0]+2==card[2] && card[0]+3==card[3]) found=4;
		    	 			}
		    	 		}
		    	 		if (found==4) break fourloop;
		    	 	}
		    	}
			
			// A failed search clears card so nothing is appended below.
			if (found!=4) {
				for (int i=0;i<11;i++ ) card[i] = -1;
			}
			// pre is the last filled index of return_card, so the group is written right after it;
			// with four cards already at 0 to 3 the next go to 4 onward.
			int pre = -1;
			for (int j=0;j<10;j++ ) if (return_card[j]!=-1) pre = j;
			if (card[0] > -1 && found==4) {
				return_card[pre+1]=card[0];
				return_card[pre+2]=card[1];
				return_card[pre+3]=card[2];
				return_card[pre+4]=card[3];
				types[place]=4;
				place++;
			}
		}
		
		// Sets of three.
		for (int x=0;x<3;x++) {
			// The three-card loops stop at the first empty hand slot, since a -1 ends each for
			// condition.
			found=0;
		threeloop:
		for (int i=0;i<8 && playerhandcards[i]>-1;i++ )
			for (int j=i+1;j<9 && playerhandcards[j]>-1;j++ )
				for (int h=j+1;h<10 && playerhandcards[h]>-1;h++ ) {
					
					for (int g=0;g<11;g++ ) card[g]=-1;
					if (i!=j && i!=h && j!=h) {
						card[0] = possibletomeld(playerhandcards[i],return_card);
						card[1] = possibletomeld(playerhandcards[j],return_card);
						card[2] = possibletomeld(playerhandcards[h],return_card);
					}
					// A card already used in a group or an empty slot rules out this combination.
					if (card[0] <= -1 || card[1] <= -1 || card[2] <= -1) continue;
					
					if (card[0]%13 == card[1]%13 && card[0]%13 == card[2]%13 && checkmelding(card)
					  && card[0] > -1 && card[1] > -1 && card[2] > -1)
						found=3;
					
					// The run test mirrors the four-card one: two bubble passes sort three cards
					// of one quotient by 13, which must then be consecutive.
					if (found==0 && card[0]/13 == card[1]/13 && card[0]/13 == card[2]/13
					  && GameActivity.current_play_level >1) {
						for(int d=0;d<2;d++) {
						if (card[0]>card[1]) {temp=card[0]; card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1]; card[1]=card[2];card[2]=temp;}
						}
						if (card[0]+1==card[1] && card[0]+2==card[2]) found=3;
					}
					if (found==3) break threeloop;
				}
			
			if (found!=3) {
				for (int i=0;i<11;i++ ) card[i] = -1;
			}
			int pre = -1;
			for (int j=0;j<10;j++ ) if (return_card[j]!=-1) pre = j;
			if (card[0] > -1 && found==3) {
				return_card[pre+1]=card[0];
				return_card[pre+2]=card[1];
				return_card[pre+3]=card[2];
				types[place]=3;
				place++;
			}
		}
		
		return return_card;
	}
	
	/**
	 * Runs the same group search as playermeld over all eleven computer slots, with q starting
	 * after h so all four indices differ. Afterwards return_card may be cleared in part by
	 * repair_prepared_melds, and groups that checkmelding links to the previous group are
	 * reversed.
	 */
	public int[] computermeld(){
		
		int[] card= new int[13];
		int[] return_card= new int[11];
		for (int i=0;i<11;i++ ) {
			return_card[i] = -1;		
		}	
		// types records the size of each accepted group in order and place counts the groups; both
		// drive the reordering at the end.
		int[] types= new int[5];	
		int[] sorttypes= new int[13];
		for (int i=0;i<5;i++ )types[i] =0;
		int found=0,place=0,temp;
		
		for (int x=0;x<2;x++) {
			for (int g=0;g<13;g++ ) card[g]=-1;
			found=0;
		fourloop:
		for (int i=0;i<8;i++ )
		     for (int j=i+1;j<9;j++ )
		    	for (int h=j+1;h<10;h++ ) 
		    	 	for (int q=h+1;q<11;q++ ) {
	                    
	                    if (i!=j && i!=h && i!=q && j!=h && j!=q && h!=q) {
				    	 card[0] = possibletomeld(computerhandcards[i],return_card);
			    		 card[1] = possibletomeld(computerhandcards[j],return_card);
			    		 card[2] = possibletomeld(computerhandcards[h],return_card);
			    		 card[3] = possibletomeld(computerhandcards[q],return_card);
	                    }		    		
		    		
	                if (card[0] > -1 && card[1] > -1 && card[2] > -1 && card[3] > -1) {
	                if(card[0]%13 == card[1]%13 &&            card[0]%13 == card[2]%13 &&   card[0]%13 == card[3]%13 && checkmelding(card) 
	                  && card[0] > -1 && card[1] > -1 && card[2] > -1 && card[3] > -1
	                 ) {
	                	    found=4;	                	    
	                	   }

		    		
	                if ((found==0) &&
		    			 card[0]/13 == card[1]/13
		    			&& card[0]/13 == card[2]/13
		    			&& card[0]/13 == card[3]/13  && GameActivity.current_play_level >1 ) {	                
		    			
		    			for(int d=0;d<3;d++) {			
		    			if (card[0]>card[1]) {temp=card[0]; card[0]=card[1];card[1]=temp;}
		    			if (card[1]>card[2]) {temp=card[1]; card[1]=card[2];card[2]=temp;}
		    			if (card[2]>card[3]) {temp=card[2]; card[2]=card[3];card[3]=temp;}
		    			}
		    			if ( card[0]+1==card[1] &&  card[0]+2==card[2]&&  card[0]+3==card[3]) {
		    				found=4;
		    				}
		    			    }
	                }
	                if (found==4) break fourloop;
                	  }
		    		
		            if (found!=4 ) {                    
		            	for (int i=0;i<11;i++ ) {
		            		card[i] = -1;
		            	}
	                }
		    		 int pre = -1;	               
	                  for (int j=0;j<10;j++ ) {		
	                   if (return_card[j]!=-1 ) { 
	                	   pre = j;
	                	   }
	                  }
	                  
	                  if (card[0] > -1 && found==4  ) {
	                	   return_card[pre+1]=card[0];
	                	   return_card[pre+2]=card[1];
	                	   return_card[pre+3]=card[2];
	                	   return_card[pre+4]=card[3];
	                	   types[place]=4;
	                	   place++;
	                	   
	                  }		    					      
	            
	       }		
			// Sets of three.
		for (int x=0;x<3;x++) {
			for (int g=0;g<13;g++ ) card[g]=-1;
			found=0;
		threeloop:		
		for (int i=0;i<9;i++ )
			for (int j=i+1;j<10;j++ )
				for (int h=j+1;h<11;h++ ) {
		    			
			    	 card[0] = possibletomeld(computerhandcards[i],return_card);
		    		 card[1] = possibletomeld(computerhandcards[j],return_card);
		    		 card[2] = possibletomeld(computerhandcards[h],return_card);
		    		 if (card[0] <= -1 || card[1] <= -1 || card[2] <= -1) continue;
	     		
	                if(card[0]%13 == card[1]%13 &&            card[0]%13 == card[2]%13 && checkmelding(card) 
	                  && card[0] > -1 && card[1] > -1 && card[2] > -1 
	                 ) {
	                	    found=3;	               
	                	   }
	    		
	                if ((found==0) &&
		    			 card[0]/13 == card[1]/13
		    			&& card[0]/13 == card[2]/13  && GameActivity.current_play_level >1 ) {	   	                
		    			for(int d=0;d<2;d++) {			
		    			if (card[0]>card[1]) {temp=card[0]; card[0]=card[1];card[1]=temp;}
		    			if (card[1]>card[2]) {temp=card[1]; card[1]=card[2];card[2]=temp;}
		    			}		    			
		    			if ( card[0]+1==card[1] &&  card[0]+2==card[2]) {
		    				found=3;
		    				}			    	 
		    	    	 }
	                if (found==3) break threeloop;
                	  }  		    		 
		    		
	            
	            if (found!=3 ) {                    
	                	for (int i=0;i<11;i++ ) card[i] = -1;
	                }
	                  int pre = -1;
	                  for (int j=0;j<10;j++ ) if (return_card[j]!=-1 ) pre = j;
	                  if (card[0] > -1 && found==3  ) {
	                	   return_card[pre+1]=card[0];
	                	   return_card[pre+2]=card[1];
	                	   return_card[pre+3]=card[2];
	                	   types[place]=3;
	                	   place++;
	                  
	                  }
	     }
		
		
		// The counts match only when every computer card sits in some group; then
		// repair_prepared_melds clears part of return_card using the group sizes.
		if(count_cards(5)== count_prepared_melds(return_card)) return_card = repair_prepared_melds(return_card,types);
		
		// Reverse the next set when it continues the previous one.
		int start=-1;
		for (int i=0;i<place-1;i++ ) 
		{
			// start advances to the last index of group i. Example: with groups of 3 and 4, start
			// is 2, so card[0] is return_card[2] and card[1] is return_card[3], the first card of
			// the next group.
			start=start+types[i];
			card[0] = return_card[start];
			card[1] = return_card[start+1];
			// When checkmelding accepts card, whose first two entries now hold those two cards,
			// group i+1 is written back in reverse through sorttypes and the two sizes in types
			// swap places.
			if(checkmelding(card)) {
				for (int v=0;v<13;v++ ) sorttypes[v] = -1;
				  for (int v=0;v<types[i+1];v++ ) {
					  sorttypes[types[i+1]-v-1] = return_card[start+1 + v];
				  }
				  for (int w=0;w<types[i+1];w++ ) {
				  return_card[start+1+w] = sorttypes[w];
				  }
				temp=types[i];
				types[i]=types[i+1];
				types[i+1]=temp;
			}	
		}
		
	return return_card;
	}	
	/**
	 * Works on a copy, so the array passed in is left unchanged; only sets[0] to sets[2] are read.
	 */
	public int[] repair_prepared_melds(int start[],int sets[]){

        int fixed[]=new int[11];
        for (int i=0;i<11;i++ )
         fixed[i] = start[i];
        
        // firstslot is the sum of the positive sizes in sets[0..2] minus the last positive size,
        // and cards is that last size. Slots firstslot..cards-1 are cleared. Example: sets {3,0,0}
        // clears 0..2, and sets {4,3,3} clears nothing.
        int firstslot=0;
        int cards=0;        
        
        for (int i=0;i<3;i++ ) {        	

        	if (sets[i]>0) {
        		cards = sets[i];
        		firstslot+=sets[i];
        	}
        	
        }
        	
        firstslot=firstslot-cards;
        
        for (int i=firstslot;i<cards;i++ ) {        	

        		fixed[i] =-1;
        	
        }
        
        return fixed;
        
    	}

	/**
	 * Scores a hand by links among its cards, summing slots 0 to 9; deal compares the two hands
	 * with it at play level 3. Each card gains 2 for every other card with the same value modulo
	 * 13 and 10 for every ordered pair of other cards completing such a trio, with further bonuses
	 * from same-quotient cards whose swapped values test consecutive. Example: cards 0, 13 and 26,
	 * in a hand whose other cards share neither value modulo 13 nor quotient by 13 with them,
	 * score 2+2+10+10 = 24 each.
	 */
	public int evaluate_hand(int x[]){	
		int playerevaluation[]=new int[13];
		int card[]= new int[13];	
		int strength=0;
		int temp;
		
		for (int i=0;i<11;i++){	playerevaluation[i] = 0;}	
		for (int i=0;i<13;i++){	card[i] = -1;}
		for (int i=0;i<11;i++ ) {	
			if (x[i]>-1)
			 for (int j=0;j<11;j++ ) {	
				if (x[j]>-1) {
					if (i!=j && x[i]%13 == x[j]%13) playerevaluation[i]   += 2;
					if ( x[i]/13==x[j]/13 ) {
						card[0]=x[i];			
						card[1]=x[j];
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] ) playerevaluation[i]   += 2;
					}
					for (int k=0;k<11;k++ ) {	
					 if (x[k]>-1) {	
					  if (i!=j && x[i]%13 == x[j]%13 && i!=k && j!=k && x[i]%13 == x[k]%13) {
						  playerevaluation[i]   += 10;
						  }
					
					  if ( x[i]/13==x[j]/13 && x[i]/13==x[k]/13 ) {
						
						card[0]=x[i];			
						card[1]=x[j];
						card[2]=x[k];				
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] && card[0]+2 ==  card[2]) 
							playerevaluation[i]  += 10;
							}	
					  
					 	}}}}}
		// Only slots 0 to 9 are summed, which covers the ten cards deal fills.
		for (int i=0;i<10;i++ ) {	
			strength = strength+playerevaluation[i];
			}
		
		return strength;	
	}	

	public void evaluate_sets(int losing){	
	    // losing is 1 or 2 when choosing a discard, 0 when choosing the draw source.
		int card[] = {-1,-1,-1};
		int temp;
		for (int i=0;i<13;i++ )
		evaluate_sets[i] = 0;
		
		// With more than three computer cards, losing 1 scores each card by its links inside the
		// computer hand, 2 per matching partner and 10 per completing pair, then adds smaller
		// weights for links with the player's cards.
		if ( losing == 1 && count_cards(5) > 3) {		
			
		/**Evaluate capacity of cards in computerhand to form sets. */ 		
		for (int i=0;i<11;i++) {
			if ( computerhandcards[i] >-1) {
			for (int j=0;j<11;j++ ) {	
			if (computerhandcards[j]>-1) {
					if (i!=j && computerhandcards[i]%13 == computerhandcards[j]%13) 
						evaluate_sets[i]   += 2;
					if ( computerhandcards[i]/13==computerhandcards[j]/13 ) {
						card[0]=computerhandcards[i];			
						card[1]=computerhandcards[j];
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] ) 
							evaluate_sets[i]   += 2;
					}
					for (int k=0;k<11;k++ ) {	
					 if (computerhandcards[k]>-1) {	
					  if (i!=j && computerhandcards[i]%13 == computerhandcards[j]%13 && i!=k && j!=k && computerhandcards[i]%13 == computerhandcards[k]%13) {
						  evaluate_sets[i]   += 10;
						  }
					
					  if ( computerhandcards[i]/13==computerhandcards[j]/13 && computerhandcards[i]/13==computerhandcards[k]/13 ) {
						
						card[0]=computerhandcards[i];			
						card[1]=computerhandcards[j];
						card[2]=computerhandcards[k];				
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] && card[0]+2 ==  card[2]) 
							evaluate_sets[i]  += 10;
							}	
					  
					}}}				
					/**Do not discard last card from waste. */ 
					if(lastfromwaste == computerhandcards[i]) evaluate_sets[i] =888;
				} 
			
			} 
		}
		/**Evaluate capacity of cards in computerhand to form sets with cards in playerhand. */
		for (int i=0;i<11;i++) {
			if (computerhandcards[i]>-1) {
			 for (int j=0;j<11 && playerhandcards[j]>-1;j++ ) {	
				if (computerhandcards[i]%13 == playerhandcards[j]%13) 
					evaluate_sets[i]   += 1;
				if ( computerhandcards[i]/13==playerhandcards[j]/13 ) {
					card[0]=computerhandcards[i];			
					card[1]=playerhandcards[j];
					if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
					if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
					if (card[0]+1 ==  card[1] ) 
						evaluate_sets[i]   += 1;
				}
				for (int k=0;k<11 && playerhandcards[k]>-1;k++ ) {	
				  if (computerhandcards[i]%13 == playerhandcards[j]%13 && j!=k && computerhandcards[i]%13 == playerhandcards[k]%13) {
					  evaluate_sets[i]   += 5;
					  }				  
				  if ( computerhandcards[i]/13==playerhandcards[j]/13 && computerhandcards[i]/13==playerhandcards[k]/13 ) {					
					card[0]=computerhandcards[i];			
					card[1]=playerhandcards[j];
					card[2]=playerhandcards[k];				
					if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
					if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
					if (card[0]+1 ==  card[1] && card[0]+2 ==  card[2]) 
						evaluate_sets[i]  += 5;
						}				  
				  }} 
				/**Do not discard last card from waste. */ 
				if(lastfromwaste == computerhandcards[i])evaluate_sets[i] =888; 
				}}}
		
		
		// With at most three computer cards, losing 2 scores only links with the player's hand
		// plus 10 minus the card's value, so high-value cards score lowest. Example: an unlinked
		// card valued 10 scores 0 and one valued 2 scores 8.
		if (losing == 2 && count_cards(5) < 4) {		
			
 		/**Evaluate capacity of cards in computerhand to form sets with cards in playerhand. */
		for (int i=0;i<11;i++) {
			if (computerhandcards[i]>-1) {
			 for (int j=0;j<11 && playerhandcards[j]>-1;j++ ) {	
				if (computerhandcards[i]%13 == playerhandcards[j]%13) 
					evaluate_sets[i]   += 1;
				if ( computerhandcards[i]/13==playerhandcards[j]/13 ) {
					card[0]=computerhandcards[i];			
					card[1]=playerhandcards[j];
					if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
					if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
					if (card[0]+1 ==  card[1] ) 
						evaluate_sets[i]   += 1;
				}
				for (int k=0;k<11 && playerhandcards[k]>-1;k++ ) {	
				  if (computerhandcards[i]%13 == playerhandcards[j]%13 && j!=k && computerhandcards[i]%13 == playerhandcards[k]%13) {
					  evaluate_sets[i]   += 5;
					  }				  
				  if ( computerhandcards[i]/13==playerhandcards[j]/13 && computerhandcards[i]/13==playerhandcards[k]/13 ) {					
					card[0]=computerhandcards[i];			
					card[1]=playerhandcards[j];
					card[2]=playerhandcards[k];				
					if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
					if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
					if (card[0]+1 ==  card[1] && card[0]+2 ==  card[2]) 
						evaluate_sets[i]  += 5;
						}				  
				  }} 
			 evaluate_sets[i] += 10-GameActivity.gameview.cards.getCardValue(computerhandcards[i]);
			 /**Do not discard last card from waste. */ 
			 if(lastfromwaste == computerhandcards[i]) evaluate_sets[i] =888;
			 }}}		
			
		/**Evaluate capacity of cards in computerhand to form sets. */ 
		if ( losing == 0) {		
			
		// losing 0 scores the computer hand the same way as losing 1 does, then fills the two draw
		// entries below.
		for (int i=0;i<11;i++) {
			if ( computerhandcards[i] >-1) {
			for (int j=0;j<11;j++ ) {	
			if (computerhandcards[j]>-1) {	
					if (i!=j && computerhandcards[i]%13 == computerhandcards[j]%13) 
						evaluate_sets[i]   += 2;
					if ( computerhandcards[i]/13==computerhandcards[j]/13 ) {
						card[0]=computerhandcards[i];			
						card[1]=computerhandcards[j];
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] ) 
							evaluate_sets[i]   += 2;
					}
					for (int k=0;k<11;k++ ) {	
					 if (computerhandcards[k]>-1) {	
					  if (i!=j && computerhandcards[i]%13 == computerhandcards[j]%13 && i!=k && j!=k && computerhandcards[i]%13 == computerhandcards[k]%13) {
						  evaluate_sets[i]   += 10;
						  }
					
					  if ( computerhandcards[i]/13==computerhandcards[j]/13 && computerhandcards[i]/13==computerhandcards[k]/13 ) {
						
						card[0]=computerhandcards[i];			
						card[1]=computerhandcards[j];
						card[2]=computerhandcards[k];				
						if (card[0]>card[1]) {temp=card[0];card[0]=card[1];card[1]=temp;}
						if (card[1]>card[2]) {temp=card[1];card[1]=card[2];card[2]=temp;}
						if (card[0]+1 ==  card[1] && card[0]+2 ==  card[2]) 
							evaluate_sets[i]  += 10;
							}	
					  
					}}}				
				} 
			
			} 
		
		
		}
		/**Evaluate interest in taking card from waste as first priority. */ 		
		for (int i=0;i<11;i++){	
		 // Each computer card matching the waste top modulo 13 and scoring under 10, so not yet
		 // part of a trio, adds 3 to entry 11 plus 1 for each deck card from index 1 on with that
		 // value modulo 13.
		 if (wastecards[0]%13 == computerhandcards[i]%13 && evaluate_sets[i]<10) {
			 evaluate_sets[11] += 3;
			 for (int j=1;j<52;j++)
					  if (deckcards[j]>-1												
						&& deckcards[j]%13 == computerhandcards[i]%13)
					  evaluate_sets[11]++;					  
				 }
		 /**Evaluate interest in taking card from deck as second priority. */
		 if (deckcards[0]%13 == computerhandcards[i]%13 && GameActivity.current_play_level >1) {
				 evaluate_sets[12] += 3;
				 for (int k=1;k<52;k++)
					  if (deckcards[k]>-1												
						&& deckcards[k]%13 == computerhandcards[i]%13)
					  evaluate_sets[12]++;					
				 }				
			}
		
		}
		
	}		
	
	/**Choose the weakest card in computer hand as discard. */
	public int auto_discard(){
		
		// The scoring mode depends on hand size: evaluate_sets(1) for more than three cards,
		// otherwise evaluate_sets(2).
		int lowest=999;
		int bestcard=-1;
		
		if (count_cards(5) > 3)
			evaluate_sets(1);
		else
			evaluate_sets(2);
		
		// The minimum is taken over the filled slots from index 0 up to the first empty one.
		for (int i=0;i< 11 && computerhandcards[i]>-1;i++){			
			if (evaluate_sets[i] < lowest) 
				  lowest=evaluate_sets[i];
				}

		
		// The last slot holding that minimum wins, skipping empty slots and the card last taken
		// from the waste; -1 comes back when no slot qualifies.
		for (int i=0;i< 11;i++) {
		if (evaluate_sets[i] == lowest && lastfromwaste != computerhandcards[i] && computerhandcards[i]!=-1) 
			bestcard=computerhandcards[i];
		}

		return bestcard;
	}		

	
	/** Return location for tableau position. */
	public Rect getTableau(int x) {	
		// Adds one blank screen slot per meld boundary at or before x so melds show apart.
		// Example: melds {3,4,0,...} maps x 2 to slot 2 and x 3 to slot 4, while x 7 passes all
		// six sums, since each zero size repeats 7, and lands on slot 13. Slots past 25 are
		// clamped.
		int meldcompact = 0;
		if (x >=    melds[0])                                                    meldcompact  = 1;
		if (x >=    melds[0] + melds[1])                                         meldcompact++; 
		if (x >=    melds[0] + melds[1] + melds[2])                              meldcompact++; 
		if (x >=    melds[0] + melds[1] + melds[2] + melds[3])                   meldcompact++;
		if (x >=    melds[0] + melds[1] + melds[2] + melds[3] + melds[4])        meldcompact++;
		if (x >=    melds[0] + melds[1] + melds[2] + melds[3] + melds[4] + melds[5]) meldcompact++;
		
		// x 0 passes x >= melds[0] whenever melds[0] is 0, so it is pinned to slot 0.
		if (x == 0) meldcompact = 0;
		x=x+meldcompact;

		if (x > 25) x=25;
		
		return tableau[x]; 	
		
	}
	
	/** Return location for playerhand position. */
	public Rect getHand(int x) {	
		return playerhand[x];     	
	}
	
	/** Return location for computer hand position. */
	public Rect getcomputerHand(int x) {	
		return computerhand[x];     
	}
	
	/** Return location for deck position. */
	public Rect getDeck() {
		return deckRect;
	}

	/** Return location for waste position. */
	public Rect getWaste(int x) {		
		return wasteRect[x];
	}

	/** Moves deck cards from position 24 on to the tableau. */
	public void decktotableau(Cards deck){
		// Deck indices 24 to 49 fill the 26 tableau slots face up, then indices 24 to 51 are
		// emptied, leaving the deck at 0 to 23.
		int j=24;
		for (int i=0;i<26;i++) {			
			tableaucards[i] = deckcards[j+i];			
			if (deckcards[j+i] > -1) deck.cards_face[deckcards[j+i]] = 1;
		}
		
		for (int i=24;i<52;i++)
			deckcards[i] = -1;
	}	

	/** Deal player and computer hands and the first waste card. */
	public void deal(Cards deck){
		// Deck indices 32 to 51 alternate, player first, so the player gets the even indices and
		// the computer the odd ones; index 31 opens the waste and 31 to 51 are emptied, leaving 31
		// cards at 0 to 30. Every dealt index must hold a card, since each one indexes cards_face.
		int j=32;		
		for (int i=0;i<10;i++) {			
			playerhandcards[i] = deckcards[j++];
			deck.cards_face[playerhandcards[i]] = 1;
			computerhandcards[i] = deckcards[j++];
			deck.cards_face[computerhandcards[i]] = 1;			
		}	
		wastecards[0] = deckcards[31];
		deck.cards_face[wastecards[0]] = 1;
		
		for (int i=31;i<52;i++)
			deckcards[i] = -1;
		
		// At play level 3 the hands are swapped whenever evaluate_hand rates the player's hand
		// higher, so the computer ends up with the higher-rated hand.
		if (evaluate_hand(playerhandcards) > evaluate_hand(computerhandcards) && GameActivity.current_play_level == 3) 
		change_hands();

	}	
	
	/** Change player hand to computer hand. */
	public void change_hands(){
		int x;
		
		// Only slots 0 to 9 are swapped, the ones deal fills.
		for (int i=0;i<10;i++) {
			x=playerhandcards[i];
			playerhandcards[i] = computerhandcards[i];
			computerhandcards[i] = x;
		}
	
	}	
	
	/** Waste card added to deck at top. */
	public void wastetodeck(){

		// Each waste card, read from index 0 up, is pushed onto the deck top, so the order
		// reverses: waste a,b,c puts c,b,a on top of the deck.
		int endofwaste=-1;
		
		for (int i=0;i<52;i++)
			if (wastecards[i]>-1) 
				{endofwaste=i;
				moveindeckdown();
				deckcards[0]=wastecards[endofwaste];
				wastecards[endofwaste] =-1;}		
		
	}
	
	/** Undo deckcard added to waste at top. */
	public void undo_decktowaste(Cards deck){
		// The waste top goes back onto the deck top, the remaining waste cards move up one, and
		// the new top three are turned face up.
		if (wastecards[0]>-1){	
		moveindeckdown();
		deckcards[0]=wastecards[0];
		wastecards[0] =-1;
		moveinwasteup();
		if (wastecards[0]>-1)deck.cards_face[wastecards[0]] = 1;
		if (wastecards[1]>-1)deck.cards_face[wastecards[1]] =1;
		if (wastecards[2]>-1)deck.cards_face[wastecards[2]] =1;
		}
	}
	
	/** Undo meld - compact melds. */
	public void undo_meld(int location){		
		
		// Finds the meld whose range covers tableau index location and shrinks it by one. Example:
		// melds {3,4} with location 5 passes meld 0 with counter 3 and cuts meld 1 to 3; an index
		// past every meld changes nothing.
		int counter=0;
		for (int i=0;i<7;i++){
			if (location<counter+melds[i]) {
			melds[i] =melds[i]-1;
			i=7;
			}
			else counter = counter + melds[i];
		}	
	}		
	
	/** Undo handtotableau card added with side effects. */
	public void undo_handtotableau(Cards deck,AMove move){		
		
		// Check if the source was inserted in player hand - if not, insert again.
		if (playerhandcards[move.sourcex] >-1) uncompactplayercards(move.sourcex);
		
		// If the card's old hand slot has been refilled, uncompactplayercards has just opened a
		// gap there. The card then returns to the hand and leaves the tableau, the drop list and
		// the meld count, and the tableau is packed again.
		playerhandcards[move.sourcex] =move.card;
		tableaucards[move.targety] =-1;
		removefromplayerdropcards(move.card);
		//Remove meld if at end of tableaucards[]
		undo_meld(move.targety);
		compacttableaucards();
		// Undo is switched off once GameActivity.cardsinmove drops to 0.
		GameActivity.cardsinmove--;
		if (GameActivity.cardsinmove==0) GameActivity.undoenabled=false;
	}
	
	/** Undo wastetotableau card added . */
	public void undo_wastetotableau(Cards deck,AMove move){		
		
		// The card goes back on the waste top, pushing the other waste cards down one.
		moveinwastedown();
		wastecards[0] =move.card;
		tableaucards[move.targety] =-1;
		undo_meld(move.targety);
		compacttableaucards();
		
	}
	
	/** Undo tableau to tableau move. */
	public void undo_tableautotableau(Cards deck,AMove move){		
		
		// move.face holds the face state saved by removeactivecard for the card below the source
		// slot, so the card beneath shows as it did before the move.
		int oldface=-1;
		tableaucards[move.sourcey] =move.card;
		tableaucards[move.targety] =-1;		
		if (move.sourcey-1 > -1) oldface = tableaucards[move.sourcey-1];
		if (oldface >  -1) deck.cards_face[oldface] = move.face;	

		
	}
	
	/** Check if a card is active on tableau (move in temporary state). */
	public boolean cardisactive(int j, Cards deck){		
		
		// A tableau card counts as active only while the top of moveStack is a hand-to-tableau
		// move of that same card.
		boolean active = false;
		AMove cardisactive_move;
		
		if (j > -1) {
		int selectedcard=tableaucards[j];
		
		if (!GameActivity.moveStack.empty() && selectedcard > -1) {					
			cardisactive_move = GameActivity.moveStack.peek();
			if (cardisactive_move.source.equals("H") && 
			   (cardisactive_move.target.equals("T")) ) {
			    if (cardisactive_move.card == selectedcard)
			    active = true;
			    }
			  }
		}
		
		return active;
	}	

	/** Checks if the game is over. */
	public boolean iscompleted(){
		
		boolean completed = false;
		
		// Play ends when either hand is empty or stock_number passes 2; the bitwise | evaluates
		// every count.
		if ((count_cards(4)==0) | (count_cards(5)==0) | (GameActivity.stock_number > 2)) completed = true;
		
		if (completed) Log.i(TAG, ": iscompleted() : " + completed);
		
		return completed;
	}
	
	/** Checks if there is a spot with no card present on tableau. */
	public boolean possibleontableau(int j, Cards deck, int card){		
		// A slot qualifies only when it is empty and, after subtracting meld gaps, it is at or
		// past the number of tableau cards. Example: five cards with melds {3,2}: addfree gives 1
		// for both slots 5 and 6, so slot 5 gives 4 and fails while slot 6 gives 5 and passes if
		// empty. Nothing qualifies once the player's hand is empty.
		boolean possible =  tableaucards[j] == -1
				&& (j-addfree(j)) >=count_cards(2);
       
		if (count_cards(4) < 1) possible =  false;
			
		return  possible;
	}
		
	/** Checks if the card can be discarded to waste. */
	public boolean possibleonwaste(int state,boolean phase1end, int card){		
		
		// The card last taken from the waste is refused with a toast. Before phase 1 ends a
		// discard needs every meld complete, and checkmeldcomplete ends the phase when that holds.
		boolean possible =  false;
		
		// In game it is not possible to discard same card in the same turn
		if (lastfromwaste == card) {
		  Context context = RemiApp.getAppContext();
		  CharSequence text = context.getResources().getString(R.string.discard_rule);
		  int duration = Toast.LENGTH_SHORT;
		  Toast toast = Toast.makeText(context, text, duration);
		  toast.show();       
		}
		else {
		 if (!phase1end) possible =  checkmeldcomplete();
		 if (phase1end)  possible =  true;
		 Log.i(TAG, ": possibleonwaste : " + possible +  phase1end);
		}
		return possible;	
			
	}	
	
	public boolean checkmeldcomplete(){
		
		// A meld with one or two cards is incomplete; sizes 0 and 3 or more pass. Each true result
		// also calls GameActivity.endphase1.
		boolean meldcomplete = true;
		
		for (int i=0;i<7;i++) 
			if ((melds[i] > 0) && (melds[i] < 3)) 
				meldcomplete = false;
		
		if (meldcomplete) GameActivity.endphase1();
		
		return meldcomplete;	
			
	}	
	
	/** See if discard pile to hand or from hand to discard pile is possible. */
	public int possibleonhand(){		
		
		// Returns the highest empty player slot, or -1 when the hand is full or GameActivity.phase
		// is above 0, so a slot is offered only in phase 0.
		int index=-1;
		for (int i=0;i<11;i++){
			if(playerhandcards[i]  == -1) index=i;}
		
		if (GameActivity.phase > 0) index=-1;
			
		return index;			
	}	
	
	/** See if discard pile to hand or from hand to discard pile is possible. */
	public int possibleonhandreturn(){		
		
		// Same as possibleonhand but in any phase.
		int index=-1;

		for (int i=0;i<11;i++) {
			if(playerhandcards[i]  == -1) index=i;
			}	
		
		return index;	
			
	}	
	
	/** See if discard to hand or from computer hand to discard pile is possible. */
	public int possibleoncomputer(){		
		
		// Same as possibleonhand for the computer hand.
		int index=-1;
		
		for (int i=0;i<11;i++) {
			if(computerhandcards[i]  == -1) index=i;
			}	
		
		if (GameActivity.phase > 0) index=-1;
			
		return index;			
	}	
	
	/** Checks if playerhand is empty. */
	public boolean ishandempty(){		
		
		// Empty only when all eleven slots are -1.
		boolean empty= false;
		int emptyhand = 0;
	
		for (int i=0;i<11;i++)
			if(playerhandcards[i]  == -1) emptyhand++;		
		
		if (emptyhand > 10) empty= true;
			
		return empty;	
			
	}		
	
	public int calculate_addspot(int i){

       // Returns the index just after meld i, where a card added on the right goes; -1 for i
       // outside 0 to 5. Example: melds {3,4} gives 3 for i 0 and 7 for i 1.
       int addspot = -1;
	   switch (i)   { 
	   case 0:addspot = melds[0];break;   
	   case 1:addspot = melds[0] + melds[1];break;   
	   case 2:addspot = melds[0] + melds[1] + melds[2];break;   
	   case 3:addspot = melds[0] + melds[1] + melds[2] + melds[3];break;   
	   case 4:addspot = melds[0] + melds[1] + melds[2] + melds[3] + melds[4];break;   
	   case 5:addspot = melds[0] + melds[1] + melds[2] + melds[3] + melds[4] + melds[5];break;   
	   }			
		return addspot;
	}	
	
	public int calculate_addspot_left(int i){

       // Returns the first index of meld i, where a card added on the left goes. Example: melds
       // {3,4} gives 0 for i 0 and 3 for i 1.
       int addspot = -1;
	   switch (i)   { 
	   case 0:addspot = 0;break;   
	   case 1:addspot = melds[0];break;   
	   case 2:addspot = melds[0] + melds[1];break;   
	   case 3:addspot = melds[0] + melds[1] + melds[2];break;   
	   case 4:addspot = melds[0] + melds[1] + melds[2] + melds[3];break;   
	   case 5:addspot = melds[0] + melds[1] + melds[2] + melds[3] + melds[4];break;   
	   }			
		return addspot;
	}	
	
	
	/** Checks if there is a spot empty for adding to an existing meld. */
	public int[] addspotcomp(int j, Cards deck, int card,int state,boolean phase1end){		

		// Result entries are the target index, the meld number, the side (1 right, -1 left) and
		// the card; all stay -1 when the card does not fit.
		int k=0,meldnumber=-1;
		int searchcard=card;
		int start=0;
		boolean canbemeld= false;
		int[] card_to_meld = new int[13];
		int[] result = new int[4];
		
		for (int i=0;i<4;i++) result[i] = -1;
		
		for (int i=0;i<6;i++) {
			if (melds[i]>0) {
				if (i>0) start = start+melds[i-1];
			   // Each meld claims its own indices plus the one just past its end, so a spot on a
			   // boundary goes to the later meld. Example: melds {3,4} give meld 0 spots 0 to 3
			   // and meld 1 spots 3 to 7, and spot 3 selects meld 1. State 0 never selects a meld.
			   for (k=start;k<start+melds[i]+1;k++) {
		    	if (k == j && state!= 0) {
		    		meldnumber=i;
		    		}	
			   }
			}
		}
		
		/*Try adding at the right end of the meld */
		if (meldnumber>-1) {
			for (int a=0;a<13;a++) card_to_meld[a] = -1;
			k=0;
			for (int q=0;q<meldnumber;q++) {
				k=k+melds[q];
				
			}
            // The meld's cards are copied with the candidate appended; only melds of three or more
            // cards accept a layoff.
            for (int a=0;a<melds[meldnumber];a++) card_to_meld[a] = tableaucards[k+a];	
		    card_to_meld[melds[meldnumber]] = searchcard;			    
		    if (melds[meldnumber] > 2 && checkmelding(card_to_meld) ) 
		    canbemeld = true;
		    if (canbemeld) {
			    result[0] = calculate_addspot(meldnumber);
				result[1] = meldnumber;
				result[2] = 1;
				result[3] = searchcard;
		    }		    
			

			 if (canbemeld==false && meldnumber>-1) {

			/*Try adding at the left end of the meld */
			 int topspot = -1;
			 int tempcard = -1;

			 
			 // Shifts every entry right by one and puts the appended candidate first, trying it at
			 // the left end. Example: m0,m1,m2,s becomes s,m0,m1,m2.
			 for (int a=11;a>-1;a--) {
				 
				 if (card_to_meld[a+1] ==-1 && card_to_meld[a] >-1) { 
					 tempcard = card_to_meld[a];
					 topspot = a+1;
				 }
				 card_to_meld[a+1] = card_to_meld[a];				
			 }
			 card_to_meld[0] = tempcard;
			 if (topspot>-1) card_to_meld[topspot] = -1;
			 
			 if (melds[meldnumber] > 2 && checkmelding(card_to_meld) ) 
			    canbemeld = true;

			
		    if (canbemeld)  {
			    result[0] = calculate_addspot_left(meldnumber);
				result[1] = meldnumber;
				result[2] = -1;
				result[3] = searchcard;	
		    }
			    
		}		
		}
		return result;
	}		
	
	
	/** Counts cards: 0 all, 1 deck and waste, 2 tableau, 4 player hand, 5 computer hand, 6 deck. */
	public int count_cards(int hand){		
		// Code 0 counts every pile, deck and waste once; codes without a branch, such as 3, give
		// 0.
		int count= 0;
		
		if ((hand==1)|(hand==0)){	
			for (int i=0;i<52;i++)
				if(deckcards[i]  >-1) count++;
			for (int i=0;i<52;i++)
				if(wastecards[i]  >-1) count++;
		}		
	
		if ((hand==2)|(hand==0)){
			for (int i=0;i<26;i++)
				if(tableaucards[i] >-1) count++;
		}
		
		if ((hand==4)|(hand==0)){ 
			for (int i=0;i<11;i++)
				if(playerhandcards[i]  >-1) count++;
		}
		
		if ((hand==5)|(hand==0)){ 
			for (int i=0;i<11;i++)
				if(computerhandcards[i]  >-1) count++;
		}
		
		if ((hand==6)){ 
			for (int i=0;i<52;i++)
				if(deckcards[i]  >-1) count++;
		}
		
		return count;
    }

	public int sum_of_cards(){
		
		// With all 52 cards present the sum is 0+1+...+51 = 1326.
		int sum= 0;
		
		for (int i=0;i<52;i++)
			if(deckcards[i]  >-1) sum+=deckcards[i];
		
		for (int i=0;i<52;i++)
			if(wastecards[i]  >-1) sum+=wastecards[i];
		
		for (int i=0;i<26;i++)
			if(tableaucards[i] >-1) sum+=tableaucards[i];
		
		for (int i=0;i<11;i++)
			if(playerhandcards[i]  >-1) sum+=playerhandcards[i];
		
		for (int i=0;i<11;i++)
			if(computerhandcards[i]  >-1) sum+=computerhandcards[i];
		
		return sum;
    	
    } 
	
	public int count_prepared_melds(int[] melds){
		
		// The parameter hides the melds field; this counts filled entries among the first 11 of
		// the array passed in.
		int sum= 0;
		
		for (int i=0;i<11;i++)
			if(melds[i]  >-1) sum++;
		

		return sum;
    	
    } 
	
	/**Find tableau or waste position of a card */
	public int[] findsourcecard(int inputcard){		
		
		// Only tableau spots 0 to 19 followed by an empty slot match, and the outer loop runs
		// twice, so a tableau hit reports sourcei 1. A waste-top match sets sourcei to 0 and
		// leaves sourcej as it was.
		int[] source = new int[2];
		sourcei=-1;
		sourcej=-1;
		
		for (int i=0;i<2;i++)
			for (int j=0;j<20;j++)
				if(tableaucards[j]  == inputcard && tableaucards[j+1]  == -1) {
					sourcei=i;
					sourcej=j;
				}
	
			if(wastecards[0]  == inputcard) sourcei=0;			 
        
		source[0] = sourcei;
		source[1] = sourcej;
		    	
    	return source;
    }	

	
	/**Find deck center position */
	public int[] getdeckposition(){		
		
		int[] source = new int[2];
		source[0]= -1;
		source[1]= -1;
		source[0] = deckRect.centerX();
		source[1] = deckRect.centerY();
    	return source;
    }	


	/**Find computer hand center position */
	public int[] findcomputerposition(){		
		
		int[] source = new int[2];
		source[0]= -1;
		source[1]= -1;
		// Slot 5 stands for the centre of the computer hand.
		source[0] = computerhand[5].centerX();
		source[1] = computerhand[5].centerY();
    	return source;
    }	

	/**Find first tableau position */
	public int[] findtableauposition(){		
		
		int[] source = new int[2];
		source[0]= -1;
		source[1]= -1;
		
		source[0] = tableau[0].centerX();
		source[1] = tableau[0].centerY();
		
    	return source;
    }	

	
	
	/**Find waste position */
	public int[] findwasteposition(){		
		
		int[] source = new int[2];
		source[0]= -1;
		source[1]= -1;
		
		source[0] = wasteRect[0].centerX();
		source[1] = wasteRect[0].centerY();
		
    	return source;
    }
	
	/**Find position of the input card */
	public int[] findcardposition(int inputcard){		
		
		// Every pile is checked and later checks override earlier ones: deck top over player hand
		// over computer hand over waste top over tableau. A tableau card counts only when it is
		// the last of a filled run; {-1,-1} comes back when the card is not found.
		int[] position = new int[2];
		sourcei=-1;
		sourcej=-1;
		int foundwaste = -1;
		int founddeck = -1;
		int foundcomputer = -1;
		int foundplayer = -1;
		position[0]= -1;
		position[1]= -1;
		
		for (int j=0;j<26;j++)
			if(tableaucards[j]  == inputcard && (j == 25 || tableaucards[j+1]  == -1)) {
				sourcei=0;
				sourcej=j;
			}

			if(wastecards[0]  == inputcard) foundwaste = 0;	
        
			if(deckcards[0]  == inputcard) founddeck = 0;	
			
			for (int i=0;i<11;i++)
				if(computerhandcards[i]  == inputcard) foundcomputer=i; 
			
			for (int i=0;i<11;i++)
				if(playerhandcards[i]  == inputcard) foundplayer=i; 			
			
			
			if (sourcei >-1 && sourcej >-1) {
				position[0] = tableau[sourcej].centerX();
				position[1] = tableau[sourcej].centerY();
			}
			if (foundwaste >-1) {
				position[0] = wasteRect[0].centerX();
				position[1] = wasteRect[0].centerY();
			}			
			if (foundcomputer >-1) {
				position[0] = computerhand[foundcomputer].centerX();
				position[1] = computerhand[foundcomputer].centerY();
			}
			if (foundplayer >-1) {
				position[0] = playerhand[foundplayer].centerX();
				position[1] = playerhand[foundplayer].centerY();
			}			
			if (founddeck >-1) {
				position[0] = deckRect.centerX();
				position[1] = deckRect.centerY();
			}
    	
    	return position;
    }	
	
	/**choose Draw source */
	public int choose_draw_source(){		
		
		// choice 1 means the deck and 0 the waste top, as findautoplayobject reads it; the deck
		// wins when its interest beats the waste's or both are zero.
		int choice=1;
		int[] selected = new int[4];
		for (int i=0;i<4;i++) selected[i] = -1;
		
		
		evaluate_sets(0);
		choice = (evaluate_sets[12]>evaluate_sets[11] | evaluate_sets[12]+evaluate_sets[11]==0)?1:0;
		
		int waste=-1;
		
		// With one computer card left, the waste top is tried against tableau spots 0 to 19 and
		// any fit sets choice to 1.
		if (count_cards(5)==1) { 
			waste = wastecards[0]; 
			for (int k=0;k<20;k++) {
				if (waste>-1) selected = addspotcomp(k,GameActivity.gameview.cards,waste,GameActivity.phase,GameActivity.phase1end);	
	    		if (selected[0] >-1 ) {choice=1;}
			}
		}
		
		return choice;
	}	
	
    /**find position of object to be autoplayed */
    public int findautoplayobject(int action){		
		
		// Action 0 picks the draw card and action 3 the discard; any other action gives -1.
		int choice=-1;
         
		switch (action) {   
		   case 0: if (choose_draw_source()==0) choice = wastecards[0];
                   else choice = deckcards[0];
		           break;		                                      
		   case 3: choice = auto_discard();
		           break;
		}
		
		return choice;
	}	

	
	
	/** Check if the touch is a tap and not a fling. */
	public boolean itistap(int x1, int y1, int x2, int y2){		
		
		// A tap is a touch that moved no more than one card width horizontally and one card height
		// vertically. Example: with cards 60 wide, a 50-pixel drift is a tap and a 70-pixel one is
		// not.
		int i=x1-x2;
		int j=y1-y2;
		i = (i<0)?i*-1:i;
		j = (j<0)?j*-1:j;
		boolean answer = true;
		
		if ((i>local_Xsize)|(j>local_Ysize)) answer = false;
		
		return answer;
	}	
	
	/**
	 * spread is one past the last filled entry, so fewer than two cards always pass. A group
	 * passes as a set when all share the value modulo 13, otherwise as a run when all share the
	 * quotient by 13 and neighbours differ by at most 1 modulo 13. Example: 3,4,5 passes as a run;
	 * 12,13 fails both tests.
	 */
	public boolean checkmelding(int[] send_card){
		boolean meldis = true;
		
		int spread=-1;
		for (int k=0;k<13;k++)
			if (send_card[k]>-1) spread=k+1;
		for (int k=1;k<spread;k++)
			if (send_card[0]%13 != send_card[k]%13) meldis = false;
		
		if (!meldis) {
			meldis = true;
			for (int k=1;k<spread;k++)
				if (send_card[0]/13 != send_card[k]/13) meldis = false;	
			for (int k=1;k<spread;k++) {
				if (Math.abs(send_card[k-1]%13 - send_card[k]%13) > 1) 
				   meldis = false;
			}
		}
		
	return meldis;
	}	
	
	
	/**Checks if player has meld that can be accepted. */	
	public boolean checkmeld(int  number){
		
		boolean result= false;
		// begin starts at the end of the first six melds for numbers without a case, such as 6.
		// Example: melds {3,4} with number 1 check tableau indices 3 to 6.
		int begin=melds[0]+melds[1]+melds[2]+melds[3]+melds[4]+melds[5];
		
		switch (number)   { 
		   case 0:begin = 0;break;   
		   case 1:begin = melds[0];break;   
		   case 2:begin = melds[0] + melds[1];break;   
		   case 3:begin = melds[0] + melds[1] + melds[2];break;   
		   case 4:begin = melds[0] + melds[1] + melds[2] + melds[3];break;   
		   case 5:begin = melds[0] + melds[1] + melds[2] + melds[3] + melds[4];break;   
		   }
		
		for (int k=0;k<13;k++)
			meld[k] = -1;
		for (int k=0;k<melds[number];k++)
			meld[k] = tableaucards[begin+k];
		
		if (checkmelding(meld)) result = true;

		return result;
	}	
	
	/**Checks if the next card on tableau starts a new meld. */
	public boolean checknewmeld(){		
		
		// begin is the sum of all meld sizes, the index a newly packed card takes. With no meld
		// yet the card opens one; a last meld under three cards always takes it; a complete last
		// meld takes it only when the card and the two before it pass checkmelding.
		boolean result= true;
		int begin=melds[0]+melds[1]+melds[2]+melds[3]+melds[4]+melds[5];
		
		if (lastmeld()>-1) {	
		if (melds[lastmeld()]>=3) {
		for (int k=0;k<13;k++)
			meld[k] = -1;
		meld[0] = tableaucards[begin];
		if (begin > 0) meld[1] = tableaucards[begin-1];
		if (begin > 1) meld[2] = tableaucards[begin-2];
		if (checkmelding(meld)) result = false;
		}		
		else result = false;
		}
		return result;
	}	
	
	/**Get last unfinished meld */
	public int lastmeld(){		
		
		// Only melds 0 to 5 are examined; -1 means no meld has cards.
		int lastmeld=-1;
		for (int i=0;i<6;i++)
			if (melds[i]>0) lastmeld=i;
		return lastmeld;
	}		
	
	
	/**Move card if able and place in tableau. Update melds. */
	public boolean moveactivecard(int card, int foundposition, int [] addspot, Cards deck){
		boolean scored = false;
		AMove activemove;
		AMove themove;
		// Recorded moves are tagged with the next turn number.
		int turn = GameActivity.yourturns+1;
        int compressset = -1;
		
		// foundposition encodes the target: 0 to 199 a tableau index when addspot[0] is -1, -1
		// with addspot set a layoff into a meld, 200 the waste, 300 to 310 a player slot and 400
		// to 410 a computer slot.
		if (foundposition<200 && foundposition>-1	&& addspot[0] == -1) {		
			// targety is foundposition / 26, 0 for any index up to 25.
			int targety = foundposition / 26;
			removedi =-1;
			removedj =-1;
			removeddeck =-1;
			removedwaste =-1;
			removedfi =-1;
			removedfj =-1;
			removedhi= -1;	
			removedci= -1;
			
			if (card >-1) {
				compressset = foundposition;
				
				// If the target slot is taken, the card goes one slot further on.
				if (tableaucards[foundposition]>-1){ 
					  Log.i(TAG, ": moveactivecard Error : =" + foundposition + "," + tableaucards[foundposition]);
					  compressset = foundposition + 1;
					  Log.i(TAG, ": moveactivecard Error corrected : =" + compressset + "," + tableaucards[compressset]);
				}	
				tableaucards[compressset]=card;
				deck.cards_face[card]=1;
				removedi=-1;
				removedj=-1;
				int compact = compacttableaucards();
			    // compressset becomes the packed index of the card. The card then opens a new meld
			    // when checknewmeld or the newmeld flag says so, starting at melds[0] when none
			    // exists, or else extends the last meld by one.
			    if (compact > -1) compressset = compact;
				
				//see if new meld.
				if (checknewmeld() || newmeld)   melds[lastmeld()+1]=1;
				else melds[lastmeld()]=melds[lastmeld()]+1;
				// newmeld applies to one placement only.
				newmeld = false;
				//record move
				themove    = new AMove(turn,card,source,"T",sourcex, sourcey, targety, compressset,face);
			    // Tableau-to-tableau placements are not pushed here.
			    if (!source.equals("T")) {
			    	GameActivity.moveStack.push(themove);	
			    	GameActivity.undoenabled=true;
			    }	
			    scored = true;
			    // The placement still reports false while the last meld fails checkmeld.
			    if (melds[lastmeld()]>0) {					
					if (!checkmeld(lastmeld())) scored = false; 
			    }    
			}
		}	
		
		
		if (foundposition==-1 && addspot[0] > -1) {	
			removedi =-1;
			removedj =-1;
			removeddeck =-1;
			removedwaste =-1;
			removedfi =-1;
			removedfj =-1;
			removedhi= -1;	
			removedci= -1;
			
			if (card >-1) {
				// Cards from index 24 down to the insert point shift one slot right to open room,
				// and a tableau-to-tableau AMove is pushed for every index in that range.
				for (int i=24;i>=addspot[0];i--) {
				if (tableaucards[i]>-1) { 
					tableaucards[i+1] = tableaucards[i];
				}
				
				themove    = new AMove(turn,tableaucards[i],"T","T",0,i,0,i+1,face);					
				GameActivity.moveStack.push(themove);
				GameActivity.undoenabled=true;
				}
									
			
				tableaucards[addspot[0]]=card;
				themove    = new AMove(turn,card,source,"T",sourcex, sourcey, 0, addspot[0],face);
				GameActivity.moveStack.push(themove);
				GameActivity.undoenabled=true;
			    // The meld named in addspot[1] grows by one.
			    melds[addspot[1]]=melds[addspot[1]]+1;
			    scored = true;   
			}}
	
		
		/****** To Waste ******/
		if (foundposition==200) {
		  addtowaste(card, deck);
		  
		  removefromplayerdropcards(card);
		  
		  scored = true;
		}
		/****** To Hand ******/
		if (foundposition>299 && foundposition<311) {		
			
			// When the top move placed this same card from hand to tableau, a drop on the hand
			// undoes that move instead of adding the card again.
			if (GameActivity.moveStack.empty()) addtohand(card, deck,foundposition);	
			if (!GameActivity.moveStack.empty()) {
				activemove = GameActivity.moveStack.peek();
			    if (activemove.source.equals("H") && activemove.target.equals("T") ) {
			    	if (activemove.card == card) {
				        GameActivity.undo();
						removedi =-1;
						removedj =-1;
			    	}
			    	else addtohand(card, deck,foundposition);	
			    }
			    else addtohand(card, deck,foundposition);	
			}
		  
          scored = true;
		}
		/****** To Computer ******/
		if (foundposition>399 && foundposition<411) {
			addtocomputer(card, deck,foundposition);	
			GameActivity.cardsinmove=0;
			scored = true;
		}		
		
		return scored;
	}
	
	/** Show top card if face down. */
	public void openlastcard(Cards deck){
		// The card directly before each empty tableau slot is turned face up.
		for (int i=1;i<26;i++) {
		if(tableaucards[i-1]>-1 && tableaucards[i]==-1 && !cardisactive(i, deck) ) 
			deck.cards_face[tableaucards[i-1]]	= 1;
		}
	}
	
	/**Checks if the card can be added to an existing meld. */
	public int[] addspot(int x, int y, Cards deck, int input, int state,boolean phase1end,int free){		

		// Same search as addspotcomp, but the meld is found by hit-testing x and y against each
		// meld's screen slots, free must be -1, and the card is not returned. The result is target
		// index, meld number and side, or all -1.
		int k=0,m=0,meldnumber=-1;
		int[] input_card = new int[13];
		int[] result = new int[3];
		
		for (int i=0;i<3;i++) result[i] = -1;
		
		for (int i=0;i<6;i++) {
			if (melds[i]>0) {
			   if (i>0) m=m+melds[i-1];
			   for (k=m;k<m+melds[i]+1;k++) {
	   		    	if (getTableau(k).contains(x,y) && state!=0) { 
	   		    		meldnumber=i;
	   		    		}			   			    	
		    	 }
			   }    
			  
		}	
		
		/*Try adding at the right end of the meld */
		boolean canbemeld= false;
		if (meldnumber>-1) {
			for (int a=0;a<13;a++) input_card[a] = -1;
			k=0;
			for (int q=0;q<meldnumber;q++) {
				k=k+melds[q];
				
			}
            for (int a=0;a<melds[meldnumber];a++) input_card[a] = tableaucards[k+a];	
		    input_card[melds[meldnumber]] = input;
		    
		    if (melds[meldnumber] > 2 && free==-1 && checkmelding(input_card) ) 
		    canbemeld = true;
		    if (canbemeld) {
			    result[0] = calculate_addspot(meldnumber);
				result[1] = meldnumber;
				result[2] = 1;
		    }		    
		}		

		 if (canbemeld==false && meldnumber>-1) {

			/*Try adding at the left end of the meld */
			 int topspot = -1;
			 int tempcard = -1;

			 
			 for (int a=11;a>-1;a--) {
				 
				 if (input_card[a+1] ==-1 && input_card[a] >-1) { 
					 tempcard = input_card[a];
					 topspot = a+1;
				 }
				 input_card[a+1] = input_card[a];				
			 }
			 input_card[0] = tempcard;
			 if (topspot>-1) input_card[topspot] = -1;
			 
			 if (melds[meldnumber] > 2 && free==-1 && checkmelding(input_card) ) 
			    canbemeld = true;
			
		    if (canbemeld)  {
			    result[0] = calculate_addspot_left(meldnumber);
				result[1] = meldnumber;
				result[2] = -1;
		    }
			    
		}	
		
		// Nothing can be laid off once the player's hand is empty.
		if (count_cards(4) < 1) {
			result[0] = -1;
		    result[1] = -1;
			result[2] = -1;
		}
		return result;
	}		
	
	/**Checks if there is a free spot. */
	public int freespot(int x, int y, Cards deck, int input, int state,boolean phase1end, boolean tobottom){		

		// Returns a target code for moveactivecard: a tableau index, 200 for the waste, 300 plus a
		// player slot or 400 plus a computer slot, -1 for none. Checks run in that order and each
		// one only while nothing has been found.
		int addspot =-1;

	
		// Before phase 1 ends, a drop to the bottom in a nonzero state takes the first tableau
		// index possibleontableau accepts.
		if (tobottom && !phase1end) {
				for (int i=0;i<26;i++) {			   
					if (possibleontableau(i,deck,input) 
					  && state!=0) addspot = i;
					if (addspot >-1) i=26;
			    	}
		}
		else {
		
		// Otherwise the touched screen slot is turned into a card index by subtracting addfree.
		for (int i=0;i<26;i++) {			   
			if (tableau[i].contains(x,y) 
				  && state!=0) 
				  if (possibleontableau(i,deck,input)) addspot = i-addfree(i); 
	   		    }}

		
		// In state 1 a touch on either of the first two waste slots discards when possibleonwaste
		// allows it.
		if (addspot == -1 && state==1) {

			for (int i=0;i<2;i++) {			
			 	if (getWaste(i).contains(x,y))
			 		if (possibleonwaste(state,phase1end,input))  	
			 			addspot=200;			 			
				}

		}
		
		// In state 0 on the player's move, a touch on any hand slot maps to the highest empty
		// player slot that possibleonhand offers.
		if (addspot == -1 && state==0 && GameActivity.yourmove) {

			for (int i=0;i<11;i++) {			
			 	if (getHand(i).contains(x,y))
			 		if ( possibleonhand() > -1)  		
			 			addspot=possibleonhand()+300;
				}
		}

		// In state 1 the same touch uses possibleonhandreturn, which ignores the phase.
		if (addspot == -1 && state==1 && GameActivity.yourmove) {

			for (int i=0;i<11;i++) {			
			 	if (getHand(i).contains(x,y))
			 		if ( possibleonhandreturn() > -1)  		
			 			addspot=possibleonhandreturn()+300;
				}
		}
		
		// In state 0 on the computer's move, the highest empty computer slot is used with no touch
		// test.
		if (addspot == -1 && state==0 && !GameActivity.yourmove) {
			 		if (possibleoncomputer() > -1) 		
			 			addspot=possibleoncomputer()+400;
		}
		
	return addspot;
	}	
	
	/**Checks if there is a default tableau spot. */
	public int defaulttableau(int x, int y, int input, Cards deck){		

		// Returns the last tableau index that accepts a card and is not under the touch point, -1
		// if none.
		int addspot =-1;
			   			
		for (int i=0;i<26;i++) {			   
			if (possibleontableau(i,deck,input) 
				  && !getTableau(i).contains(x,y)) 
				  addspot = i;  		    	}
		
		return addspot;
	}
	
	/**Checks if there is a default return spot. */
	public int defaultspot(int x, int y, Cards deck, int input){		

		// A drop on the deck or the first two waste slots returns the card to the hand only in
		// phase 0; a drop on the tableau returns it in any phase. Codes are 300 plus the hand
		// slot.
		int addspot =-1;

		if (getDeck().contains(x,y) && possibleonhand() >-1) 
			addspot = possibleonhand()+300;
			
		
		if (addspot == -1) 
			for (int i=0;i<2;i++) {                                                                  
				if (getWaste(i).contains(x,y) && possibleonhand() >-1) 
			    	addspot = possibleonhand()+300;
				}
		
		if (addspot == -1) 
			for (int i=0;i<26;i++) {			   
				if (tableau[i].contains(x,y) && possibleonhandreturn() >-1) 
			    	addspot = possibleonhandreturn()+300;			   
				}				
		
		return addspot;
	}
	
	
	
	public int findobject(int x, int y, Cards deck, int phase){		

		int cardobject=-1;
		
		
		// phase 0 picks the deck or waste top, deck first. Any other phase picks hand cards,
		// player before computer, and with overlapping rectangles the highest matching slot wins.
		if (cardobject == -1 && phase==0 && getDeck().contains(x,y) && deckcards[0] > -1) 
			cardobject=deckcards[0];		
		
		if (cardobject == -1 && phase==0 && getWaste(0).contains(x,y) && wastecards[0] > -1) 
			cardobject=wastecards[0];		
		
		if (cardobject == -1 && phase!=0) 
			for (int i=0;i<11;i++) {
				if (getHand(i).contains(x,y) && playerhandcards[i] > -1) 
				cardobject=playerhandcards[i];
			    }	
		
		if (cardobject == -1 && phase!=0) 
			for (int i=0;i<11;i++) {
				if (getcomputerHand(i).contains(x,y) && computerhandcards[i] > -1) 
				cardobject=computerhandcards[i];
			    }		
		return cardobject;
	}
	
	/** Shuffle - move waste cards to the deck before shuffling. */
	public void shuffle(){
		
		
		// The waste is appended after the last deck card, then 1000 swaps of two random positions
		// among the first endofdeck indices mix the deck, so the deck is expected to be packed
		// from index 0.
		int last=-1,endofdeck=0;
		
		// move all  elements from wastecards to deckcards
		for (int i=0;i<52;i++)
			if (deckcards[i]>-1)  last = i;		
		
		for (int i=0;i<52;i++){
			if(wastecards[i] > -1) {
			++last;
			deckcards[last] = wastecards[i];	
			wastecards[i]= -1;
			}
		}			
		
		Random generator = new Random();				
		int r1,r2,temp;
				
		// count size of deck
		for (int i=0;i<52;i++)
			if (deckcards[i]>-1)  ++endofdeck; 

		// 1000 random swaps of positions between 0 and (endofdeck-1)
		
		if (endofdeck > 0) { 
		for (int i=1;i<=1000;i++){			
			r1 = generator.nextInt(endofdeck);
			
			r2 = generator.nextInt(endofdeck);			
			
			temp =  deckcards[r1];
			deckcards[r1] = deckcards[r2];
			deckcards[r2] = temp;
		}
		}
	}
	/** New stock - turn waste face down. */
    public void reuse_stock(Cards deck){	
    	// Empties the waste into the deck from index 0, bottom waste card first and all face down,
    	// then turns the old waste top back up as the new waste. Example: waste a,b,c leaves deck
    	// c,b and waste a. Writing starts at deckcards[0], so the deck is expected to be empty.
    	int wastetopdeck=-1;
		for (int q = 51; q>-1; q--){				
			if (wastecards[q]>-1){ 
				
				wastetopdeck += 1 ; 
				deckcards[wastetopdeck]= wastecards[q]; 
				deck.cards_face[wastecards[q]]=0; 
				wastecards[q] = -1; } 
		}

		
			wastecards[0] = deckcards[wastetopdeck];
			deckcards[wastetopdeck]=-1;
			deck.cards_face[wastecards[0]]=1;
			
    	
    }

	/** Move waste to deck and bring the bottom deck card to the top. */
    public void shuffle_one(){	
    	
    	// Example: deck a,b,c with an empty waste becomes c,a,b.
    	int last=-1,temp;
    	// move all  elements from wastecards to deckcards as in shuffle
		for (int i=0;i<52;i++)
			if (deckcards[i]>-1)  last = i;		
		
		for (int i=0;i<52;i++){
			if(wastecards[i] > -1) {
			++last;
			deckcards[last] = wastecards[i];	
			wastecards[i]= -1;
			}
		}			
    	
		
		for (int i=0;i<52;i++)
				if (deckcards[i]>-1)  last = i;	
		
		if (last > -1) {
			temp = deckcards[last];
			deckcards[last] = -1;
		    for (int i=50;i>-1;i--)
		    	deckcards[i+1] = deckcards[i];
		    deckcards[0] = temp;
			
		}
    	}
	
	/** Add card to wastecards[]. */
	public void addtowaste(int deckcard_waste, Cards deck){		
		
		// Every waste card moves down one to free index 0, and a D-to-W AMove is pushed whatever
		// the card's source. The top three waste cards end face up and indices 3 to 5 face down.
		for (int i=50;i>-1;i--) {
		wastecards[i+1] = wastecards[i];  
		wastecards[i] = -1;
		}
		wastecards[0] = deckcard_waste;
		deck.cards_face[deckcard_waste]=1;
		int turns = GameActivity.yourturns + 1;
		AMove themove    = new AMove(turns,deckcard_waste,"D","W",0,0,0,0,0);
		GameActivity.moveStack.push(themove);	
		
		if(wastecards[1] >-1) deck.cards_face[wastecards[1]] = 1;		
		if(wastecards[2] >-1) deck.cards_face[wastecards[2]] = 1;
		if(wastecards[3] >-1) deck.cards_face[wastecards[3]] =  0;	
		if(wastecards[4] >-1) deck.cards_face[wastecards[4]] =  0;
		if(wastecards[5] >-1) deck.cards_face[wastecards[5]] =  0;
		
		removedi =-1;		
		removedj =-1;
		removeddeck =-1;
		removedwaste =-1;	
		removedci= -1;	
		removedhi= -1;	
		// Phase 2 follows a discard; the removed flags were cleared above since the card has
		// landed.
		GameActivity.phase = 2;
	}	

	/** Add card to hand from deck or waste. */
	public void addtohand(int deckcard_hand, Cards deck,int position){		
		// position is 300 plus the hand slot.
		int index                   = position-300;		
		if(deckcard_hand > -1) {
		   playerhandcards[index]	= deckcard_hand;
		   deck.cards_face[deckcard_hand]	= 1;
			}	


		// A card drawn from the deck or waste cannot be undone, so the undo count and the move
		// stack are reset. Phase returns to 1 with phase1end false.
		if (removeddeck >-1 || removedwaste >-1) {
			removeddeck =-1;
			removedwaste =-1;
			GameActivity.cardsinmove=0;
			GameActivity.undoenabled=false;
			GameActivity.initstack();
		}
		GameActivity.phase = 1;	
		GameActivity.phase1end=false;	
	}	
	
	/** Add card to computer hand from deck or waste. */
	public void addtocomputer(int deckcard_computer, Cards deck,int position){		
		// position is 400 plus the computer slot; the pushed AMove is tagged D to W whatever the
		// source, and phase returns to 1.
		int index                   = position-400;
		int turn                    = GameActivity.yourturns+1;	
		
		AMove themove    = new AMove(turn,deckcard_computer,"D","W",0,0,0,0,0);
		GameActivity.moveStack.push(themove);	

		if(deckcard_computer > -1) {
		computerhandcards[index]	= deckcard_computer;
		deck.cards_face[deckcard_computer]	= 1;
		}
		
		removeddeck =-1;
		removedwaste =-1;
		GameActivity.phase = 1;		
         
	}	
	
	
	/** Return active card to hand after cancelled move. */
	public void returntohand(int input){	
		
		// removedhi must name the slot the card left; all removed flags are then cleared.
		playerhandcards[removedhi] = input;
		removedi =-1;
		removedj =-1;
		removeddeck =-1;
		removedwaste =-1;
		removedfi =-1;
		removedfj =-1;
		removedhi= -1;	
		removedci= -1;
		
	}	
	
	/** Return active card to computer hand after cancelled move. */
	public void returntocomputer(int input){	
		
		// removedci must name the computer slot the card left.
		computerhandcards[removedci] = input;
		removedi =-1;
		removedj =-1;
		removeddeck =-1;
		removedwaste =-1;
		removedfi =-1;
		removedfj =-1;
		removedhi= -1;	
		removedci= -1;
		
	}		
	
	
	/** Return active card to its source after cancelled move. */
	public void returnactivecard(int input,int source_i,int source_j){		
		

		// Each source recorded by removeactivecard restores the card: tableau slot, deck top,
		// waste top, player slot or computer slot. A player-hand return also drops the card from
		// the drop list.
		if (source_i>-1 && source_j >-1) tableaucards[source_j] = input;
		
		if (removeddeck >-1) {
		moveindeckdown();
		deckcards[0] = input;
		removeddeck =-1;
		}
		if (removedwaste >-1) {
		moveinwastedown();
		wastecards[0] = input;
		removedwaste =-1;}		
		
		if (removedhi >-1) {
		returntohand(input);
		removefromplayerdropcards(input);
		}				
		
		if (removedci >-1) {
			returntocomputer(input);
			}		
		
	}	
	
	/** Temporarily remove card from its source. */
	public void removeactivecard(int card, Cards deck){	

		// Tableau and deck matches use deck.activecard, waste and hand matches use card. For a
		// tableau source the meld shrinks and face saves the state of the card beneath, 1 when
		// there is none or that slot is empty.
		if (deck.activecard >-1) {
			int selectedcard = deck.activecard;
		
		for (int i=0;i<26;i++)			
			if(tableaucards[i] == selectedcard) {				
				tableaucards[i] = -1;
				undo_meld(i);
				
				removedi =0;
				removedj =i;
				source ="T";
				sourcex = 0;
				sourcey = i;
				if (i>0) face = (tableaucards[i-1]>-1) ? deck.cards_face[tableaucards[i-1]] : 1;
				else face = 1;
			}
		}
				

		// Deck and waste are checked only while removedi is still -1, that is, when no tableau
		// card was lifted.
		if (removedi ==-1)
		if (deckcards[0] == deck.activecard ) {
			removeddeck= 0;
			moveindeckup();
			}

		if (removedi ==-1){		
		if (wastecards[0] == card) {
			removedwaste= 0;
			moveinwasteup();
			if(wastecards[1] >-1) deck.cards_face[wastecards[1]] = 1;		
			if(wastecards[2] >-1) deck.cards_face[wastecards[2]] =  1;
			source ="W";
			sourcex = 0;
			sourcey = 0;
			// lastfromwaste stops this card from being discarded straight back.
			lastfromwaste = card;
			}
		}

		for (int i=0;i<11;i++)			
			if(playerhandcards[i] == card) {	
				
				playerhandcards[i]= -1;	
				addtoplayerdropcards(card);
				removedhi= i;
				source ="H";
				sourcex = i;
				sourcey = 0;
				
			}		
		for (int i=0;i<11;i++)			
			if(computerhandcards[i] == card) {					
				computerhandcards[i]= -1;	
				removedci= i;
				source ="C";
				sourcex = i;
				sourcey = 0;
			}	

	}	

	/** Move wastecards[] 1 up after the top card is taken. */
	public void moveinwasteup(){		
		
		// Shifts the waste up one, overwriting index 0 and leaving the last slot empty.
		for (int i=0;i<51;i++)
			{
			wastecards[i] = wastecards[i+1];			
			wastecards[i+1] = -1;
			}			
	}	
	
	/** Move all elements of deckcards[] 1 down, to make room for one at the top. */
	public void moveindeckdown(){
		// After the shift deckcards[0] is empty for a new top card; whatever was at index 51 is
		// overwritten.
		for (int i=50;i>-1;i--) {
		deckcards[i+1] = deckcards[i];
		deckcards[i] = -1;
		}
	
	}		
	
	/** Move all elements of wastecards[] 1 down, to make room for one at the top. */
	public void moveinwastedown(){
		for (int i=50;i>-1;i--) {
		wastecards[i+1] = wastecards[i];
		wastecards[i] = -1;
		}
	
	}		
	
	/** Move up after deck card is returned. */
	public void moveindeckup(){
		// Shifts the deck up one, overwriting index 0 after the top card is lifted.
		for (int i=0;i<51;i++){	
		   deckcards[i] = deckcards[i+1];
		   deckcards[i+1] = -1;
		}
	}		
	
	/** Move a card to a new position in the player hand. */
	public boolean moveinhand(int x, int y, int input){		

		// When a lifted hand card (removedhi) is dropped on another slot, the hand is packed,
		// cards from that slot on shift right into empty neighbours, and the card goes in.
		// Example: a,b,c,d with target 1 becomes a,-1,b,c,d and the card fills slot 1.
		int selectedcard  = -1;
		boolean moved = false;
		for (int i=0;i<11;i++)			
			if(getHand(i).contains(x,y) && removedhi !=selectedcard) {
				selectedcard = i;				
				}
		
		if (removedhi  >-1 && selectedcard  >-1 && selectedcard !=removedhi ) {
			compactplayercards();
			for (int i=9;i>selectedcard-1;i--)	{	
			if (playerhandcards[i+1] == -1)
			playerhandcards[i+1] =  playerhandcards[i];			
			playerhandcards[i] = -1;
			}
		if (playerhandcards[selectedcard ]== -1) {
			playerhandcards[selectedcard ] = input;
			removefromplayerdropcards(input);
			removedhi=-1;
			moved = true;
			
		}
		else Log.i(TAG, ": moveinhand old, new position : ERROR" + removedhi  +"."+selectedcard);
		}  

	return moved;

	}	
	
	/**
	 * Clears the waste block so that card may be discarded again.
	 */
	public void resetlastfromwaste(){
		lastfromwaste = -1;
	}
	
}
