/*
 * Keeps the state of the 52-card deck: each card's id, its face flag and its point value, plus
 * bitmaps that are decoded once in the constructor. It also tracks the one card being dragged,
 * placing a card-sized rectangle centred on the touch point that drawing code can fetch with a
 * vertical offset. The face flags are saved to the SQLite table "gamesaved" as rows tagged "F" and
 * read back later. Reading them back deletes the whole table, so a saved game can be restored only
 * once. setcarddimensions must be called before the dragging methods, or the rectangle has zero
 * size.
 */
package com.dravanor.remi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

public class Cards {
	
    private static final String TAG = "Cards";
    //retrieve and write game
    SavedDataSource saveddatasource;
   
    SQLiteDatabase database;
    MySQLiteHelper dbHelper;
	Saved saved_row;
   
    //for each card a unique id, cards 0...51 and cards_face 0 or 1
	int[] cards = new int[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1}; 
    /**
     * A face value of exactly 1 shows the card's face in getCardbmp, and 0 shows the back;
     * savegame stores any value above 0.
     */
    int[] cards_face = new int[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1}; 
    //for each card a value (ace=1,2...10,Jack,Queen,King values 10) 
    int[] cards_values = new int[] {1,2,3,4,5,6,7,8,9,10,10,10,10,1,2,3,4,5,6,7,8,9,10,10,10,10,1,2,3,4,5,6,7,8,9,10,10,10,10,1,2,3,4,5,6,7,8,9,10,10,10,10};
    /**
     * A value of -1 means no card is being dragged.
     */
    int activecard = -1;
   
    /**
     * Top-left corner of the dragged card, or -1 when coordinates are reset.
     */
    int objectxcoords = -1;
    int objectycoords = -1;
    /**
     * These stay 0 until setcarddimensions is called, so newcoords and toCardRect use zero sizes
     * before then.
     */
    int cardwidth = 0;
    int cardheight = 0;

    /**
     * Tag written with saved face rows and used to filter them when reading back.
     */
    String location = "F";

    //draw card onto a rectangle so that cards can be printed with offset
    Rect toCardRect;

    //for bitmap manipulation
    Bitmap[] cardbmps;  
    Bitmap cardback;
    Bitmap cardempty;
    
