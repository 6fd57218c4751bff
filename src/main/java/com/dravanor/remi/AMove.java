/*
 * Holds the data for one card move: the move number, the card id (0..51), the source and target
 * position labels, the source and target coordinates, and a face value, all as public fields.
 */
package com.dravanor.remi;

public class AMove {
	//define here a move object. 
 
	public int movenumber; //identifies move
	public int card;   //identifies card 0..51
    public String source;  // allowed positions "W0","W1",....,"W12","T".."D3"  
    public String target; 
    public int sourcex;
    public int sourcey;
    public int targetx;
    public int targety;
    public int face;
  
    /**
     * The constructor copies each of the nine arguments into the field of the same name, with no
     * checks.
     */
    public AMove(int movenumber, int card, String source, String target, int sourcex, int sourcey, int targetx, int targety, int face)
    {
    	this.movenumber = movenumber;
    	this.card = card;
    	this.source = source;
    	this.target = target;
    	this.sourcex = sourcex;
    	this.sourcey = sourcey;
    	this.targetx = targetx;
    	this.targety = targety;
    	this.face = face;
    }
   
}
