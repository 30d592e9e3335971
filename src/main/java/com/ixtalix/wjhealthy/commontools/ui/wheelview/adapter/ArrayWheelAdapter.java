/*
 * Backs a wheel with a fixed array. The item count is the array length. Each item's text comes
 * from the item itself when it is already a CharSequence, or else from one name field of a known
 * model type.
 */
package com.ixtalix.wjhealthy.commontools.ui.wheelview.adapter;

import android.content.Context;

import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;

/**
 * 简单的数组轮适配器。
 *
 * @param <T> 将显示的对象类型。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // Items
    private T items[];
    
    /**
     * 构造新的ArrayWheelAdapter
     * @param context 在环境中使用
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        //保存项目
        this.items = items;
    }
    
    /**
     * Indexes outside 0 to length-1 return null, so with 5 items both -1 and 5 give null. An
     * element of any other type, or a null element, also yields null text.
     */
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            CharSequence its = null;
            T item = items[index];
            if(item instanceof CharSequence)
                its = (CharSequence) item;
            else if (item instanceof MDisease){
            	its = ((MDisease)item).disName;
            }else if(item instanceof MDepartmentSub){
            	its = ((MDepartmentSub)item).subName;
            }else if(item instanceof MDepartment){
            	its = ((MDepartment)item).deptName;
            }else if(item instanceof MSimpleModel){
            	its = ((MSimpleModel)item).name;
            }else if(item instanceof Hospital){
            	its = ((Hospital)item).name;
            }
            return its;
        } else
            return null;
    }

    public int getItemsCount() {
        return items.length;
    }
}