    /**
     * The sample size comes from the caller but can be overridden below. The constructor decodes
     * 54 bitmaps: the back, the empty slot and the 52 faces.
     */
    public Cards (int myinSampleSize) {  
    	BitmapFactory.Options o = new BitmapFactory.Options();
    	//---decode with inSampleSize---
    	//on wide screens with a small heap load downsampled cards
    	o.inSampleSize = myinSampleSize;
    	
    	// On screens wider than 1280 pixels with heapsize under 128, the caller's value is
    	// replaced by 2, which halves each bitmap dimension and quarters its pixel count.
    	if(RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize < 128){
    		o.inSampleSize = 2;
    	}

    	// Set to false so that decodeResource returns real bitmaps and not just their bounds.
    	o.inJustDecodeBounds = false;
    	cardbmps = new Bitmap[52];
    	cardback = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.back_blue, o);
    	cardempty = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.empty_card, o);  
    	// The index is the card id: clubs 0..12, diamonds 13..25, hearts 26..38 and spades 39..51,
    	// each running from ace to king.
    	cardbmps[0] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_ace, o);  
    	cardbmps[1] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_2, o);
    	cardbmps[2] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_3, o);
    	cardbmps[3] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_4, o);
    	cardbmps[4] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_5, o);
    	cardbmps[5] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_6, o);
    	cardbmps[6] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_7, o);
    	cardbmps[7] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_8, o);
    	cardbmps[8] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_9, o);
    	cardbmps[9] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_10, o);
    	cardbmps[10] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_jack, o);
    	cardbmps[11] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_queen, o);
    	cardbmps[12] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.club_king, o);
    	cardbmps[13] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_ace, o);
    	cardbmps[14] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_2, o);
    	cardbmps[15] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_3, o);
    	cardbmps[16] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_4, o);
    	cardbmps[17] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_5, o);
    	cardbmps[18] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_6, o);
    	cardbmps[19] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_7, o);
    	cardbmps[20] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_8, o);
    	cardbmps[21] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_9, o);
    	cardbmps[22] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_10, o);
    	cardbmps[23] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_jack, o);
    	cardbmps[24] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_queen, o);
    	cardbmps[25] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.diamond_king, o);
    	cardbmps[26] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_ace, o);
    	cardbmps[27] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_2, o);
    	cardbmps[28] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_3, o);
    	cardbmps[29] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_4, o);
    	cardbmps[30] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_5, o);
    	cardbmps[31] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_6, o);
    	cardbmps[32] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_7, o);
    	cardbmps[33] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_8, o);
    	cardbmps[34] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_9, o);
    	cardbmps[35] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_10, o);
    	cardbmps[36] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_jack, o);
    	cardbmps[37] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_queen, o);
    	cardbmps[38] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.heart_king, o);
    	cardbmps[39] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_ace, o);
    	cardbmps[40] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_2, o);
    	cardbmps[41] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_3, o);
    	cardbmps[42] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_4, o);
    	cardbmps[43] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_5, o);
    	cardbmps[44] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_6, o);
    	cardbmps[45] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_7, o);
    	cardbmps[46] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_8, o);
    	cardbmps[47] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_9, o);
    	cardbmps[48] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_10, o);
    	cardbmps[49] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_jack, o);
    	cardbmps[50] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_queen, o);
    	cardbmps[51] = BitmapFactory.decodeResource(RemiApp.getAppContext().getResources(),R.drawable.spade_king, o);

    	//initialize cards
    	for (int i = 0; i < 52; i++) {
    		  this.cards[i] = i;  //initialize cards i = 0..51
    		  this.cards_face[i] =  0;  //do not show the cards
    		} 

    		this.objectxcoords = -1;  
    		this.objectycoords = -1;
    		this.activecard = -1; 

    		// One Rect is allocated here and reused; toCardRect(int) overwrites it and returns the
    		// same object on every call.
    		toCardRect = new Rect(0,0,1,1);
    		
    		Log.i(TAG, ": cards initialized");
   		
    	}

		/**
		 * Restores identity order and hides every card, but leaves the active card and the
		 * coordinates as they are.
		 */
		public void cardsinit(){
    		for (int i = 0; i < 52; i++) {
  		  	this.cards[i] = i;  //initialize cards i = 0..51
			  	this.cards_face[i] =  0;  //do not show the cards
			} 
    	}
   
		/**
		 * Hides every card without changing the order in cards.
		 */
		public void cardfacesinit()
    	{
    		for (int i = 0; i < 52; i++)
    			this.cards_face[i] =  0;  
    	}
    	
    	/**
    	 * Clears only the coordinates; activecard keeps its value.
    	 */
    	public void initcoords()
    	{
    		this.objectxcoords = -1;  
    		this.objectycoords = -1;
    		
    	}

    //open and close database + methods to write game
    
    public void savegame(){
    	
      		 // A new data source is created on each save, and it is opened and closed within this
      		 // call.
      		 saveddatasource = new SavedDataSource(RemiApp.getAppContext());
      		 saveddatasource.open();
      		 location = "F";
      		 // Only cards with a face value above 0 get a row: location "F", line set to the card
      		 // index, position 0, and card set to the face value. For example, face-up card 7
      		 // becomes createSaved("F", 7, 0, 1).
      		 for (int i = 0; i < 52; i++) {
      			 if(cards_face[i] > 0)
      				 saved_row = saveddatasource.createSaved(location, i, 0, cards_face[i]);	
      		}
      		 saveddatasource.close();	
      		 
       	}
    
    public void fillsavedface(Saved saved)
    {
    		cards_face[saved.line] = saved.card;
      		
        }
  
    //retrieve from database and write into program
    public void getsavedgame(){
    	
    	
       // The database is opened directly through the helper because this method also deletes rows.
       dbHelper = new MySQLiteHelper(RemiApp.getAppContext());
       database = dbHelper.getWritableDatabase();
        //cards face up 
       String[] allColumns = { "_id",
      		 "location", "line", 
      	 	 "position" ,"card"};

        // Rows come back in _id order and are filtered to location 'F'. Cards that have no row
        // keep their current face value, so the faces must be reset first for an exact restore.
        Cursor cursor = database.query("gamesaved",
       		allColumns, "location='F'", null, null, null, "_ID ASC");
        
        // On an empty result isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
	      	Saved saved = SavedDataSource.cursorToSaved(cursor);
	      	if(saved.location.equals("F")){
				 	 fillsavedface(saved);
	      	}
	      	cursor.moveToNext();
         }
       
       cursor.close();	
	     // Deletes every row of the table, not only the "F" rows, so a second call restores
	     // nothing.
	     database.delete("gamesaved",null,null);
	     database.close();
	       
    }
   
    /**
     * Centres the card on the touch point. For a touch at (300,400) with a 100x150 card, the
     * top-left corner becomes (250,325). The coordinates are set whether or not a card is active.
     */
    public void newcoords(int movex, int movey) { //move card    
    	//store the coordinates so long card needs to be moved    	
    	int diffx = movex - this.cardwidth/2;
       	int diffy = movey - this.cardheight/2;
    	this.objectxcoords  = diffx;
    	this.objectycoords  = diffy;
    	      
    	if (this.activecard > -1){
    		this.objectxcoords  = diffx;
    		this.objectycoords  = diffy;
    	}
    		
    }
    
  /**
   * Shifts the rectangle vertically by offset. With the corner at (250,325), a 100x150 card and
   * offset 20, the result is (250,345,350,495). Callers get the shared instance, which the next
   * call changes.
   */
  public Rect toCardRect(int offset){
	//return a rectangle under/above active card
    toCardRect.set(objectxcoords,objectycoords+offset,objectxcoords + cardwidth,objectycoords+cardheight+offset);
    return toCardRect;
    
  }
   
 /**
  * Must be called before newcoords and toCardRect so that centring and rectangle sizes use real
  * values.
  */
 public void setcarddimensions(int width, int height){
	 this.cardwidth = width;
	 this.cardheight = height;
 }
 
 public void setactivecard(int card){
	 this.activecard = card;
 }

 public int getactivecard(){
	 return this.activecard;
 }

 /**
  * The argument is ignored; this clears the active card and resets the coordinates.
  */
 public void resetactivecard(int card){
	 this.activecard = -1;
	 initcoords();
 }
 
 /**
  * card must be 0..51. Only a face value of exactly 1 returns the face bitmap; any other value
  * returns the back.
  */
 public Bitmap getCardbmp(int card){
 	
		if (cards_face[card] == 1){
			return cardbmps[card];
		}else{
			return cardback;
		}
	}
 
 public Bitmap getCardBackbmp(){
	 	return cardback;
}

 public Bitmap getCardEmpty(){
		return cardempty;	 	
}

 /**
  * The value comes from cards_values, where ace is 1, 2..10 count their number, and jack, queen
  * and king count 10. For example, card 24 gives 10 and card 13 gives 1.
  */
 public int getCardValue(int card){
	 	return cards_values[card];
}

}
