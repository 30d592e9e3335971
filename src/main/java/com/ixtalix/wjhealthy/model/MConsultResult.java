/*
 * Result holder for a consultation request: paid and member flags as ints, related ids and a
 * message.
 */
package com.ixtalix.wjhealthy.model;

public class MConsultResult {

	public int isPaid;
	
	public int isMember;
	
	public int consultId;
	
	public int memberId;
	
	public String message;
	
	public int memberGradeId;
	
}
