/*
 * Plain holder for one statistics row. StatsDataSource fills it with setId and setStatistics, then
 * reads its player, level, wins and played fields directly; toString returns the player.
 */
package com.dravanor.remi;

public class Statistics {
	  private long id;
	  String player;
	  String level;
	  int  wins;
	  int  played;
	  
	  public long getId() {
	    return id;
	  }

	  public void setId(long id) {
	    this.id = id;
	  }

	  public Statistics getStatistics(){
	  		return this;
	  	};
	  
	  @Override
	  public String toString() {
	    return player;
	  }

	  public void setStatistics(String player,String level, int wins, int played) {
		this.player = player;
		this.level = level;
		this.wins = wins;
		this.played = played;
	}

}
