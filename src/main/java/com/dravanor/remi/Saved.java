/*
 * Plain holder for one saved-game row. SavedDataSource.cursorToSaved fills it through setId and
 * setSaved, and toString returns only its location.
 */
package com.dravanor.remi;

public class Saved {
	  private long id;
	  String location;
	  int line;
	  int position;
	  int card;

	  public long getId() {
	    return id;
	  }

	  public void setId(long id) {
	    this.id = id;
	  }
	  
	  public Saved getSaved(){
	  		return this;
	  	};
	  
	  @Override
	  public String toString() {
	    return location;
	  }

	  public void setSaved(String location,int line, int position, int card) {
		this.location = location;
		this.line = line;
		this.position = position;
		this.card = card;
	}

}
