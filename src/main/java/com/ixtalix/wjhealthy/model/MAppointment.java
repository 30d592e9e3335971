/*
 * Data holder for an appointment order. It carries the package name, prices by sex, the exam
 * address and date, and payment details.
 */
package com.ixtalix.wjhealthy.model;

import java.util.ArrayList;
import java.util.List;

public class MAppointment {

	public int id;
	public String name;
	public String price;
	public int sex;
	public String priceForMale;
	public String priceForFemale;
	public String addr;
	public String alipayNumber;
	public String paidTime;//订单支付时间
	public String orderNumber;//订单编号
	public String totalPrice;//订单交易金额
	public String addrId;
	public String examDate;
	public String coordinate;
	public int isAnswered;
	public String appointmentId;
	/**
	 * Starts empty, so callers can add department details without a null check.
	 */
	public List<MAppointmentDetail> rows = new ArrayList<MAppointmentDetail>();
	
}
