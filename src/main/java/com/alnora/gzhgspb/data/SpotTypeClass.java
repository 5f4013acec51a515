/*
 * Pairs a spot type with a count of spots and orders them by count. compareTo returns 1 when this
 * count is smaller, so sorting puts the largest count first. For example, counts 5 and 3 compare
 * as -1.
 */
package com.alnora.gzhgspb.data;

public class SpotTypeClass implements Comparable<SpotTypeClass>{
	
	private int spotType=-1;
	
	private int spotNumber=0;
	
	public SpotTypeClass(){
		
	}
	public SpotTypeClass(int type,int num){
		this.spotType=type;
		this.spotNumber=num;
		
	}

	public int getSpotType() {
		return spotType;
	}

	public void setSpotType(int spotType) {
		this.spotType = spotType;
	}


	public int getSpotNumber() {
		return spotNumber;
	}


	public void setSpotNumber(int spotNumber) {
		this.spotNumber = spotNumber;
	}
	

	public int compareTo(SpotTypeClass arg0) {
		return (int) (this.spotNumber < arg0.getSpotNumber() ? 1: this.spotNumber == arg0.getSpotNumber() ? 0 : -1 );
	}
	
	
}
