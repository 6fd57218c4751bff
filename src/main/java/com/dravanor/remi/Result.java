package com.dravanor.remi;

/**
 * Holds one row of the results table, filled through setId and setResult.
 */
public class Result {
	  private long id;
	  String player;
	  String type;
	  int points;

	  public long getId() {
	    return id;
	  }

	  public void setId(long id) {
	    this.id = id;
	  }

	  public void setResult(String player, String type, int points) {
		this.player = player;
		this.type = type;
		this.points = points;
	}

}
