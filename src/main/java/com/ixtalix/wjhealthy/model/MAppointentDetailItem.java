/*
 * Serializable data holder for one fee item in an appointment detail. It is the element class that
 * MAppointmentDetail passes to JSONUtils.toJSONArray.
 */
package com.ixtalix.wjhealthy.model;

import java.io.Serializable;

public class MAppointentDetailItem  implements Serializable{

	public int id;
	public String itemName;
	public String basExamFeeItemId;
	public String price;
	public int idExamFeeItem;
	public boolean  isCancelablePregnancy;
	public boolean isCancelableMenstrual;
	public boolean isSelection;//判断是否已经选上的套餐
	public String title;
	public boolean abolishable;//判断是否作废
}
